/*
 * Exposes KeyModule.provide as a Dagger Factory of Boolean. create hands out one shared instance,
 * which is held in a nested class so that it is built on first use.
 */
package com.lornenor.app.feature.checkout;

import dagger.internal.Factory;

public final class PayResultViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive result is autoboxed to satisfy Factory of Boolean, and the value is always
    // true.
    return provide();
  }

  public static PayResultViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PayResultViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final PayResultViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PayResultViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
