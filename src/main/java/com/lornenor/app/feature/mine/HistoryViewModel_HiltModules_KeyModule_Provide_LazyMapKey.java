/*
 * Shares the HistoryViewModel class-name key string with the KeyModule entry.
 */
package com.lornenor.app.feature.mine;

public final class HistoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.lornenor.app.feature.mine.HistoryViewModel";

  static HistoryViewModel keepFieldType;
}
