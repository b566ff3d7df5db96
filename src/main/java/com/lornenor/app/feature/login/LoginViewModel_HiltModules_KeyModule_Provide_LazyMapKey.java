/*
 * Gives KeyModule's map entry the same LoginViewModel class-name key string as the binds entry.
 */
package com.lornenor.app.feature.login;

public final class LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.lornenor.app.feature.login.LoginViewModel";

  static LoginViewModel keepFieldType;
}
