/*
 * Keeps a cached list of installed apps that have a launch intent, with their labels, and looks up
 * package names by label. loadInstalledApps fills the list once per instance. resetInstance drops
 * the singleton so a new instance starts empty and must be loaded again. The static helpers check
 * whether a package is installed and launch it through the application context.
 */
package cn.talravan.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.talravan.hondahack.MyApplication;

import java.util.ArrayList;
import java.util.List;

public final class InstalledAppIndex {

    private static InstalledAppIndex instance;

    /**
     * Stays empty until loadInstalledApps runs, so findPackageName returns null before that.
     */
    private ArrayList<AppEntry> appList = new ArrayList<>();

    public static InstalledAppIndex getInstance() {
        if (instance == null) {
            instance = new InstalledAppIndex();
        }
        return instance;
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            PackageInfo pi = MyApplication.getContext().getPackageManager()
                    .getPackageInfo(packageName, 0);
            // Any package that resolves counts, including ones without a launcher entry.
            return pi != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(String packageName) {
        Context context = MyApplication.getContext();
        PackageManager pm = context.getPackageManager();
        // Packages without a launch intent are silently skipped.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        // NEW_TASK is needed because the start uses the application context, not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * The first pass removes spaces on both sides and compares without case, so "google maps"
     * matches "GoogleMaps". With exactMatch false, a second pass accepts partial matches.
     */
    public String findPackageName(String label, boolean exactMatch) {
        String trimmed = label.replace(" ", "");
        for (AppEntry entry : appList) {
            String entryTrimmed = entry.label.replace(" ", "");
            if (entryTrimmed.compareToIgnoreCase(trimmed) == 0) {
                return entry.packageName;
            }
        }
        if (exactMatch) {
            return null;
        }
        // Fall back to a partial match in either direction
        for (AppEntry entry : appList) {
            // Only the reverse check strips spaces from the label. For example, "maps" matches the
            // label "Google Maps" by containment, but "googlem" matches neither way.
            String lowerLabel = entry.label.toLowerCase();
            // The partial pass ignores case too. The first entry whose label contains the query,
            // or is contained in it, wins.
            if (lowerLabel.contains(trimmed.toLowerCase())
                    || trimmed.toLowerCase().contains(lowerLabel.replace(" ", ""))) {
                return entry.packageName;
            }
        }
        return null;
    }

    public void loadInstalledApps() {
        // A filled list is never refreshed here. Newly installed apps appear only after
        // resetInstance and a new load.
        if (appList.size() > 0) {
            return;
        }
        MyApplication.getContext();
        PackageManager pm = MyApplication.getContext().getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        if (apps == null) {
            DebugLog.writeLog("getInstalledApplications: null");
            return;
        }
        DebugLog.writeLog("getInstalledApplications: " + apps.size());
        for (int i = 0; i < apps.size(); i++) {
            // Apps with no launch intent are left out, so they can never be found or launched
            // through the index.
            if (pm.getLaunchIntentForPackage(apps.get(i).packageName) == null) continue;
            ApplicationInfo ai = apps.get(i);
            AppEntry entry = new AppEntry(ai.packageName, ai.loadLabel(pm).toString());
            appList.add(entry);
        }
    }

    /**
     * An inner class, so each entry holds a reference to its InstalledAppIndex.
     */
    public class AppEntry {

        String packageName;
        String label;

        AppEntry(String pkg, String lbl) {
            packageName = pkg;
            label = lbl;
        }
    }
}
