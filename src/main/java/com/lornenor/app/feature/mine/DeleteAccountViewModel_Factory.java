/*
 * Creates DeleteAccountViewModel instances from an AuthRepository provider. The constructor stores
 * the provider. Each get() call fetches a repository and passes it to newInstance. Two create
 * overloads take javax.inject or Dagger providers and store a Dagger provider either way.
 */
package com.lornenor.app.feature.mine;

import com.lornenor.app.core.data.repository.AuthRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class DeleteAccountViewModel_Factory implements Factory<DeleteAccountViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  public DeleteAccountViewModel_Factory(Provider<AuthRepository> authRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public DeleteAccountViewModel get() {
    // Reads the provider on every call, so each view model receives whatever the provider returns
    // at that time.
    return newInstance(authRepositoryProvider.get());
  }

  public static DeleteAccountViewModel_Factory create(
      javax.inject.Provider<AuthRepository> authRepositoryProvider) {
    // javax.inject providers are wrapped so they fit the Dagger-typed field.
    return new DeleteAccountViewModel_Factory(Providers.asDaggerProvider(authRepositoryProvider));
  }

  public static DeleteAccountViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider) {
    return new DeleteAccountViewModel_Factory(authRepositoryProvider);
  }

  public static DeleteAccountViewModel newInstance(AuthRepository authRepository) {
    return new DeleteAccountViewModel(authRepository);
  }
}
