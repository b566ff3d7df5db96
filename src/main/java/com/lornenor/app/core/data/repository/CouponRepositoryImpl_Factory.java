/*
 * Builds CouponRepositoryImpl from a CouponApi provider and a CoroutineDispatcher provider. The
 * create overloads accept either javax.inject or dagger.internal providers. get() resolves both on
 * each call, and newInstance performs the construction that get() and direct callers share.
 */
package com.lornenor.app.core.data.repository;

import com.lornenor.app.core.network.api.CouponApi;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import kotlinx.coroutines.CoroutineDispatcher;

public final class CouponRepositoryImpl_Factory implements Factory<CouponRepositoryImpl> {
  private final Provider<CouponApi> couponApiProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  public CouponRepositoryImpl_Factory(Provider<CouponApi> couponApiProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.couponApiProvider = couponApiProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public CouponRepositoryImpl get() {
    // No caching: two calls to get() yield two repositories, each built with whatever the
    // providers return at that moment.
    return newInstance(couponApiProvider.get(), ioDispatcherProvider.get());
  }

  public static CouponRepositoryImpl_Factory create(
      javax.inject.Provider<CouponApi> couponApiProvider,
      javax.inject.Provider<CoroutineDispatcher> ioDispatcherProvider) {
    // Both providers are wrapped independently; asDaggerProvider adapts the javax.inject interface
    // to the type the fields store.
    return new CouponRepositoryImpl_Factory(Providers.asDaggerProvider(couponApiProvider), Providers.asDaggerProvider(ioDispatcherProvider));
  }

  public static CouponRepositoryImpl_Factory create(Provider<CouponApi> couponApiProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new CouponRepositoryImpl_Factory(couponApiProvider, ioDispatcherProvider);
  }

  public static CouponRepositoryImpl newInstance(CouponApi couponApi,
      CoroutineDispatcher ioDispatcher) {
    return new CouponRepositoryImpl(couponApi, ioDispatcher);
  }
}
