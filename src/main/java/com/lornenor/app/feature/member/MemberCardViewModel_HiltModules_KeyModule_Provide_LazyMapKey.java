/*
 * Matches the KeyModule entry to the MemberCardViewModel class-name key string used by the binds
 * entry.
 */
package com.lornenor.app.feature.member;

public final class MemberCardViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.lornenor.app.feature.member.MemberCardViewModel";

  static MemberCardViewModel keepFieldType;
}
