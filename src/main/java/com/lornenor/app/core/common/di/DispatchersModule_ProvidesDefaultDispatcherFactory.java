/*
 * Supplies a CoroutineDispatcher from DispatchersModule.INSTANCE.providesDefaultDispatcher with no
 * inputs. The factory therefore holds no state, and one shared instance serves every caller.
 */
package com.lornenor.app.core.common.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

public final class DispatchersModule_ProvidesDefaultDispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return providesDefaultDispatcher();
  }

  public static DispatchersModule_ProvidesDefaultDispatcherFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineDispatcher providesDefaultDispatcher() {
    return Preconditions.checkNotNullFromProvides(DispatchersModule.INSTANCE.providesDefaultDispatcher());
  }

  /**
   * INSTANCE is built when create() first touches this holder class, and the JVM runs that
   * initialization only once.
   */
  private static final class InstanceHolder {
    static final DispatchersModule_ProvidesDefaultDispatcherFactory INSTANCE = new DispatchersModule_ProvidesDefaultDispatcherFactory();
  }
}
