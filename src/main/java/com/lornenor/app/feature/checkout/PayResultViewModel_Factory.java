/*
 * Builds PayResultViewModel objects for Dagger by taking one PayRepository from the stored
 * provider on each get call and passing it to the constructor. The create overloads accept
 * javax.inject or Dagger providers. newInstance lets a caller that already holds a repository skip
 * the provider.
 */
package com.lornenor.app.feature.checkout;

import com.lornenor.app.core.data.repository.PayRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class PayResultViewModel_Factory implements Factory<PayResultViewModel> {
  private final Provider<PayRepository> payRepositoryProvider;

  public PayResultViewModel_Factory(Provider<PayRepository> payRepositoryProvider) {
    this.payRepositoryProvider = payRepositoryProvider;
  }

  @Override
  public PayResultViewModel get() {
    // A new view model is returned on every call, and the repository's lifetime is left to the
    // provider.
    return newInstance(payRepositoryProvider.get());
  }

  public static PayResultViewModel_Factory create(
      javax.inject.Provider<PayRepository> payRepositoryProvider) {
    // Wrapping the javax.inject provider keeps the single field typed as a Dagger provider.
    return new PayResultViewModel_Factory(Providers.asDaggerProvider(payRepositoryProvider));
  }

  public static PayResultViewModel_Factory create(Provider<PayRepository> payRepositoryProvider) {
    return new PayResultViewModel_Factory(payRepositoryProvider);
  }

  public static PayResultViewModel newInstance(PayRepository payRepository) {
    return new PayResultViewModel(payRepository);
  }
}
