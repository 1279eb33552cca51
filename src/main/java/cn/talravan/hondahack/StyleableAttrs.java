/*
 * Attribute id array for the seek bar preference; TypedArray indexes follow positions here, so min
 * is 0 and unit is 4.
 */
package cn.talravan.hondahack;

/**
 * Attribute sets read with obtainStyledAttributes. Their ids ascend in the order they are declared in
 * res/values/attrs.xml, as obtainStyledAttributes needs.
 */
public final class StyleableAttrs {
    public static final int[] SeekBarPreference = {R.attr.min, R.attr.message, R.attr.max, R.attr.step, R.attr.unit};
}
