/*
 * Builds MemberCardViewModel instances for Dagger from three repository providers. The constructor
 * only stores the providers. Each get() call then reads one value from every provider and passes
 * them to newInstance, which calls the view model constructor. The two create overloads take
 * either javax.inject or Dagger providers, so callers holding either kind can build the factory.
 * Both overloads end up with Dagger providers in the fields.
 */
package com.lornenor.app.feature.member;

import com.lornenor.app.core.data.repository.AuthRepository;
import com.lornenor.app.core.data.repository.BannerRepository;
import com.lornenor.app.core.data.repository.CouponRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class MemberCardViewModel_Factory implements Factory<MemberCardViewModel> {
  private final Provider<CouponRepository> couponRepositoryProvider;

  private final Provider<BannerRepository> bannerRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public MemberCardViewModel_Factory(Provider<CouponRepository> couponRepositoryProvider,
      Provider<BannerRepository> bannerRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.couponRepositoryProvider = couponRepositoryProvider;
    this.bannerRepositoryProvider = bannerRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public MemberCardViewModel get() {
    // Providers are read in constructor-parameter order: coupon, then banner, then auth. Whether a
    // repository is new or shared on each call depends on how that provider is scoped, not on this
    // factory.
    return newInstance(couponRepositoryProvider.get(), bannerRepositoryProvider.get(), authRepositoryProvider.get());
  }

  public static MemberCardViewModel_Factory create(
      javax.inject.Provider<CouponRepository> couponRepositoryProvider,
      javax.inject.Provider<BannerRepository> bannerRepositoryProvider,
      javax.inject.Provider<AuthRepository> authRepositoryProvider) {
    // Each javax.inject provider is wrapped with Providers.asDaggerProvider so it fits the
    // Dagger-typed fields. The other overload skips the wrapping.
    return new MemberCardViewModel_Factory(Providers.asDaggerProvider(couponRepositoryProvider), Providers.asDaggerProvider(bannerRepositoryProvider), Providers.asDaggerProvider(authRepositoryProvider));
  }

  public static MemberCardViewModel_Factory create(
      Provider<CouponRepository> couponRepositoryProvider,
      Provider<BannerRepository> bannerRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new MemberCardViewModel_Factory(couponRepositoryProvider, bannerRepositoryProvider, authRepositoryProvider);
  }

  /**
   * Static, so code that already holds the three repositories can build the view model without a
   * factory instance.
   */
  public static MemberCardViewModel newInstance(CouponRepository couponRepository,
      BannerRepository bannerRepository, AuthRepository authRepository) {
    return new MemberCardViewModel(couponRepository, bannerRepository, authRepository);
  }
}
