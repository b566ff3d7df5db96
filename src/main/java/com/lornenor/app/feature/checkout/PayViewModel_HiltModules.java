/*
 * Registers PayViewModel under one lazy class key in two Dagger map multibindings. KeyModule adds
 * a marker entry, and BindsModule binds the view model as a ViewModel.
 */
package com.lornenor.app.feature.checkout;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PayViewModel_HiltModules {
  private PayViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PayViewModel.class)
    public static boolean provide() {
      // The value is always true, and only the key gives the entry its meaning.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PayViewModel.class)
    public abstract ViewModel binds(PayViewModel vm);
  }
}
