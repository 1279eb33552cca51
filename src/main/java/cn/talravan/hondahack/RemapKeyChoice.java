/*
 * Holds a label and a value. toString returns the label, so anything that renders the item through
 * toString, such as a list adapter, shows the label while value carries the setting.
 */
package cn.talravan.hondahack;

class RemapKeyChoice {
    final RemapKeysActivity activity;
    public String label;
    public String value;

    public RemapKeyChoice(RemapKeysActivity activity, String label, String value) {
        this.activity = activity;
        this.label = label;
        this.value = value;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
