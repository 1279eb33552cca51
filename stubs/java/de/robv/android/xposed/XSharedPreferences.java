/*
 * Stand-in for the Xposed framework's XSharedPreferences (a host, not rebuilt here): reads another
 * package's preferences XML file, read-only. The file is the one that package's own
 * getSharedPreferences(name) writes (on the unit /data/data/<package>/shared_prefs/<name>.xml; under
 * Robolectric, in its data folder).
 */
package de.robv.android.xposed;

import android.content.Context;

import com.android.internal.util.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Unlike Xposed's, this class does not implement SharedPreferences.
 */
public final class XSharedPreferences {
    private final File file;
    private Map<String, ?> map = new HashMap<>();
    private long lastModified;
    private long fileSize;

    public XSharedPreferences(String packageName, String prefFileName) {
        File prefFile;
        try {
            prefFile = AndroidAppHelper.currentApplication()
                    .createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY)
                    .getSharedPreferencesPath(prefFileName);
        } catch (Exception e) {
            prefFile = new File("/data/data/" + packageName + "/shared_prefs/" + prefFileName + ".xml");
        }
        file = prefFile;
        reload();
    }

    /** A missing or unreadable file reads as empty. */
    public synchronized void reload() {
        // Xposed's reload rereads only when hasFileChanged() holds, loading on a background
        // thread; this one always rereads, synchronously.
        lastModified = file.lastModified();
        fileSize = file.length();
        try (InputStream in = new FileInputStream(file)) {
            map = XmlUtils.readMapXml(in);
        } catch (Exception e) {
            map = new HashMap<>();
        }
    }

    public synchronized boolean hasFileChanged() {
        return file.lastModified() != lastModified || file.length() != fileSize;
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        Object v = map.get(key);
        return v != null ? (Boolean) v : defValue;
    }

    public synchronized int getInt(String key, int defValue) {
        Object v = map.get(key);
        return v != null ? (Integer) v : defValue;
    }

    public synchronized String getString(String key, String defValue) {
        Object v = map.get(key);
        return v != null ? (String) v : defValue;
    }

    @SuppressWarnings("unchecked")
    public synchronized Set<String> getStringSet(String key, Set<String> defValues) {
        Object v = map.get(key);
        return v != null ? (Set<String>) v : defValues;
    }
}
