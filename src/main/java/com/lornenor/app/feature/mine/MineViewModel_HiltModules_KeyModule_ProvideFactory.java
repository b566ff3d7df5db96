/*
 * Exposes KeyModule's constant true as a Dagger Factory<Boolean>, whose get() autoboxes provide().
 * Every call to create() returns one shared instance.
 */
package com.lornenor.app.feature.mine;

import dagger.internal.Factory;

public final class MineViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MineViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MineViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes INSTANCE only on first access from create(), once and thread-safely.
   */
  private static final class InstanceHolder {
    static final MineViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MineViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
