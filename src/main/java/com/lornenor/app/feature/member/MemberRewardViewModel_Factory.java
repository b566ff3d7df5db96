/*
 * Supplies MemberRewardViewModel instances to Dagger from two providers, one for the member card
 * repository and one for the banner repository. get() reads both providers on every call and
 * forwards the values to newInstance, which calls the constructor. The create overloads accept
 * javax.inject or Dagger providers and converge on the same stored fields.
 */
package com.lornenor.app.feature.member;

import com.lornenor.app.core.data.repository.BannerRepository;
import com.lornenor.app.core.data.repository.MemberCardRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class MemberRewardViewModel_Factory implements Factory<MemberRewardViewModel> {
  private final Provider<MemberCardRepository> memberCardRepositoryProvider;

  private final Provider<BannerRepository> bannerRepositoryProvider;

  public MemberRewardViewModel_Factory(
      Provider<MemberCardRepository> memberCardRepositoryProvider,
      Provider<BannerRepository> bannerRepositoryProvider) {
    this.memberCardRepositoryProvider = memberCardRepositoryProvider;
    this.bannerRepositoryProvider = bannerRepositoryProvider;
  }

  @Override
  public MemberRewardViewModel get() {
    // Order matters only as argument order: member card first, banner second, matching newInstance
    // and the view model constructor.
    return newInstance(memberCardRepositoryProvider.get(), bannerRepositoryProvider.get());
  }

  public static MemberRewardViewModel_Factory create(
      javax.inject.Provider<MemberCardRepository> memberCardRepositoryProvider,
      javax.inject.Provider<BannerRepository> bannerRepositoryProvider) {
    // Converts the javax.inject providers into Dagger providers before storing them.
    return new MemberRewardViewModel_Factory(Providers.asDaggerProvider(memberCardRepositoryProvider), Providers.asDaggerProvider(bannerRepositoryProvider));
  }

  public static MemberRewardViewModel_Factory create(
      Provider<MemberCardRepository> memberCardRepositoryProvider,
      Provider<BannerRepository> bannerRepositoryProvider) {
    return new MemberRewardViewModel_Factory(memberCardRepositoryProvider, bannerRepositoryProvider);
  }

  /**
   * Lets callers that already have both repositories build the view model directly.
   */
  public static MemberRewardViewModel newInstance(MemberCardRepository memberCardRepository,
      BannerRepository bannerRepository) {
    return new MemberRewardViewModel(memberCardRepository, bannerRepository);
  }
}
