package com.renririo.slotsera.resources;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static final int default_push_lg_bg = 0x7f0801ba;

    public static final int default_push_sm_bg = 0x7f0801bb;

    public static final int free_coins_lg = 0x7f080221;

    public static final int free_coins_sm = 0x7f080222;

    public static final int gradient4_sm = 0x7f080227;

    public static final int leanplum_default_push_icon = 0x7f080279;

    public static final int notif_icon = 0x7f080329;

    public static final int se_backgrounds_15 = 0x7f08034a;

    public static final int se_lovely_viol_100_sm = 0x7f08034b;

    public static final int se_lovely_viol_lg = 0x7f08034c;

    public static final int violet_coins_sm1 = 0x7f080352;
  }

  public static final class id {
    private id() {}

    public static final int notifi_bg_field = 0x7f0a04a5;

    public static final int notifi_icon_field = 0x7f0a04a6;

    public static final int notifi_text_field = 0x7f0a04a7;

    public static final int notifi_title_field = 0x7f0a04a8;
  }

  public static final class integer {
    private integer() {}

    public static final int google_play_services_version = 0x7f0b000d;
  }

  public static final class layout {
    private layout() {}

    public static final int notification_large = 0x7f0d01b9;

    public static final int notification_small = 0x7f0d01bc;
  }

  public static final class string {
    private string() {}

    public static final int com_crashlytics_android_build_id = 0x7f1200ab;
  }

  public static final class xml {
    private xml() {}

    public static final int network_security_config = 0x7f150006;
  }
}
