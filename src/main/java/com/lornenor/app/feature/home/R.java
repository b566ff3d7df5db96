package com.lornenor.app.feature.home;

public final class R {
  private R() {}
}
