/*
 * Records MemberRewardViewModel's fully qualified name as the string key for the binds entry.
 */
package com.lornenor.app.feature.member;

public final class MemberRewardViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.lornenor.app.feature.member.MemberRewardViewModel";

  static MemberRewardViewModel keepFieldType;
}
