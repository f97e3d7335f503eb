package androidx.recyclerview;

public final class R {
  private R() {}

  public static final class attr {
    public static final int fastScrollEnabled = 0x7f020007;
    public static final int fastScrollHorizontalThumbDrawable = 0x7f020008;
    public static final int fastScrollHorizontalTrackDrawable = 0x7f020009;
    public static final int fastScrollVerticalThumbDrawable = 0x7f02000a;
    public static final int fastScrollVerticalTrackDrawable = 0x7f02000b;
    public static final int font = 0x7f02000c;
    public static final int fontProviderAuthority = 0x7f02000d;
    public static final int fontProviderCerts = 0x7f02000e;
    public static final int fontProviderFetchStrategy = 0x7f02000f;
    public static final int fontProviderFetchTimeout = 0x7f020010;
    public static final int fontProviderPackage = 0x7f020011;
    public static final int fontProviderQuery = 0x7f020012;
    public static final int fontStyle = 0x7f020014;
    public static final int fontWeight = 0x7f020016;
    public static final int layoutManager = 0x7f02001a;
    public static final int reverseLayout = 0x7f02001d;
    public static final int spanCount = 0x7f020020;
    public static final int stackFromEnd = 0x7f020021;

    private attr() {}
  }

  public static final class color {
    public static final int notification_action_color_filter = 0x7f040016;
    public static final int notification_icon_bg_color = 0x7f040017;

    private color() {}
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 0x7f05000e;
    public static final int compat_button_inset_vertical_material = 0x7f05000f;
    public static final int compat_button_padding_horizontal_material = 0x7f050010;
    public static final int compat_button_padding_vertical_material = 0x7f050011;
    public static final int compat_control_corner_material = 0x7f050012;
    public static final int fastscroll_default_thickness = 0x7f050015;
    public static final int fastscroll_margin = 0x7f050016;
    public static final int fastscroll_minimum_range = 0x7f050017;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f050018;
    public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f050019;
    public static final int item_touch_helper_swipe_escape_velocity = 0x7f05001a;
    public static final int notification_action_icon_size = 0x7f05001b;
    public static final int notification_action_text_size = 0x7f05001c;
    public static final int notification_big_circle_margin = 0x7f05001d;
    public static final int notification_content_margin_start = 0x7f05001e;
    public static final int notification_large_icon_height = 0x7f05001f;
    public static final int notification_large_icon_width = 0x7f050020;
    public static final int notification_main_column_padding_top = 0x7f050021;
    public static final int notification_media_narrow_margin = 0x7f050022;
    public static final int notification_right_icon_size = 0x7f050023;
    public static final int notification_right_side_padding_top = 0x7f050024;
    public static final int notification_small_icon_background_padding = 0x7f050025;
    public static final int notification_small_icon_size_as_large = 0x7f050026;
    public static final int notification_subtext_size = 0x7f050027;
    public static final int notification_top_pad = 0x7f050028;
    public static final int notification_top_pad_large_text = 0x7f050029;

    private dimen() {}
  }

  public static final class drawable {
    public static final int notification_action_background = 0x7f06001a;
    public static final int notification_bg = 0x7f06001b;
    public static final int notification_bg_low = 0x7f06001c;
    public static final int notification_bg_low_normal = 0x7f06001d;
    public static final int notification_bg_low_pressed = 0x7f06001e;
    public static final int notification_bg_normal = 0x7f06001f;
    public static final int notification_bg_normal_pressed = 0x7f060020;
    public static final int notification_icon_background = 0x7f060021;
    public static final int notification_template_icon_bg = 0x7f060022;
    public static final int notification_template_icon_low_bg = 0x7f060023;
    public static final int notification_tile_bg = 0x7f060024;
    public static final int notify_panel_notification_icon_bg = 0x7f060025;

    private drawable() {}
  }

  public static final class id {
    public static final int action_container = 0x7f080021;
    public static final int action_divider = 0x7f080022;
    public static final int action_image = 0x7f080023;
    public static final int action_text = 0x7f080024;
    public static final int actions = 0x7f080025;
    public static final int async = 0x7f08002f;
    public static final int blocking = 0x7f080031;
    public static final int chronometer = 0x7f080037;
    public static final int forever = 0x7f08003a;
    public static final int icon = 0x7f08003b;
    public static final int icon_group = 0x7f08003c;
    public static final int info = 0x7f08003e;
    public static final int italic = 0x7f08003f;
    public static final int item_touch_helper_previous_elevation = 0x7f080040;
    public static final int line1 = 0x7f080043;
    public static final int line3 = 0x7f080044;
    public static final int none = 0x7f080046;
    public static final int normal = 0x7f080047;
    public static final int notification_background = 0x7f080048;
    public static final int notification_main_column = 0x7f080049;
    public static final int notification_main_column_container = 0x7f08004a;
    public static final int right_icon = 0x7f08004c;
    public static final int right_side = 0x7f08004d;
    public static final int tag_transition_group = 0x7f080058;
    public static final int text = 0x7f08005c;
    public static final int text2 = 0x7f08005d;
    public static final int time = 0x7f08005f;
    public static final int title = 0x7f080060;

    private id() {}
  }

  public static final class integer {
    public static final int status_bar_notification_info_maxnum = 0x7f090001;

    private integer() {}
  }

  public static final class layout {
    public static final int notification_action = 0x7f0a0009;
    public static final int notification_action_tombstone = 0x7f0a000a;
    public static final int notification_template_custom_big = 0x7f0a000b;
    public static final int notification_template_icon_group = 0x7f0a000c;
    public static final int notification_template_part_chronometer = 0x7f0a000d;
    public static final int notification_template_part_time = 0x7f0a000e;

    private layout() {}
  }

  public static final class string {
    public static final int status_bar_notification_info_overflow = 0x7f0d003d;

    private string() {}
  }

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 0x7f0e0009;
    public static final int TextAppearance_Compat_Notification_Info = 0x7f0e000a;
    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0e000b;
    public static final int TextAppearance_Compat_Notification_Time = 0x7f0e000c;
    public static final int TextAppearance_Compat_Notification_Title = 0x7f0e000d;
    public static final int Widget_Compat_NotificationActionContainer = 0x7f0e0012;
    public static final int Widget_Compat_NotificationActionText = 0x7f0e0013;

    private style() {}
  }

  public static final class styleable {
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_ttcIndex = 3;
    public static final int FontFamilyFont_font = 5;
    public static final int FontFamilyFont_fontStyle = 6;
    public static final int FontFamilyFont_fontVariationSettings = 7;
    public static final int FontFamilyFont_fontWeight = 8;
    public static final int FontFamilyFont_ttcIndex = 9;
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int FontFamily_fontProviderSystemFontFamily = 6;
    public static final int RecyclerView_android_descendantFocusability = 1;
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_fastScrollEnabled = 2;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
    public static final int RecyclerView_layoutManager = 7;
    public static final int RecyclerView_reverseLayout = 8;
    public static final int RecyclerView_spanCount = 9;
    public static final int RecyclerView_stackFromEnd = 10;
    public static final int[] FontFamily = {
      0x7f02000d, 0x7f02000e, 0x7f02000f, 0x7f020010, 0x7f020011, 0x7f020012, 0x7f020013
    };
    public static final int[] FontFamilyFont = {
      0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f02000c, 0x7f020014, 0x7f020015, 0x7f020016, 0x7f020022
    };
    public static final int[] RecyclerView = {
      0x010100c4, 0x010100f1, 0x7f020007, 0x7f020008, 0x7f020009, 0x7f02000a, 0x7f02000b, 0x7f02001a, 0x7f02001d, 0x7f020020, 0x7f020021
    };

    private styleable() {}
  }
}
