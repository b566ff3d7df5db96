/*
 * Gives the KeyModule map entry its key as ExpressViewModel's class name string, and the unused
 * field's type refers to that class.
 */
package com.lornenor.app.feature.order;

public final class ExpressViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.lornenor.app.feature.order.ExpressViewModel";

  @SuppressWarnings("unused")
  static ExpressViewModel keepFieldType;
}
