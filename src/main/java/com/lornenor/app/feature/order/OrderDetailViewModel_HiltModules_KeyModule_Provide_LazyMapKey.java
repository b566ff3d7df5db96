/*
 * Gives the KeyModule map entry its key as OrderDetailViewModel's class name string, and the
 * unused field's type refers to that class.
 */
package com.lornenor.app.feature.order;

public final class OrderDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.lornenor.app.feature.order.OrderDetailViewModel";

  @SuppressWarnings("unused")
  static OrderDetailViewModel keepFieldType;
}
