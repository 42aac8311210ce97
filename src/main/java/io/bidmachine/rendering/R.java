package io.bidmachine.rendering;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static final int bm_bottom_sheet_slide_in = 0x7f01000e;

    public static final int bm_bottom_sheet_slide_out = 0x7f01000f;
  }

  public static final class color {
    private color() {}

    public static final int bm_privacy_button_bg_color = 0x7f060041;

    public static final int bm_privacy_button_icon_color = 0x7f060042;

    public static final int bm_privacy_button_ripple_color = 0x7f060043;

    public static final int bm_privacy_button_text_color = 0x7f060044;

    public static final int bm_privacy_icon_ripple_color = 0x7f060045;

    public static final int bm_privacy_sheet_bg_color = 0x7f060046;

    public static final int bm_privacy_subtitle_color = 0x7f060047;

    public static final int bm_privacy_title_color = 0x7f060048;
  }

  public static final class dimen {
    private dimen() {}

    public static final int bm_bottom_sheet_round_radius = 0x7f070087;
  }

  public static final class drawable {
    private drawable() {}

    public static final int bm_bg_privacy_button = 0x7f080177;

    public static final int bm_bg_privacy_divider = 0x7f080178;

    public static final int bm_bg_privacy_sheet = 0x7f080179;

    public static final int bm_bg_ripple_circle = 0x7f08017a;

    public static final int bm_ic_close = 0x7f08017b;
  }

  public static final class id {
    private id() {}

    public static final int bmPrivacySheetActionButtonsContainer = 0x7f0a0102;

    public static final int bmPrivacySheetClose = 0x7f0a0103;

    public static final int bmPrivacySheetSubtitle = 0x7f0a0104;

    public static final int bmPrivacySheetTitle = 0x7f0a0105;
  }

  public static final class integer {
    private integer() {}

    public static final int bm_bottom_sheet_slide_duration = 0x7f0b0005;
  }

  public static final class layout {
    private layout() {}

    public static final int bm_privacy_sheet = 0x7f0d00e8;
  }

  public static final class style {
    private style() {}

    public static final int Bm_Animation_BottomSheetDialog = 0x7f130101;

    public static final int Bm_BottomSheetDialog = 0x7f130102;
  }
}
