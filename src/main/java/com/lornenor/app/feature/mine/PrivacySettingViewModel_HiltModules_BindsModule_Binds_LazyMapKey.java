/*
 * Holds PrivacySettingViewModel's qualified class name as a lazy key string, plus an unassigned
 * typed field.
 */
package com.lornenor.app.feature.mine;

public final class PrivacySettingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.lornenor.app.feature.mine.PrivacySettingViewModel";

  static PrivacySettingViewModel keepFieldType;
}
