/*
 * Registers MemberCardViewModel in two Dagger multibinding maps, both keyed lazily by its class.
 * BindsModule contributes the injected instance typed as ViewModel. KeyModule contributes the
 * constant true under that same key.
 */
package com.lornenor.app.feature.member;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MemberCardViewModel_HiltModules {
  private MemberCardViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(MemberCardViewModel.class)
    public abstract ViewModel binds(MemberCardViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(MemberCardViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
