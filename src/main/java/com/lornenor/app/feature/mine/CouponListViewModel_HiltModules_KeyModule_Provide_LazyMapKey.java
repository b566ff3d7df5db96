/*
 * Gives the KeyModule entry the CouponListViewModel class-name key string shared with the binds
 * entry.
 */
package com.lornenor.app.feature.mine;

public final class CouponListViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.lornenor.app.feature.mine.CouponListViewModel";

  static CouponListViewModel keepFieldType;
}
