/*
 * Builds AddressRepositoryImpl from an AddressApi provider and a CoroutineDispatcher provider.
 * get() pulls both values on each call, API first, and passes them through newInstance to the
 * constructor. A new repository is made per call unless the wiring around this factory caches it.
 * The create overloads differ only in whether the providers arrive as javax.inject or
 * dagger.internal types; javax.inject ones are wrapped first.
 */
package com.lornenor.app.core.data.repository;

import com.lornenor.app.core.network.api.AddressApi;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

import kotlinx.coroutines.CoroutineDispatcher;

public final class AddressRepositoryImpl_Factory implements Factory<AddressRepositoryImpl> {
  private final Provider<AddressApi> addressApiProvider;

  /**
   * The dispatcher passed in is whatever the binding behind this provider yields; this factory
   * neither picks nor checks it.
   */
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  public AddressRepositoryImpl_Factory(Provider<AddressApi> addressApiProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.addressApiProvider = addressApiProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public AddressRepositoryImpl get() {
    return newInstance(addressApiProvider.get(), ioDispatcherProvider.get());
  }

  public static AddressRepositoryImpl_Factory create(
      javax.inject.Provider<AddressApi> addressApiProvider,
      javax.inject.Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new AddressRepositoryImpl_Factory(Providers.asDaggerProvider(addressApiProvider), Providers.asDaggerProvider(ioDispatcherProvider));
  }

  public static AddressRepositoryImpl_Factory create(Provider<AddressApi> addressApiProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new AddressRepositoryImpl_Factory(addressApiProvider, ioDispatcherProvider);
  }

  public static AddressRepositoryImpl newInstance(AddressApi addressApi,
      CoroutineDispatcher ioDispatcher) {
    return new AddressRepositoryImpl(addressApi, ioDispatcher);
  }
}
