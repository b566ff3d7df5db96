/*
 * Builds MineViewModel instances for Dagger from nine dependency providers. The constructor only
 * stores the providers. Each get() call asks every provider for its value and passes the nine
 * values, in a fixed order, to newInstance, which is the only place the MineViewModel constructor
 * is called. The two create overloads differ only in the provider type they accept: javax.inject
 * providers are adapted, and dagger.internal providers are stored as given. The final fields are
 * set once and never reassigned.
 */
package com.lornenor.app.feature.mine;

import com.lornenor.app.core.data.repository.AuthRepository;
import com.lornenor.app.core.data.repository.BannerRepository;
import com.lornenor.app.core.data.repository.CouponRepository;
import com.lornenor.app.core.data.repository.DiversionRepository;
import com.lornenor.app.core.data.repository.DiyRepository;
import com.lornenor.app.core.data.repository.MemberRepository;
import com.lornenor.app.core.data.repository.OrderRepository;
import com.lornenor.app.core.data.repository.PayRepository;
import com.lornenor.app.core.network.AppInfoProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class MineViewModel_Factory implements Factory<MineViewModel> {
  /**
   * Providers are held instead of resolved values, so each dependency is looked up only when get()
   * runs, not when the factory is built.
   */
  private final Provider<MemberRepository> memberRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<OrderRepository> orderRepositoryProvider;

  private final Provider<CouponRepository> couponRepositoryProvider;

  private final Provider<DiyRepository> diyRepositoryProvider;

  private final Provider<PayRepository> payRepositoryProvider;

  private final Provider<BannerRepository> bannerRepositoryProvider;

  private final Provider<DiversionRepository> diversionRepositoryProvider;

  /**
   * Provider of the AppInfoProvider type; unlike the other eight fields, its name has no extra
   * Provider suffix.
   */
  private final Provider<AppInfoProvider> appInfoProvider;

  public MineViewModel_Factory(Provider<MemberRepository> memberRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<OrderRepository> orderRepositoryProvider,
      Provider<CouponRepository> couponRepositoryProvider,
      Provider<DiyRepository> diyRepositoryProvider, Provider<PayRepository> payRepositoryProvider,
      Provider<BannerRepository> bannerRepositoryProvider,
      Provider<DiversionRepository> diversionRepositoryProvider,
      Provider<AppInfoProvider> appInfoProvider) {
    // The assignments have no null checks, so a null provider fails with a NullPointerException
    // only when get() first calls it.
    this.memberRepositoryProvider = memberRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.orderRepositoryProvider = orderRepositoryProvider;
    this.couponRepositoryProvider = couponRepositoryProvider;
    this.diyRepositoryProvider = diyRepositoryProvider;
    this.payRepositoryProvider = payRepositoryProvider;
    this.bannerRepositoryProvider = bannerRepositoryProvider;
    this.diversionRepositoryProvider = diversionRepositoryProvider;
    this.appInfoProvider = appInfoProvider;
  }

  @Override
  public MineViewModel get() {
    // Each call resolves all nine providers left to right and passes the values through
    // newInstance, which always uses new. Every get() therefore yields a distinct MineViewModel,
    // even when a provider returns a shared repository.
    return newInstance(memberRepositoryProvider.get(), authRepositoryProvider.get(), orderRepositoryProvider.get(), couponRepositoryProvider.get(), diyRepositoryProvider.get(), payRepositoryProvider.get(), bannerRepositoryProvider.get(), diversionRepositoryProvider.get(), appInfoProvider.get());
  }

  /**
   * Overload for javax.inject providers: each one is wrapped by Providers.asDaggerProvider, so the
   * constructor only ever stores dagger.internal.Provider values.
   */
  public static MineViewModel_Factory create(
      javax.inject.Provider<MemberRepository> memberRepositoryProvider,
      javax.inject.Provider<AuthRepository> authRepositoryProvider,
      javax.inject.Provider<OrderRepository> orderRepositoryProvider,
      javax.inject.Provider<CouponRepository> couponRepositoryProvider,
      javax.inject.Provider<DiyRepository> diyRepositoryProvider,
      javax.inject.Provider<PayRepository> payRepositoryProvider,
      javax.inject.Provider<BannerRepository> bannerRepositoryProvider,
      javax.inject.Provider<DiversionRepository> diversionRepositoryProvider,
      javax.inject.Provider<AppInfoProvider> appInfoProvider) {
    return new MineViewModel_Factory(Providers.asDaggerProvider(memberRepositoryProvider), Providers.asDaggerProvider(authRepositoryProvider), Providers.asDaggerProvider(orderRepositoryProvider), Providers.asDaggerProvider(couponRepositoryProvider), Providers.asDaggerProvider(diyRepositoryProvider), Providers.asDaggerProvider(payRepositoryProvider), Providers.asDaggerProvider(bannerRepositoryProvider), Providers.asDaggerProvider(diversionRepositoryProvider), Providers.asDaggerProvider(appInfoProvider));
  }

  /**
   * Overload for callers that already hold dagger.internal providers; they are stored as given,
   * with no wrapping.
   */
  public static MineViewModel_Factory create(
      Provider<MemberRepository> memberRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<OrderRepository> orderRepositoryProvider,
      Provider<CouponRepository> couponRepositoryProvider,
      Provider<DiyRepository> diyRepositoryProvider, Provider<PayRepository> payRepositoryProvider,
      Provider<BannerRepository> bannerRepositoryProvider,
      Provider<DiversionRepository> diversionRepositoryProvider,
      Provider<AppInfoProvider> appInfoProvider) {
    return new MineViewModel_Factory(memberRepositoryProvider, authRepositoryProvider, orderRepositoryProvider, couponRepositoryProvider, diyRepositoryProvider, payRepositoryProvider, bannerRepositoryProvider, diversionRepositoryProvider, appInfoProvider);
  }

  /**
   * Builds a MineViewModel from already resolved values. All nine parameter types differ, so a
   * reordered MineViewModel constructor shows up here as a compile error, not as swapped
   * dependencies.
   */
  public static MineViewModel newInstance(MemberRepository memberRepository,
      AuthRepository authRepository, OrderRepository orderRepository,
      CouponRepository couponRepository, DiyRepository diyRepository, PayRepository payRepository,
      BannerRepository bannerRepository, DiversionRepository diversionRepository,
      AppInfoProvider appInfoProvider) {
    return new MineViewModel(memberRepository, authRepository, orderRepository, couponRepository, diyRepository, payRepository, bannerRepository, diversionRepository, appInfoProvider);
  }
}
