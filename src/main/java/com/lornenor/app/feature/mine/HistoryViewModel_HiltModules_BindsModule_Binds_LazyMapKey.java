/*
 * Stores HistoryViewModel's fully qualified name as the binds entry's string key.
 */
package com.lornenor.app.feature.mine;

public final class HistoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.lornenor.app.feature.mine.HistoryViewModel";

  static HistoryViewModel keepFieldType;
}
