/*
 * Supplies CommentViewModel objects to Dagger: every get asks the stored OrderRepository provider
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
public final class CommentViewModel_Factory implements Factory<CommentViewModel> {
  private final Provider<OrderRepository> orderRepositoryProvider;

  public CommentViewModel_Factory(Provider<OrderRepository> orderRepositoryProvider) {
    this.orderRepositoryProvider = orderRepositoryProvider;
  }

  @Override
  public CommentViewModel get() {
    // Nothing is cached here, so each call builds a fresh view model and asks the provider again.
    return newInstance(orderRepositoryProvider.get());
  }

  public static CommentViewModel_Factory create(
      javax.inject.Provider<OrderRepository> orderRepositoryProvider) {
    return new CommentViewModel_Factory(Providers.asDaggerProvider(orderRepositoryProvider));
  }

  public static CommentViewModel_Factory create(
      Provider<OrderRepository> orderRepositoryProvider) {
    return new CommentViewModel_Factory(orderRepositoryProvider);
  }

  public static CommentViewModel newInstance(OrderRepository orderRepository) {
    return new CommentViewModel(orderRepository);
  }
}
