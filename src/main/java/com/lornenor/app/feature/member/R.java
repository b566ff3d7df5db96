package com.lornenor.app.feature.member;

public final class R {
  private R() {}
}
