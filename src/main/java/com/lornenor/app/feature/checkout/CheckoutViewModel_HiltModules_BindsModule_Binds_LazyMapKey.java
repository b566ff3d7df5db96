/*
 * Records the key of the BindsModule.binds map entry as a string that matches CheckoutViewModel's
 * fully qualified class name.
 */
package com.lornenor.app.feature.checkout;

public final class CheckoutViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Keeps the view model type referenced for the lazy class key.
  static CheckoutViewModel keepFieldType;

  public static String lazyClassKeyName = "com.lornenor.app.feature.checkout.CheckoutViewModel";
}
