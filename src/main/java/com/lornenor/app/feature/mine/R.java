package com.lornenor.app.feature.mine;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static int ic_mine_after_sale = 2131165280;

    public static int ic_mine_delivered = 2131165281;

    public static int ic_mine_history = 2131165282;

    public static int ic_mine_service = 2131165283;

    public static int ic_mine_uncomment = 2131165284;

    public static int ic_mine_unpaid = 2131165285;

    private drawable() {
    }
  }
}
