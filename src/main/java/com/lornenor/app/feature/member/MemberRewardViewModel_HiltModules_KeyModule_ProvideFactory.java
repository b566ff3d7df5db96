/*
 * Wraps KeyModule's true value in a Factory<Boolean> for Dagger. All create() calls share the
 * single INSTANCE from InstanceHolder, which is built the first time create() is called. get()
 * forwards to provide().
 */
package com.lornenor.app.feature.member;

import dagger.internal.Factory;

public final class MemberRewardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MemberRewardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MemberRewardViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final MemberRewardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MemberRewardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
