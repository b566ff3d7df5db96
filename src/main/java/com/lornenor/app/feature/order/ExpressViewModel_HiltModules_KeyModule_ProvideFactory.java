/*
 * Dagger factory for the ExpressViewModel KeyModule entry: get boxes provide, which forwards to
 * KeyModule.provide and so always returns true.
 */
package com.lornenor.app.feature.order;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class ExpressViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  // Always returns the same instance, since the factory has no state.
  public static ExpressViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ExpressViewModel_HiltModules.KeyModule.provide();
  }

  // The instance is created only when create first reads this holder, and the JVM's class
  // initialization ensures it is created once.
  private static final class InstanceHolder {
    static final ExpressViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ExpressViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
