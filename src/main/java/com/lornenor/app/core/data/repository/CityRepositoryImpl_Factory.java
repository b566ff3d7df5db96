/*
 * Builds CityRepositoryImpl from a Context provider and a CoroutineDispatcher provider rather than
 * from a network API. get() reads the Context and then the dispatcher on each call and passes them
 * to newInstance, producing a new repository every time.
 */
package com.lornenor.app.core.data.repository;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CityRepositoryImpl_Factory implements Factory<CityRepositoryImpl> {
  /**
   * The Context is resolved only when get() runs, so which Context the repository receives depends
   * on the binding behind this provider.
   */
  private final Provider<Context> contextProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  public CityRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.contextProvider = contextProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public CityRepositoryImpl get() {
    return newInstance(contextProvider.get(), ioDispatcherProvider.get());
  }

  public static CityRepositoryImpl_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new CityRepositoryImpl_Factory(Providers.asDaggerProvider(contextProvider), Providers.asDaggerProvider(ioDispatcherProvider));
  }

  public static CityRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new CityRepositoryImpl_Factory(contextProvider, ioDispatcherProvider);
  }

  /**
   * Argument order is Context, then dispatcher, matching the constructor call below.
   */
  public static CityRepositoryImpl newInstance(Context context, CoroutineDispatcher ioDispatcher) {
    return new CityRepositoryImpl(context, ioDispatcher);
  }
}
