/*
 * Builds CartRepositoryImpl from a CartApi provider and a CoroutineDispatcher provider. get()
 * resolves both on each call and forwards them through newInstance, so the factory creates
 * repositories rather than sharing one.
 */
package com.lornenor.app.core.data.repository;

import com.lornenor.app.core.network.api.CartApi;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CartRepositoryImpl_Factory implements Factory<CartRepositoryImpl> {
  private final Provider<CartApi> cartApiProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  public CartRepositoryImpl_Factory(Provider<CartApi> cartApiProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.cartApiProvider = cartApiProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public CartRepositoryImpl get() {
    return newInstance(cartApiProvider.get(), ioDispatcherProvider.get());
  }

  /**
   * Overload for javax.inject providers, which are wrapped with Providers.asDaggerProvider; the
   * other overload stores dagger.internal providers as given.
   */
  public static CartRepositoryImpl_Factory create(javax.inject.Provider<CartApi> cartApiProvider,
      javax.inject.Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new CartRepositoryImpl_Factory(Providers.asDaggerProvider(cartApiProvider), Providers.asDaggerProvider(ioDispatcherProvider));
  }

  public static CartRepositoryImpl_Factory create(Provider<CartApi> cartApiProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new CartRepositoryImpl_Factory(cartApiProvider, ioDispatcherProvider);
  }

  /**
   * Direct construction path. get() routes through here, so both paths build the repository the
   * same way.
   */
  public static CartRepositoryImpl newInstance(CartApi cartApi, CoroutineDispatcher ioDispatcher) {
    return new CartRepositoryImpl(cartApi, ioDispatcher);
  }
}
