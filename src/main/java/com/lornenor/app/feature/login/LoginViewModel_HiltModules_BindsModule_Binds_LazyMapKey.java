/*
 * Holds LoginViewModel's fully qualified name as the string form of its lazy class key.
 */
package com.lornenor.app.feature.login;

public final class LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.lornenor.app.feature.login.LoginViewModel";

  static LoginViewModel keepFieldType;
}
