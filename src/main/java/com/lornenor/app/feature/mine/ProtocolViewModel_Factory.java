/*
 * Creates ProtocolViewModel instances for Dagger from one ProtocolRepository provider. get()
 * resolves it and passes the repository to newInstance, which calls the constructor. The create
 * overloads take either provider kind and adapt javax.inject ones.
 */
package com.lornenor.app.feature.mine;

import com.lornenor.app.core.data.repository.ProtocolRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class ProtocolViewModel_Factory implements Factory<ProtocolViewModel> {
  private final Provider<ProtocolRepository> repositoryProvider;

  public ProtocolViewModel_Factory(Provider<ProtocolRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ProtocolViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static ProtocolViewModel_Factory create(
      javax.inject.Provider<ProtocolRepository> repositoryProvider) {
    // The javax.inject provider is adapted once here, so get() never depends on which provider
    // kind was passed in.
    return new ProtocolViewModel_Factory(Providers.asDaggerProvider(repositoryProvider));
  }

  public static ProtocolViewModel_Factory create(Provider<ProtocolRepository> repositoryProvider) {
    return new ProtocolViewModel_Factory(repositoryProvider);
  }

  public static ProtocolViewModel newInstance(ProtocolRepository repository) {
    return new ProtocolViewModel(repository);
  }
}
