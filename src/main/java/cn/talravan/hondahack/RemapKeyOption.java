package cn.talravan.hondahack;

class RemapKeyOption {
    final RemapKeysActivity activity;
    public String label;
    public String value;

    public RemapKeyOption(RemapKeysActivity activity2, String label2, String value2) {
        this.activity = activity2;
        this.label = label2;
        this.value = value2;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
