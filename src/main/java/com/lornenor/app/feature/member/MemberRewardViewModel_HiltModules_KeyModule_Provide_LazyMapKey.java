/*
 * Keys the KeyModule entry with the same MemberRewardViewModel class-name string as the binds
 * entry.
 */
package com.lornenor.app.feature.member;

public final class MemberRewardViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.lornenor.app.feature.member.MemberRewardViewModel";

  static MemberRewardViewModel keepFieldType;
}
