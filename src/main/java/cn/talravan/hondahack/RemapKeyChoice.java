package cn.talravan.hondahack;

class RemapKeyChoice {
    final RemapKeysActivity activity;
    public String label;
    public String value;

    public RemapKeyChoice(RemapKeysActivity activity2, String label2, String value2) {
        this.activity = activity2;
        this.label = label2;
        this.value = value2;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
