/*
 * Builds HistoryViewModel instances from one BrowseHistoryRepository provider. get() reads the
 * provider each call and forwards the repository to newInstance, which invokes the constructor.
 * The create overloads let callers pass javax.inject or Dagger providers. Either way, the factory
 * stores a Dagger provider.
 */
package com.lornenor.app.feature.mine;

import com.lornenor.app.core.data.repository.BrowseHistoryRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class HistoryViewModel_Factory implements Factory<HistoryViewModel> {
  private final Provider<BrowseHistoryRepository> browseHistoryRepositoryProvider;

  public HistoryViewModel_Factory(
      Provider<BrowseHistoryRepository> browseHistoryRepositoryProvider) {
    this.browseHistoryRepositoryProvider = browseHistoryRepositoryProvider;
  }

  @Override
  public HistoryViewModel get() {
    // A repository is requested on every call, so instance sharing is decided by the provider's
    // scope.
    return newInstance(browseHistoryRepositoryProvider.get());
  }

  public static HistoryViewModel_Factory create(
      javax.inject.Provider<BrowseHistoryRepository> browseHistoryRepositoryProvider) {
    // Providers.asDaggerProvider adapts the javax.inject provider to the field's Dagger type.
    return new HistoryViewModel_Factory(Providers.asDaggerProvider(browseHistoryRepositoryProvider));
  }

  public static HistoryViewModel_Factory create(
      Provider<BrowseHistoryRepository> browseHistoryRepositoryProvider) {
    return new HistoryViewModel_Factory(browseHistoryRepositoryProvider);
  }

  /**
   * Static entry point for callers that already hold the repository.
   */
  public static HistoryViewModel newInstance(
      BrowseHistoryRepository browseHistoryRepository) {
    return new HistoryViewModel(browseHistoryRepository);
  }
}
