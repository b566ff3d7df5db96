/*
 * Supplies a CoroutineScope for injection. It takes a CoroutineDispatcher from the held provider
 * on each get() and passes it to DispatchersModule.INSTANCE.providesApplicationScope. The static
 * providesApplicationScope can also be called directly with a dispatcher, and it applies the same
 * null check.
 */
package com.lornenor.app.core.common.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class DispatchersModule_ProvidesApplicationScopeFactory implements Factory<CoroutineScope> {
  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public DispatchersModule_ProvidesApplicationScopeFactory(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public CoroutineScope get() {
    return providesApplicationScope(dispatcherProvider.get());
  }

  public static DispatchersModule_ProvidesApplicationScopeFactory create(
      javax.inject.Provider<CoroutineDispatcher> dispatcherProvider) {
    return new DispatchersModule_ProvidesApplicationScopeFactory(Providers.asDaggerProvider(dispatcherProvider));
  }

  public static DispatchersModule_ProvidesApplicationScopeFactory create(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new DispatchersModule_ProvidesApplicationScopeFactory(dispatcherProvider);
  }

  public static CoroutineScope providesApplicationScope(CoroutineDispatcher dispatcher) {
    // checkNotNullFromProvides turns a null result from the module method into a
    // NullPointerException here, so null never reaches the injection site.
    return Preconditions.checkNotNullFromProvides(DispatchersModule.INSTANCE.providesApplicationScope(dispatcher));
  }
}
