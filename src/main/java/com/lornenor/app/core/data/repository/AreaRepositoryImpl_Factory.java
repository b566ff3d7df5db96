/*
 * Builds AreaRepositoryImpl from an AreaApi provider and a CoroutineDispatcher provider. get()
 * reads both on every call and forwards them through newInstance to the constructor. It keeps no
 * result, so each call yields a separate repository.
 */
package com.lornenor.app.core.data.repository;

import com.lornenor.app.core.network.api.AreaApi;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import kotlinx.coroutines.CoroutineDispatcher;

public final class AreaRepositoryImpl_Factory implements Factory<AreaRepositoryImpl> {
  private final Provider<AreaApi> areaApiProvider;

  /**
   * Held as a provider so the dispatcher is fetched at each get(), after the API provider has been
   * read.
   */
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  public AreaRepositoryImpl_Factory(Provider<AreaApi> areaApiProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.areaApiProvider = areaApiProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public AreaRepositoryImpl get() {
    return newInstance(areaApiProvider.get(), ioDispatcherProvider.get());
  }

  public static AreaRepositoryImpl_Factory create(
      javax.inject.Provider<AreaApi> areaApiProvider,
      javax.inject.Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new AreaRepositoryImpl_Factory(Providers.asDaggerProvider(areaApiProvider), Providers.asDaggerProvider(ioDispatcherProvider));
  }

  public static AreaRepositoryImpl_Factory create(Provider<AreaApi> areaApiProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new AreaRepositoryImpl_Factory(areaApiProvider, ioDispatcherProvider);
  }

  /**
   * Static path that needs no providers. get() uses it too, so both paths build the repository the
   * same way.
   */
  public static AreaRepositoryImpl newInstance(AreaApi areaApi, CoroutineDispatcher ioDispatcher) {
    return new AreaRepositoryImpl(areaApi, ioDispatcher);
  }
}
