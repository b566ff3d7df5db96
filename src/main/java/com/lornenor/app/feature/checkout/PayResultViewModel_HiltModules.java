/*
 * Registers PayResultViewModel under one lazy class key in two Dagger map multibindings. KeyModule
 * contributes a marker entry, and BindsModule maps the same key to the view model as a ViewModel.
 */
package com.lornenor.app.feature.checkout;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PayResultViewModel_HiltModules {
  private PayResultViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PayResultViewModel.class)
    public static boolean provide() {
      // The constant true is a presence flag, so only the key distinguishes this entry from the
      // others.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PayResultViewModel.class)
    public abstract ViewModel binds(PayResultViewModel vm);
  }
}
