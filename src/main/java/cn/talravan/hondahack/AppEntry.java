package cn.talravan.hondahack;

class AppEntry {
    final StartupActivity activity;
    public String label;
    public String packageName;

    public AppEntry(StartupActivity activity2, String label2, String packageName2) {
        this.activity = activity2;
        this.label = label2;
        this.packageName = packageName2;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
