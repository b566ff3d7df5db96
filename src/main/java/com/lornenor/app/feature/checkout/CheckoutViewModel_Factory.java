/*
 * Builds CheckoutViewModel objects for Dagger by taking one OrderRepository from the stored
 * provider on each get call and passing it to the constructor. The create overloads accept either
 * a javax.inject or a Dagger provider. newInstance serves callers that already hold a repository.
 */
package com.lornenor.app.feature.checkout;

import com.lornenor.app.core.data.repository.OrderRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class CheckoutViewModel_Factory implements Factory<CheckoutViewModel> {
  private final Provider<OrderRepository> orderRepositoryProvider;

  public CheckoutViewModel_Factory(Provider<OrderRepository> orderRepositoryProvider) {
    this.orderRepositoryProvider = orderRepositoryProvider;
  }

  @Override
  public CheckoutViewModel get() {
    // Every call constructs a new view model, so sharing happens only if the provider itself
    // returns the same repository each time.
    return newInstance(orderRepositoryProvider.get());
  }

  public static CheckoutViewModel_Factory create(
      javax.inject.Provider<OrderRepository> orderRepositoryProvider) {
    // The javax.inject provider is wrapped first, so the field always holds a Dagger provider.
    return new CheckoutViewModel_Factory(Providers.asDaggerProvider(orderRepositoryProvider));
  }

  public static CheckoutViewModel_Factory create(
      Provider<OrderRepository> orderRepositoryProvider) {
    return new CheckoutViewModel_Factory(orderRepositoryProvider);
  }

  public static CheckoutViewModel newInstance(OrderRepository orderRepository) {
    return new CheckoutViewModel(orderRepository);
  }
}
