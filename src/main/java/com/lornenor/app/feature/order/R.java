package com.lornenor.app.feature.order;

public final class R {
  private R() {}
}
