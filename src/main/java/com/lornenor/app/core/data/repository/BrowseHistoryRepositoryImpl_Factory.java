/*
 * Builds BrowseHistoryRepositoryImpl from a BrowseHistoryApi provider and a CoroutineDispatcher
 * provider. Each get() reads both providers, API first, and constructs a new repository through
 * newInstance. Nothing is stored besides the two providers.
 */
package com.lornenor.app.core.data.repository;

import com.lornenor.app.core.network.api.BrowseHistoryApi;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import kotlinx.coroutines.CoroutineDispatcher;

public final class BrowseHistoryRepositoryImpl_Factory implements Factory<BrowseHistoryRepositoryImpl> {
  private final Provider<BrowseHistoryApi> browseHistoryApiProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  public BrowseHistoryRepositoryImpl_Factory(Provider<BrowseHistoryApi> browseHistoryApiProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.browseHistoryApiProvider = browseHistoryApiProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public BrowseHistoryRepositoryImpl get() {
    // The order here sets the order of any side effects the provider lookups have. If the API
    // provider throws, the dispatcher provider is never read.
    return newInstance(browseHistoryApiProvider.get(), ioDispatcherProvider.get());
  }

  public static BrowseHistoryRepositoryImpl_Factory create(
      javax.inject.Provider<BrowseHistoryApi> browseHistoryApiProvider,
      javax.inject.Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new BrowseHistoryRepositoryImpl_Factory(Providers.asDaggerProvider(browseHistoryApiProvider), Providers.asDaggerProvider(ioDispatcherProvider));
  }

  /**
   * Takes providers that are already dagger.internal types and stores them without wrapping.
   */
  public static BrowseHistoryRepositoryImpl_Factory create(
      Provider<BrowseHistoryApi> browseHistoryApiProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new BrowseHistoryRepositoryImpl_Factory(browseHistoryApiProvider, ioDispatcherProvider);
  }

  /**
   * Usable without providers, for example when a caller already holds the API and dispatcher
   * objects.
   */
  public static BrowseHistoryRepositoryImpl newInstance(BrowseHistoryApi browseHistoryApi,
      CoroutineDispatcher ioDispatcher) {
    return new BrowseHistoryRepositoryImpl(browseHistoryApi, ioDispatcher);
  }
}
