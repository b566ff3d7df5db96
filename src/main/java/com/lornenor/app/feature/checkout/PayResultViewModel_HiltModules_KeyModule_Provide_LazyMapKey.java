/*
 * Records the key of the KeyModule.provide map entry as a string that matches PayResultViewModel's
 * fully qualified class name.
 */
package com.lornenor.app.feature.checkout;

public final class PayResultViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Keeps the view model type referenced for the lazy class key.
  static PayResultViewModel keepFieldType;

  public static String lazyClassKeyName = "com.lornenor.app.feature.checkout.PayResultViewModel";
}
