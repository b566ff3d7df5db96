/*
 * Records the key of the KeyModule.provide map entry as a string naming PayViewModel's fully
 * qualified class.
 */
package com.lornenor.app.feature.checkout;

public final class PayViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps the view model type referenced for the lazy class key.
  static PayViewModel keepFieldType;

  public static String lazyClassKeyName = "com.lornenor.app.feature.checkout.PayViewModel";
}
