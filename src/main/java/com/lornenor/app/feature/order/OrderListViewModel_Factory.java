/*
 * Supplies OrderListViewModel objects to Dagger: every get asks the stored OrderRepository
 * provider for a repository and passes it to newInstance, which calls the constructor. Both create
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
public final class OrderListViewModel_Factory implements Factory<OrderListViewModel> {
  private final Provider<OrderRepository> orderRepositoryProvider;

  public OrderListViewModel_Factory(Provider<OrderRepository> orderRepositoryProvider) {
    this.orderRepositoryProvider = orderRepositoryProvider;
  }

  @Override
  public OrderListViewModel get() {
    // Nothing is cached here, so each call builds a fresh view model and asks the provider again.
    return newInstance(orderRepositoryProvider.get());
  }

  public static OrderListViewModel_Factory create(
      javax.inject.Provider<OrderRepository> orderRepositoryProvider) {
    return new OrderListViewModel_Factory(Providers.asDaggerProvider(orderRepositoryProvider));
  }

  public static OrderListViewModel_Factory create(
      Provider<OrderRepository> orderRepositoryProvider) {
    return new OrderListViewModel_Factory(orderRepositoryProvider);
  }

  public static OrderListViewModel newInstance(OrderRepository orderRepository) {
    return new OrderListViewModel(orderRepository);
  }
}
