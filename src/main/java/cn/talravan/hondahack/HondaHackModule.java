/*
 * Xposed entry point that, for each loaded package, hooks the methods that hookTable lists for
 * that package, and in the cluster process adds the meter as a system overlay. A table row holds
 * the package, class and method name, then the parameter types and finally the hook object.
 * Everything from index 3 on is passed unchanged to findAndHookMethod. The static preference
 * helpers let hooks running in the foreign processes read the app's public preferences file, and
 * reload it when it changes.
 */
package cn.talravan.hondahack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.Set;

import de.robv.android.xposed.AndroidAppHelper;
import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * The Xposed module (assets/xposed_init): hooks the head unit's vehicle-info and cluster services
 * and shows the meter on the cluster.
 */
public class HondaHackModule implements IXposedHookLoadPackage {

	static final String VEHICLE_INFO = "com.mitsubishielectric.ada.appservice.vehicleinfomanager";
	static final String VEHICLE_INFO_SERVICE = VEHICLE_INFO + ".VehicleInfoManagerApService";
	// The process that hosts the cluster, and the meter.
	static final String CLUSTER = "com.mitsubishielectric.ada.appservice.videomanager";
	static final String CLUSTER_SERVICE = CLUSTER + ".VideoManagerApService";

	// Hook targets: package, class, method, parameter types, hook. The tree names no hooked
	// package, class or method, so none of these names is known from it: each method is named
	// after what its hook shows of it, in the head-unit packages the tree does use.
	final Object[][] hookTable = {
		{VEHICLE_INFO, VEHICLE_INFO_SERVICE, "onSbAlarmD", byte.class, new SbAlarmDHook(this)},                // after
		{VEHICLE_INFO, VEHICLE_INFO_SERVICE, "onSbAlarmP", byte.class, new SbAlarmPHook(this)},               // after
		{VEHICLE_INFO, VEHICLE_INFO_SERVICE, "onHbReleaseM", byte.class, new ReleaseBroadcastHook(this)},            // after
		{VEHICLE_INFO, VEHICLE_INFO_SERVICE, "onEngCoolantTemp", int.class, new CoolantTempHook(this)},              // after, raw °C + 40
		{VEHICLE_INFO, VEHICLE_INFO_SERVICE, "onDistanceToEmpty", int.class, new DistanceToEmptyHook(this)},         // after
		{VEHICLE_INFO, VEHICLE_INFO_SERVICE, "onTripADistance", int.class, byte.class, new TripDistanceHook(this)},  // after, 0.1 units; unit 0 km, 1 mi
		{VEHICLE_INFO, VEHICLE_INFO_SERVICE, "getSpeed", new SpeedHook(this)},                                       // after, returns int[] {valid, speed * 100}
		{VEHICLE_INFO, VEHICLE_INFO_SERVICE, "onDestroy", new PhoneInfoReceiverUnregisterHook(this)},                        // after, a Context
		{CLUSTER, CLUSTER_SERVICE, "setDisplayMode", int.class, int.class, new DisplayModeHook(this)},               // before
		{CLUSTER, CLUSTER_SERVICE, "onDisplayStatus", int.class, int.class, new DisplayStatusHook(this)},            // before, (status, id)
		{CLUSTER, CLUSTER_SERVICE, "getNaviDisplayMode", new NavDashboardBeforeHook(this)},                          // before, returns int
		{CLUSTER, CLUSTER_SERVICE, "stopNaviDisplay", new NavDashboardAfterHook(this)},                              // after
		{CLUSTER, CLUSTER_SERVICE, "onDestroy", new NaviReceiverUnregisterHook(this)},                                   // before, a Context
	};

	boolean hooked;
	// Nothing in the tree registers these; the hooks unregister them once if set.
	BroadcastReceiver naviReceiver;
	BroadcastReceiver phoneInfoReceiver;

	/**
	 * One shared reader per hooked process, created lazily under the class lock in getPrefs.
	 */
	static XSharedPreferences prefs;

	@Override
	public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable {
		// Rows match by package alone, so a process gets every row for its package hooked, and a
		// package named in no row is left untouched.
		for (Object[] row : hookTable) {
			if (row[0].equals(lpparam.packageName)) {
				// copyOfRange yields the parameter types followed by the hook, the varargs form
				// findAndHookMethod takes. A row holding only a hook, such as getSpeed, targets
				// the no-argument method. If a class or method cannot be found, the call throws
				// and the remaining rows for this package are not hooked.
				XposedHelpers.findAndHookMethod((String) row[1], lpparam.classLoader, (String) row[2],
						Arrays.copyOfRange(row, 3, row.length));
			}
		}

		if (CLUSTER.equals(lpparam.packageName)) {
			// Posted, so it runs once the process has its Application.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					addMeter();
				}
			});
		}
	}

	/**
	 * MeterView.init is called with true here, while the app's own MeterOverlay passes false.
	 */
	void addMeter() {
		Context context = getContext();
		MeterView.init(context, true);
		MeterView meterView = new MeterView(context);

		// With TYPE_SYSTEM_OVERLAY and the not-focusable and not-touchable flags, the meter draws
		// above everything and passes all touches and keys through to the cluster's own windows.
		// Unlike MeterOverlay, it has no click handling and is never removed.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(meterView, params);
	}

	// The hooked process's Context.
	Context getContext() {
		// Returns the Application of the process the hook runs in, not this app's, so the meter's
		// resources and system services come from the hooked package.
		return AndroidAppHelper.currentApplication();
	}

	static void doNothing(XC_MethodHook.MethodHookParam param) {
	}

	// The app's "public" preferences (MyApplication.syncPreference), read again when the file changed.
	static synchronized XSharedPreferences getPrefs() {
		// hasFileChanged checks the file against the last load, so a change written by the app is
		// seen on the next getter call without restarting the hooked process.
		if (prefs == null) {
			// Reads the preferences file named public of this app's package from inside another
			// process, which works only if that process can read the file.
			prefs = new XSharedPreferences("cn.talravan.hondahack", "public");
		} else if (prefs.hasFileChanged()) {
			prefs.reload();
		}
		return prefs;
	}

	/**
	 * Every getter goes through getPrefs, so any read may trigger a reload, and a missing key
	 * yields the given default.
	 */
	static boolean getBoolPref(String key, boolean defValue) {
		return getPrefs().getBoolean(key, defValue);
	}

	static int getIntPref(String key, int defValue) {
		return getPrefs().getInt(key, defValue);
	}

	static String getStringPref(String key, String defValue) {
		return getPrefs().getString(key, defValue);
	}

	static Set<String> getStringSetPref(String key, Set<String> defValue) {
		return getPrefs().getStringSet(key, defValue);
	}

	/**
	 * The prefix lets this module's lines be told apart in the shared Xposed log.
	 */
	static void log(String s) {
		XposedBridge.log("HondaHack: " + s);
	}

	static void logException(Exception e) {
		XposedBridge.log(e);
	}
}
