/*
 * Stand-in for the Xposed framework's XC_LoadPackage (a host, not rebuilt here): only the
 * load-package parameter, filled in by whoever plays the framework (the start or a test).
 */
package de.robv.android.xposed.callbacks;

public abstract class XC_LoadPackage {
    /**
     * Lacks Xposed's processName, appInfo and isFirstApplication fields.
     */
    public static final class LoadPackageParam {
        public String packageName;
        public ClassLoader classLoader;
    }
}
