/*
 * Exposes KeyModule's constant true as a Dagger Factory<Boolean>. create() returns one shared
 * instance kept in InstanceHolder, which the JVM initializes on first access. get() and the static
 * provide() both always yield true.
 */
package com.lornenor.app.feature.member;

import dagger.internal.Factory;

public final class MemberCardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MemberCardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MemberCardViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final MemberCardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MemberCardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
