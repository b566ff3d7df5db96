/*
 * Builds an AdPolicyRepository from a single AdPolicyApi provider. get() reads the provider and
 * constructs a new repository on every call, while newInstance lets callers build one directly
 * from an API object.
 */
package com.lornenor.app.core.data.repository;

import com.lornenor.app.core.network.api.AdPolicyApi;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class AdPolicyRepository_Factory implements Factory<AdPolicyRepository> {
  private final Provider<AdPolicyApi> apiProvider;

  public AdPolicyRepository_Factory(Provider<AdPolicyApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public AdPolicyRepository get() {
    return newInstance(apiProvider.get());
  }

  public static AdPolicyRepository_Factory create(
      javax.inject.Provider<AdPolicyApi> apiProvider) {
    // Wrapping with Providers.asDaggerProvider lets javax.inject callers get the same factory as
    // dagger.internal callers.
    return new AdPolicyRepository_Factory(Providers.asDaggerProvider(apiProvider));
  }

  public static AdPolicyRepository_Factory create(Provider<AdPolicyApi> apiProvider) {
    return new AdPolicyRepository_Factory(apiProvider);
  }

  public static AdPolicyRepository newInstance(AdPolicyApi api) {
    return new AdPolicyRepository(api);
  }
}
