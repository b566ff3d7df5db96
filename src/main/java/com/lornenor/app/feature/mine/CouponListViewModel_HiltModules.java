/*
 * Enters CouponListViewModel in two Dagger maps under a lazy class key. BindsModule maps the class
 * to the injected ViewModel instance, and KeyModule maps the same class to the constant true.
 */
package com.lornenor.app.feature.mine;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CouponListViewModel_HiltModules {
  private CouponListViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(CouponListViewModel.class)
    public abstract ViewModel binds(CouponListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(CouponListViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
