/*
 * Records the key of the BindsModule.binds map entry as a string that matches HomeViewModel's
 * fully qualified class name.
 */
package com.lornenor.app.feature.home;

public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps the view model type referenced for the lazy class key.
  static HomeViewModel keepFieldType;

  public static String lazyClassKeyName = "com.lornenor.app.feature.home.HomeViewModel";
}
