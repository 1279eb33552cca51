/*
 * Stand-in for the Xposed framework's IXposedHookLoadPackage (a host, not rebuilt here): the
 * module's entry, called for each package the framework loads.
 */
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * Unlike Xposed's interface, this one does not extend IXposedMod.
 */
public interface IXposedHookLoadPackage {
    void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable;
}
