/*
 * Puts OrderDetailViewModel into two Dagger map multibindings under a lazy class key: BindsModule
 * maps the key to the view model as a ViewModel, and KeyModule maps the same key to true. Private
 * constructors stop instantiation.
 */
package com.lornenor.app.feature.order;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class OrderDetailViewModel_HiltModules {
  private OrderDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(OrderDetailViewModel.class)
    public abstract ViewModel binds(OrderDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(OrderDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
