/*
 * Creates PrivacySettingViewModel instances for Dagger from one PrivacySettingsRepository
 * provider. get() resolves the provider and hands the repository to newInstance, the only caller
 * of the constructor. The two create overloads accept javax.inject or dagger.internal providers
 * and wrap only the former.
 */
package com.lornenor.app.feature.mine;

import com.lornenor.app.core.data.repository.PrivacySettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class PrivacySettingViewModel_Factory implements Factory<PrivacySettingViewModel> {
  private final Provider<PrivacySettingsRepository> repositoryProvider;

  public PrivacySettingViewModel_Factory(
      Provider<PrivacySettingsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PrivacySettingViewModel get() {
    // A new view model is built on every call; whether the repository is shared depends on how its
    // provider is bound.
    return newInstance(repositoryProvider.get());
  }

  public static PrivacySettingViewModel_Factory create(
      javax.inject.Provider<PrivacySettingsRepository> repositoryProvider) {
    return new PrivacySettingViewModel_Factory(Providers.asDaggerProvider(repositoryProvider));
  }

  public static PrivacySettingViewModel_Factory create(
      Provider<PrivacySettingsRepository> repositoryProvider) {
    return new PrivacySettingViewModel_Factory(repositoryProvider);
  }

  public static PrivacySettingViewModel newInstance(PrivacySettingsRepository repository) {
    return new PrivacySettingViewModel(repository);
  }
}
