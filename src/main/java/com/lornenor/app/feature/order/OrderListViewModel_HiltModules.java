/*
 * Puts OrderListViewModel into two Dagger map multibindings under a lazy class key: BindsModule
 * maps the key to the view model as a ViewModel, and KeyModule maps the same key to true. Private
 * constructors stop instantiation.
 */
package com.lornenor.app.feature.order;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class OrderListViewModel_HiltModules {
  private OrderListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(OrderListViewModel.class)
    public abstract ViewModel binds(OrderListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(OrderListViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
