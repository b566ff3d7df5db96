/*
 * Registers ProtocolViewModel in two Dagger map multibindings under the same lazy class key.
 */
package com.lornenor.app.feature.mine;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProtocolViewModel_HiltModules {
  private ProtocolViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ProtocolViewModel.class)
    public abstract ViewModel binds(ProtocolViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProtocolViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
