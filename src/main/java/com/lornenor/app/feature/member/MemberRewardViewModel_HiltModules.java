/*
 * Adds MemberRewardViewModel to two Dagger maps under one lazy class key. BindsModule maps the
 * class to the injected instance as a ViewModel, and KeyModule maps the same class to the constant
 * true.
 */
package com.lornenor.app.feature.member;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MemberRewardViewModel_HiltModules {
  private MemberRewardViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(MemberRewardViewModel.class)
    public abstract ViewModel binds(MemberRewardViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(MemberRewardViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
