/*
 * Builds BannerRepositoryImpl from a BannerApi provider and a CoroutineDispatcher provider. get()
 * resolves both on each call and hands them to newInstance, so repeated calls give separate
 * repositories unless something outside this factory scopes it.
 */
package com.lornenor.app.core.data.repository;

import com.lornenor.app.core.network.api.BannerApi;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import kotlinx.coroutines.CoroutineDispatcher;

public final class BannerRepositoryImpl_Factory implements Factory<BannerRepositoryImpl> {
  private final Provider<BannerApi> bannerApiProvider;

  /**
   * Kept as a provider, not a dispatcher, so the dispatcher is looked up when get() runs rather
   * than when the factory is created.
   */
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  public BannerRepositoryImpl_Factory(Provider<BannerApi> bannerApiProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.bannerApiProvider = bannerApiProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public BannerRepositoryImpl get() {
    return newInstance(bannerApiProvider.get(), ioDispatcherProvider.get());
  }

  public static BannerRepositoryImpl_Factory create(
      javax.inject.Provider<BannerApi> bannerApiProvider,
      javax.inject.Provider<CoroutineDispatcher> ioDispatcherProvider) {
    // javax.inject providers are adapted to dagger.internal.Provider before they are stored, so
    // both create paths produce identical factories.
    return new BannerRepositoryImpl_Factory(Providers.asDaggerProvider(bannerApiProvider), Providers.asDaggerProvider(ioDispatcherProvider));
  }

  public static BannerRepositoryImpl_Factory create(Provider<BannerApi> bannerApiProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new BannerRepositoryImpl_Factory(bannerApiProvider, ioDispatcherProvider);
  }

  public static BannerRepositoryImpl newInstance(BannerApi bannerApi,
      CoroutineDispatcher ioDispatcher) {
    return new BannerRepositoryImpl(bannerApi, ioDispatcher);
  }
}
