/*
 * Registers HistoryViewModel in two Dagger maps under a lazy class key. BindsModule supplies the
 * injected instance as a ViewModel, and KeyModule supplies the constant true under the same key.
 */
package com.lornenor.app.feature.mine;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class HistoryViewModel_HiltModules {
  private HistoryViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(HistoryViewModel.class)
    public abstract ViewModel binds(HistoryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(HistoryViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
