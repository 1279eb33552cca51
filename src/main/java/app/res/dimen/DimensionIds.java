/*
 * Holds int identifiers for dimension resources, one public static final field per dimension name,
 * for code that looks a dimension up by id. The values rise in declaration order and run
 * contiguously within each name group. The class has no instance members and is only read through
 * its static fields.
 */
package app.res.dimen;

public final class DimensionIds {
  /**
   * Each field initialized inline with a constant expression is a compile-time constant, so the
   * compiler copies its value into any class that uses it.
   */
  public static final int compat_button_inset_horizontal_material = 0x7F070051;

  public static final int compat_button_inset_vertical_material = 0x7F070052;

  public static final int compat_button_padding_horizontal_material = 0x7F070053;

  public static final int compat_button_padding_vertical_material = 0x7F070054;

  public static final int compat_control_corner_material = 0x7F070055;

  public static final int compat_notification_large_icon_max_height = 0x7F070056;

  public static final int compat_notification_large_icon_max_width = 0x7F070057;

  /**
   * This field and the next two have no initializer and are set in the static block below. That
   * makes them not compile-time constants: callers read the field at run time, and these fields
   * cannot be switch case labels.
   */
  public static final int fastscroll_default_thickness;

  public static final int fastscroll_margin;

  public static final int fastscroll_minimum_range;

  public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7F070098;

  public static final int item_touch_helper_swipe_escape_max_velocity = 0x7F070099;

  public static final int item_touch_helper_swipe_escape_velocity = 0x7F07009A;

  public static final int notification_action_icon_size = 0x7F0700CB;

  public static final int notification_action_text_size = 0x7F0700CC;

  public static final int notification_big_circle_margin = 0x7F0700CD;

  public static final int notification_content_margin_start = 0x7F0700CE;

  public static final int notification_large_icon_height = 0x7F0700CF;

  public static final int notification_large_icon_width = 0x7F0700D0;

  public static final int notification_main_column_padding_top = 0x7F0700D1;

  public static final int notification_media_narrow_margin = 0x7F0700D2;

  public static final int notification_right_icon_size = 0x7F0700D3;

  public static final int notification_right_side_padding_top = 0x7F0700D4;

  public static final int notification_small_icon_background_padding = 0x7F0700D5;

  public static final int notification_small_icon_size_as_large = 0x7F0700D6;

  public static final int notification_subtext_size = 0x7F0700D7;

  public static final int notification_top_pad = 0x7F0700D8;

  public static final int notification_top_pad_large_text = 0x7F0700D9;

  static {
    // Each blank final must be assigned exactly once here, or the class does not compile. These
    // three values keep the rising order, falling between the compat and item_touch_helper runs.
    fastscroll_default_thickness = 0x7F07008E;
    fastscroll_margin = 0x7F07008F;
    fastscroll_minimum_range = 0x7F070090;
  }
}
