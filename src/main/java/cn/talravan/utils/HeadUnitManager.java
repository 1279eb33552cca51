/*
 * Works out once whether the head unit is Clarion or Mitsubishi from a system file, and serves
 * that answer through a lazily created single instance. CarModelManager uses it to decide which
 * car models are allowed.
 */
package cn.talravan.utils;

import java.io.File;

public final class HeadUnitManager {

    static HeadUnitManager instance;

    HeadUnitType headUnitType;

    HeadUnitManager() {
        // Only Clarion units ship this script
        File headUnitTypeFile = new File("/system/etc/factory_reset.sh");
        // The check runs only when the instance is built, so later changes to the file are not
        // seen. Any unit without the script is treated as Mitsubishi.
        headUnitType = headUnitTypeFile.exists() ? HeadUnitType.CLARION : HeadUnitType.MITSUBISHI;
    }

    public static HeadUnitManager getInstance() {
        if (instance == null) {
            instance = new HeadUnitManager();
        }
        return instance;
    }

    public HeadUnitType getHeadUnitType() {
        return headUnitType;
    }

    /**
     * Returns a boxed Boolean that is never null.
     */
    public Boolean isClarion() {
        return headUnitType == HeadUnitType.CLARION;
    }

    public Boolean isMitsubishi() {
        return headUnitType == HeadUnitType.MITSUBISHI;
    }
}
