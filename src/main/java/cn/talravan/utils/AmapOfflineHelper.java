/*
 * Moves the navigation app's offline shared-preferences XML between that app's private
 * shared_prefs folder and this app's files dir with root shell commands, and reads the offline
 * data path out of the local copy. importAmapPrefs brings the file in, and exportAmapPrefs copies
 * the local copy back. Once the copy exists, loadDataPathFromPrefs parses it and stores the path
 * in the static dataPath, which hasOfflineMapConfig later builds on. The other helpers read the
 * installed package's version name and compare it with fixed thresholds or with a version saved in
 * the default preferences.
 */
package cn.talravan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import cn.talravan.hondahack.RootCommandTask;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class AmapOfflineHelper {

    /**
     * The same file name is used on both sides of each copy, so the local copy mirrors the
     * navigation app's own preferences file.
     */
    private static final String PREFS_FILE = "AUTO_OFFLINE_SP.xml";

    /**
     * Static and shared by every caller. It is set only by a successful loadDataPathFromPrefs and
     * keeps its last value when a later load fails.
     */
    public static String dataPath;

    // Copies the navigation app's offline prefs into our files dir as root
    public static void importAmapPrefs(Context context) {
        // The source sits in the other app's private data folder, which is why the copy runs as
        // root commands and not through java.io.
        File src = new File("/data/data/com.autonavi.amapauto/shared_prefs", PREFS_FILE);
        File dst = new File(context.getFilesDir(), PREFS_FILE);
        // Each path is wrapped in double quotes so a space in it stays one shell argument. chmod
        // 666 runs after cp so the root-written copy can be read and rewritten by this app's own
        // user.
        String[] commands = new String[] {
                String.format("cp \"%s\" \"%s\"", src.getAbsolutePath(), dst.getAbsolutePath()),
                String.format("chmod 666 \"%s\"", dst.getAbsolutePath()),
        };
        // The commands run in array order on the thread pool executor, so this method returns
        // before the copy finishes. Any follow-up belongs in the callback, which is given the task
        // itself.
        RootCommandTask task = new RootCommandTask(context, commands);
        task.setShowProgress(true);
        task.setSuccessMessage(null);
        task.setFailureMessage(null);
        task.setCallback(new AmapPathCallback(context, task));
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The boolean result of delete is ignored, so a missing file and a failed delete look the same
     * to the caller.
     */
    public static void deleteOfflineCopy(Context context) {
        new File(context.getFilesDir(), PREFS_FILE).delete();
    }

    /**
     * Returns an empty string when no version has been saved under "amap_version".
     */
    public static String getAmapVersion(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("amap_version", "");
    }

    public static boolean isAmapInstalled(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.autonavi.amapauto", 0);
            // A package that is found but has a null versionName also counts as not installed
            // here.
            return info.versionName != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Decides which config file the installed version uses and reports whether it can be read
     * under dataPath. For example, "2.7.5" compares below "2.8.2" and selects
     * amapauto8/GNaviMap.xml, while "2.8.2" or "3.0" selects amapauto9/GNaviConfig.xml. dataPath
     * must have been loaded first for the path to point at the offline data.
     */
    public static boolean hasOfflineMapConfig(Context context) {
        Version v282 = new Version("2.8.2");
        Version amapVersion = new Version(SystemUtils.getPackageVersionName(context, "com.autonavi.amapauto"));
        String configFile = (amapVersion.compareTo(v282) < 0) ? "amapauto8/GNaviMap.xml" : "amapauto9/GNaviConfig.xml";
        File file = new File(dataPath, configFile);
        return file.canRead();
    }

    public static boolean isAmapVersionMatched(Context context) {
        Version saved = new Version(getAmapVersion(context));
        Version installed = new Version(SystemUtils.getPackageVersionName(context, "com.autonavi.amapauto"));
        // Equality uses Version's canonical form, so a saved "4.0" matches an installed "4.0.0".
        return saved.equals(installed);
    }

    public static boolean isAmapVersion4OrLater(Context context) {
        Version v4 = new Version("4.0.0");
        Version amapVersion = new Version(SystemUtils.getPackageVersionName(context, "com.autonavi.amapauto"));
        // Trailing zero parts are dropped before comparing, so "4.1" is above "4.0.0" and "4" is
        // equal to it.
        return amapVersion.compareTo(v4) >= 0;
    }

    /**
     * Parses the local copy as XML and scans each <string> element for the one whose name
     * attribute is AUTO_OFFLINE_DATA_PATH. Its text becomes dataPath and the method returns true.
     * It returns false when the file is absent, the key is not found, or parsing throws, and in
     * that case the exception is only printed.
     */
    public static boolean loadDataPathFromPrefs(Context context) {
        try {
            File file = new File(context.getFilesDir(), PREFS_FILE);
            if (file.exists()) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(file);
                NodeList nodes = doc.getElementsByTagName("string");
                if (nodes != null) {
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Node node = nodes.item(i);
                        NamedNodeMap attributes = node.getAttributes();
                        if (attributes == null) {
                            continue;
                        }
                        Node nameNode = attributes.getNamedItem("name");
                        // Elements with no name attribute are skipped, so a malformed entry does
                        // not stop the scan.
                        if (nameNode == null || !nameNode.getNodeValue().equals("AUTO_OFFLINE_DATA_PATH")) {
                            continue;
                        }
                        dataPath = node.getTextContent();
                        DebugLog.logMessage("AUTO_OFFLINE_DATA_PATH: " + dataPath);
                        // The first matching entry wins, and any later duplicate is ignored.
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Copies our edited prefs back into the navigation app as root
    public static void exportAmapPrefs(Context context) {
        // The same two-step copy as the import, but in reverse. It shows no progress and uses a
        // different callback.
        File src = new File(context.getFilesDir(), PREFS_FILE);
        File dst = new File("/data/data/com.autonavi.amapauto/shared_prefs", PREFS_FILE);
        String[] commands = new String[] {
                String.format("cp \"%s\" \"%s\"", src.getAbsolutePath(), dst.getAbsolutePath()),
                String.format("chmod 666 \"%s\"", dst.getAbsolutePath()),
        };
        RootCommandTask task = new RootCommandTask(context, commands);
        task.setShowProgress(false);
        task.setSuccessMessage(null);
        task.setFailureMessage(null);
        task.setCallback(new AmapPrefsExportCallback());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
