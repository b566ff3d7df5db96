/*
 * Stores MemberCardViewModel's fully qualified name as the string form of the binds entry's key.
 */
package com.lornenor.app.feature.member;

public final class MemberCardViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.lornenor.app.feature.member.MemberCardViewModel";

  static MemberCardViewModel keepFieldType;
}
