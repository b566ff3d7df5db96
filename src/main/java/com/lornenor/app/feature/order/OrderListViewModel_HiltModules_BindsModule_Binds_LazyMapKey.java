/*
 * Gives the binds map entry its key as OrderListViewModel's class name string, and the unused
 * field's type refers to that class.
 */
package com.lornenor.app.feature.order;

public final class OrderListViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.lornenor.app.feature.order.OrderListViewModel";

  @SuppressWarnings("unused")
  static OrderListViewModel keepFieldType;
}
