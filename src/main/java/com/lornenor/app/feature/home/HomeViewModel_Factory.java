/*
 * Builds HomeViewModel objects for Dagger from four repository providers: diy, product, banner and
 * member card. Each get call takes one instance from every provider and passes them to the
 * constructor in that fixed order. The create overloads accept javax.inject or Dagger providers,
 * and newInstance serves callers that already hold all four repositories.
 */
package com.lornenor.app.feature.home;

import com.lornenor.app.core.data.repository.BannerRepository;
import com.lornenor.app.core.data.repository.DiyRepository;
import com.lornenor.app.core.data.repository.MemberCardRepository;
import com.lornenor.app.core.data.repository.ProductRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  /**
   * The providers are stored unopened, so no repository is requested until get runs.
   */
  private final Provider<DiyRepository> diyRepositoryProvider;

  private final Provider<ProductRepository> productRepositoryProvider;

  private final Provider<BannerRepository> bannerRepositoryProvider;

  private final Provider<MemberCardRepository> memberCardRepositoryProvider;

  public HomeViewModel_Factory(Provider<DiyRepository> diyRepositoryProvider,
      Provider<ProductRepository> productRepositoryProvider,
      Provider<BannerRepository> bannerRepositoryProvider,
      Provider<MemberCardRepository> memberCardRepositoryProvider) {
    // The constructor only stores the providers and checks none of them, so a null provider fails
    // only when get calls it.
    this.diyRepositoryProvider = diyRepositoryProvider;
    this.productRepositoryProvider = productRepositoryProvider;
    this.bannerRepositoryProvider = bannerRepositoryProvider;
    this.memberCardRepositoryProvider = memberCardRepositoryProvider;
  }

  @Override
  public HomeViewModel get() {
    // Java evaluates the arguments left to right, so repositories are requested in the order diy,
    // product, banner, then member card. A new view model is returned every time.
    return newInstance(diyRepositoryProvider.get(), productRepositoryProvider.get(), bannerRepositoryProvider.get(), memberCardRepositoryProvider.get());
  }

  public static HomeViewModel_Factory create(
      javax.inject.Provider<DiyRepository> diyRepositoryProvider,
      javax.inject.Provider<ProductRepository> productRepositoryProvider,
      javax.inject.Provider<BannerRepository> bannerRepositoryProvider,
      javax.inject.Provider<MemberCardRepository> memberCardRepositoryProvider) {
    // Each javax.inject provider is wrapped with Providers.asDaggerProvider before storage, so all
    // four fields hold Dagger providers whichever overload is used.
    return new HomeViewModel_Factory(Providers.asDaggerProvider(diyRepositoryProvider), Providers.asDaggerProvider(productRepositoryProvider), Providers.asDaggerProvider(bannerRepositoryProvider), Providers.asDaggerProvider(memberCardRepositoryProvider));
  }

  public static HomeViewModel_Factory create(Provider<DiyRepository> diyRepositoryProvider,
      Provider<ProductRepository> productRepositoryProvider,
      Provider<BannerRepository> bannerRepositoryProvider,
      Provider<MemberCardRepository> memberCardRepositoryProvider) {
    // The Dagger providers are passed through unchanged, in the same order as the constructor's
    // parameters.
    return new HomeViewModel_Factory(diyRepositoryProvider, productRepositoryProvider, bannerRepositoryProvider, memberCardRepositoryProvider);
  }

  public static HomeViewModel newInstance(DiyRepository diyRepository,
      ProductRepository productRepository, BannerRepository bannerRepository,
      MemberCardRepository memberCardRepository) {
    // A plain constructor call with no provider involved, for callers whose repositories are
    // already resolved.
    return new HomeViewModel(diyRepository, productRepository, bannerRepository, memberCardRepository);
  }
}
