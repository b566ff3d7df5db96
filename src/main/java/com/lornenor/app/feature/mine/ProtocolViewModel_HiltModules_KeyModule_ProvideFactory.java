/*
 * Exposes KeyModule's constant true for ProtocolViewModel as a Dagger Factory<Boolean>, whose
 * get() autoboxes provide(). Every call to create() returns one shared instance.
 */
package com.lornenor.app.feature.mine;

import dagger.internal.Factory;

public final class ProtocolViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ProtocolViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProtocolViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes INSTANCE only on first access from create(), once and thread-safely.
   */
  private static final class InstanceHolder {
    static final ProtocolViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProtocolViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
