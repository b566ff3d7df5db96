/*
 * Creates SignInViewModel instances for Dagger from one SignInRepository provider. get() resolves
 * it and passes the repository to newInstance, the only caller of the constructor. The create
 * overloads take either provider kind and wrap javax.inject ones.
 */
package com.lornenor.app.feature.mine;

import com.lornenor.app.core.data.repository.SignInRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class SignInViewModel_Factory implements Factory<SignInViewModel> {
  private final Provider<SignInRepository> signInRepositoryProvider;

  public SignInViewModel_Factory(Provider<SignInRepository> signInRepositoryProvider) {
    this.signInRepositoryProvider = signInRepositoryProvider;
  }

  @Override
  public SignInViewModel get() {
    // Each call builds a new SignInViewModel; the repository is looked up at this point, not when
    // the factory was made.
    return newInstance(signInRepositoryProvider.get());
  }

  public static SignInViewModel_Factory create(
      javax.inject.Provider<SignInRepository> signInRepositoryProvider) {
    return new SignInViewModel_Factory(Providers.asDaggerProvider(signInRepositoryProvider));
  }

  public static SignInViewModel_Factory create(
      Provider<SignInRepository> signInRepositoryProvider) {
    return new SignInViewModel_Factory(signInRepositoryProvider);
  }

  public static SignInViewModel newInstance(SignInRepository signInRepository) {
    return new SignInViewModel(signInRepository);
  }
}
