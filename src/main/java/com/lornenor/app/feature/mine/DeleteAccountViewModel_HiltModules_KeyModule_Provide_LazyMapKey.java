/*
 * Uses the same DeleteAccountViewModel class-name key string for the KeyModule entry.
 */
package com.lornenor.app.feature.mine;

public final class DeleteAccountViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.lornenor.app.feature.mine.DeleteAccountViewModel";

  static DeleteAccountViewModel keepFieldType;
}
