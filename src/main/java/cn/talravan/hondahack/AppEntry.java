/*
 * A row of the auto-start app list. toString returns the label, so an ArrayAdapter displays it,
 * and a null packageName makes a selection remove the setting.
 */
package cn.talravan.hondahack;

class AppEntry {
    final StartupActivity activity;
    public String label;
    public String packageName;

    public AppEntry(StartupActivity activity, String label, String packageName) {
        this.activity = activity;
        this.label = label;
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
