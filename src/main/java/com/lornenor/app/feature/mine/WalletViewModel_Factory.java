/*
 * Creates WalletViewModel instances for Dagger from a PayRepository provider and a
 * CouponRepository provider. The constructor stores both. Each get() resolves them, pay first and
 * then coupon, and hands the values to newInstance, which calls the WalletViewModel constructor.
 * The create overloads accept javax.inject or dagger.internal providers; only javax.inject ones
 * are wrapped.
 */
package com.lornenor.app.feature.mine;

import com.lornenor.app.core.data.repository.CouponRepository;
import com.lornenor.app.core.data.repository.PayRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class WalletViewModel_Factory implements Factory<WalletViewModel> {
  private final Provider<PayRepository> payRepositoryProvider;

  private final Provider<CouponRepository> couponRepositoryProvider;

  public WalletViewModel_Factory(Provider<PayRepository> payRepositoryProvider,
      Provider<CouponRepository> couponRepositoryProvider) {
    this.payRepositoryProvider = payRepositoryProvider;
    this.couponRepositoryProvider = couponRepositoryProvider;
  }

  @Override
  public WalletViewModel get() {
    // Arguments follow newInstance's order of pay, then coupon. The two types differ, so a swap
    // would not compile. A new WalletViewModel is returned on every call.
    return newInstance(payRepositoryProvider.get(), couponRepositoryProvider.get());
  }

  public static WalletViewModel_Factory create(
      javax.inject.Provider<PayRepository> payRepositoryProvider,
      javax.inject.Provider<CouponRepository> couponRepositoryProvider) {
    // Each javax.inject provider is wrapped separately, so the constructor always receives
    // dagger.internal providers.
    return new WalletViewModel_Factory(Providers.asDaggerProvider(payRepositoryProvider), Providers.asDaggerProvider(couponRepositoryProvider));
  }

  public static WalletViewModel_Factory create(Provider<PayRepository> payRepositoryProvider,
      Provider<CouponRepository> couponRepositoryProvider) {
    return new WalletViewModel_Factory(payRepositoryProvider, couponRepositoryProvider);
  }

  public static WalletViewModel newInstance(PayRepository payRepository,
      CouponRepository couponRepository) {
    return new WalletViewModel(payRepository, couponRepository);
  }
}
