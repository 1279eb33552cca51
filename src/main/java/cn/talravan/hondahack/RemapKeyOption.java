/*
 * Pairs a display label with a stored value. toString yields the label, so a widget listing these
 * objects shows readable text while value carries the setting.
 */
package cn.talravan.hondahack;

class RemapKeyOption {
    final RemapKeysActivity activity;
    public String label;
    public String value;

    public RemapKeyOption(RemapKeysActivity activity, String label, String value) {
        this.activity = activity;
        this.label = label;
        this.value = value;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
