/*
 * Presents KeyModule's constant true as a Dagger Factory<Boolean>. create() hands back one shared
 * instance that InstanceHolder builds lazily. Every get() returns true by delegating to
 * KeyModule.provide().
 */
package com.lornenor.app.feature.mine;

import dagger.internal.Factory;

public final class CouponListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CouponListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CouponListViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final CouponListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CouponListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
