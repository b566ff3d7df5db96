/*
 * Builds PayViewModel objects for Dagger by pulling one PayRepository from the stored provider on
 * each get call and passing it to the constructor. The create overloads accept javax.inject or
 * Dagger providers. newInstance serves callers that already hold the repository.
 */
package com.lornenor.app.feature.checkout;

import com.lornenor.app.core.data.repository.PayRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class PayViewModel_Factory implements Factory<PayViewModel> {
  private final Provider<PayRepository> payRepositoryProvider;

  public PayViewModel_Factory(Provider<PayRepository> payRepositoryProvider) {
    this.payRepositoryProvider = payRepositoryProvider;
  }

  @Override
  public PayViewModel get() {
    // Each call yields a new view model, and the repository's scope is left to the provider.
    return newInstance(payRepositoryProvider.get());
  }

  public static PayViewModel_Factory create(
      javax.inject.Provider<PayRepository> payRepositoryProvider) {
    // The javax.inject provider is wrapped here so the field always holds a Dagger provider.
    return new PayViewModel_Factory(Providers.asDaggerProvider(payRepositoryProvider));
  }

  public static PayViewModel_Factory create(Provider<PayRepository> payRepositoryProvider) {
    return new PayViewModel_Factory(payRepositoryProvider);
  }

  public static PayViewModel newInstance(PayRepository payRepository) {
    return new PayViewModel(payRepository);
  }
}
