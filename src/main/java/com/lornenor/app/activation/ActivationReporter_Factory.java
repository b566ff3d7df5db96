/*
 * Builds ActivationReporter instances for injection from three providers: a Context, an
 * ActivationApi and a MallPreferencesDataSource. The create overloads store the providers, get()
 * pulls one value from each when it is called, and newInstance passes those values to the
 * constructor. Nothing is cached, so every get() returns a new reporter; any single-instance
 * behaviour depends on how this factory is wired in.
 */
package com.lornenor.app.activation;

import android.content.Context;

import com.lornenor.app.core.datastore.MallPreferencesDataSource;
import com.lornenor.app.core.network.api.ActivationApi;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ActivationReporter_Factory implements Factory<ActivationReporter> {
  private final Provider<Context> contextProvider;

  private final Provider<ActivationApi> activationApiProvider;

  private final Provider<MallPreferencesDataSource> preferencesProvider;

  public ActivationReporter_Factory(Provider<Context> contextProvider,
      Provider<ActivationApi> activationApiProvider,
      Provider<MallPreferencesDataSource> preferencesProvider) {
    this.contextProvider = contextProvider;
    this.activationApiProvider = activationApiProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public ActivationReporter get() {
    // Providers are read in argument order: context, then API, then preferences. If one throws,
    // the later ones are not read and no reporter is built.
    return newInstance(contextProvider.get(), activationApiProvider.get(), preferencesProvider.get());
  }

  public static ActivationReporter_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<ActivationApi> activationApiProvider,
      javax.inject.Provider<MallPreferencesDataSource> preferencesProvider) {
    // javax.inject providers are adapted with Providers.asDaggerProvider, so both create overloads
    // end up storing the same Provider type.
    return new ActivationReporter_Factory(Providers.asDaggerProvider(contextProvider), Providers.asDaggerProvider(activationApiProvider), Providers.asDaggerProvider(preferencesProvider));
  }

  public static ActivationReporter_Factory create(Provider<Context> contextProvider,
      Provider<ActivationApi> activationApiProvider,
      Provider<MallPreferencesDataSource> preferencesProvider) {
    return new ActivationReporter_Factory(contextProvider, activationApiProvider, preferencesProvider);
  }

  public static ActivationReporter newInstance(Context context, ActivationApi activationApi,
      MallPreferencesDataSource preferences) {
    return new ActivationReporter(context, activationApi, preferences);
  }
}
