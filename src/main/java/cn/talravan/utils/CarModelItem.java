/*
 * Pairs a model code with its display name. toString returns the name, so an ArrayAdapter row
 * shows the name.
 */
package cn.talravan.utils;

class CarModelItem {
    public CarModelItem(String model, String displayName) {
        this.model = model;
        this.displayName = displayName;
    }

    public String model;
    public String displayName;

    @Override
    public String toString() {
        return displayName;
    }
};
