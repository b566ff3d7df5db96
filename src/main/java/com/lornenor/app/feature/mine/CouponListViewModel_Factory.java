/*
 * Creates CouponListViewModel instances from a single CouponRepository provider. get() reads the
 * provider each time it is called and passes the repository to newInstance. The create overloads
 * accept either provider type, wrapping javax.inject ones for the Dagger-typed field.
 */
package com.lornenor.app.feature.mine;

import com.lornenor.app.core.data.repository.CouponRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class CouponListViewModel_Factory implements Factory<CouponListViewModel> {
  private final Provider<CouponRepository> couponRepositoryProvider;

  public CouponListViewModel_Factory(Provider<CouponRepository> couponRepositoryProvider) {
    this.couponRepositoryProvider = couponRepositoryProvider;
  }

  @Override
  public CouponListViewModel get() {
    // A repository is fetched on every call, so each view model gets whatever the provider returns
    // at that moment.
    return newInstance(couponRepositoryProvider.get());
  }

  public static CouponListViewModel_Factory create(
      javax.inject.Provider<CouponRepository> couponRepositoryProvider) {
    // Converts to a Dagger provider with Providers.asDaggerProvider.
    return new CouponListViewModel_Factory(Providers.asDaggerProvider(couponRepositoryProvider));
  }

  public static CouponListViewModel_Factory create(
      Provider<CouponRepository> couponRepositoryProvider) {
    return new CouponListViewModel_Factory(couponRepositoryProvider);
  }

  public static CouponListViewModel newInstance(CouponRepository couponRepository) {
    return new CouponListViewModel(couponRepository);
  }
}
