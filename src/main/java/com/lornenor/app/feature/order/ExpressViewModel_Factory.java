/*
 * Supplies ExpressViewModel objects to Dagger: every get asks the stored OrderRepository provider
 * for a repository and passes it to newInstance, which calls the constructor. Both create
 * overloads reach the same constructor, and the javax.inject one wraps its argument with
 * Providers.asDaggerProvider first.
 */
package com.lornenor.app.feature.order;

import com.lornenor.app.core.data.repository.OrderRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ExpressViewModel_Factory implements Factory<ExpressViewModel> {
  private final Provider<OrderRepository> orderRepositoryProvider;

  public ExpressViewModel_Factory(Provider<OrderRepository> orderRepositoryProvider) {
    this.orderRepositoryProvider = orderRepositoryProvider;
  }

  @Override
  public ExpressViewModel get() {
    // Nothing is cached here, so each call builds a fresh view model and asks the provider again.
    return newInstance(orderRepositoryProvider.get());
  }

  public static ExpressViewModel_Factory create(
      javax.inject.Provider<OrderRepository> orderRepositoryProvider) {
    return new ExpressViewModel_Factory(Providers.asDaggerProvider(orderRepositoryProvider));
  }

  public static ExpressViewModel_Factory create(
      Provider<OrderRepository> orderRepositoryProvider) {
    return new ExpressViewModel_Factory(orderRepositoryProvider);
  }

  public static ExpressViewModel newInstance(OrderRepository orderRepository) {
    return new ExpressViewModel(orderRepository);
  }
}
