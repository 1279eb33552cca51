/*
 * Draws a custom instrument-cluster meter view, inflating a layout chosen by car model from the
 * app's own package, then keeping it current from broadcasts and a half-second polling task.
 * Static init() must run first, because it stores the context, preferences, resources and settings
 * that every other member reads. Navigation, lane, compass and GPS broadcasts change views as soon
 * as they arrive. Speed and vehicle data broadcasts are only written into named SharedFileLock
 * slots, and MeterUpdater reads those slots back and formats them. Starting and stopping
 * navigation switches between a full and a compact arrangement, with compass and vehicle data
 * moved onto anchor views by alignView.
 */
package cn.talravan.hondahack;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import cn.talravan.utils.DebugLog;
import cn.talravan.utils.SystemUtils;

public class MeterView extends AbsoluteLayout {
	
	/**
	 * Maps lane icon codes from the "icons" extra of UPDATE_DRIVE_WAY to drawable names; it is
	 * filled once in the static block below and read through loadIconDrawable.
	 */
	static final SparseArray<String> iconNames = new SparseArray<String>();
	
	/**
	 * Resource ids for the eight compass points, clockwise from north, one per 45-degree sector;
	 * directionName relies on this order.
	 */
	static final int[] directionNameIds = new int[] {
		R.string.direction_N,
		R.string.direction_NE,
		R.string.direction_E,
		R.string.direction_SE,
		R.string.direction_S,
		R.string.direction_SW,
		R.string.direction_W,
		R.string.direction_NW
	};
	/**
	 * Localized texts for directionNameIds at the same indices, filled by init(); entries stay
	 * null until init succeeds.
	 */
	static String[] directionNames = new String[directionNameIds.length];
	
	/**
	 * Set once createLayout has bound every view; the next onLayout clears it and posts a single
	 * MeterRelayoutTask, and startCast and stopCast call updateLayout only after it has been
	 * cleared.
	 */
	boolean layoutReady;
	
	/**
	 * Polling task live while attached; onDetachedFromWindow nulls it, which is also what stops
	 * MeterUpdater from reposting itself.
	 */
	MeterUpdater meterUpdater;
	MeterReceiver meterReceiver;
	/**
	 * Created on the constructing thread; the polling task and the relayout task both run through
	 * it.
	 */
	Handler handler = new Handler();
	
	/**
	 * Last bearing applied by updateCompass, in degrees after its modulo 360 step.
	 */
	float bearing = 0f;
	
	ViewGroup screenCastLayout;
	ImageView screenCastView;
	
	ViewGroup naviLayout;
	ImageView background;
	
	ViewGroup speedFullLayout;
	ViewGroup speedCompactLayout;
	TextView speedFullView;
	TextView speedCompactView;
	
	ImageView speedWarningFrame;
	TextView segDistView;
	ImageView turnIconView;
	TextView nextRoadView;
	TextView routeRemainView;
	TextView curRoadView;
	LinearLayout driveWayLayout;
	
	/**
	 * One slot per lane position; lane methods cap the lane count at this length (six) and hide
	 * the unused slots.
	 */
	ImageView[] laneIcons = new ImageView[6];
	TextView cameraDistView;
	ImageView cameraIconView;
	ImageView limitedSpeedIcon;
	TextView limitedSpeedView;
	
	FrameLayout compassLayout;
	ImageView compassDial;
	ImageView compassHandle;
	TextView compassDirectionView;
	FrameLayout compassAnchor1;
	FrameLayout compassAnchor2;
	FrameLayout compassAnchor3;
	
	LinearLayout vehicleDataLayout;
	FrameLayout vehicleDataAnchor1;
	FrameLayout vehicleDataAnchor2;
	TextView tripADistanceView;
	TextView currentDistanceView;
	TextView distanceToEmptyView;
	TextView avgFuelEffAView;
	TextView avgFuelEffView;
	TextView coolantTempView;
	
	/**
	 * Unit index from the TRIP_A_UNIT slot, -1 until MeterUpdater reads a non-negative value; the
	 * same index also picks the temperature unit.
	 */
	int distanceUnitIndex = -1;
	String distanceUnit;
	String avgFuelUnit;
	String coolantUnit;
	
	/**
	 * Speed last read from the SET_SPEED slot; a speedLimit of 0 means no known limit, which turns
	 * off the red warning.
	 */
	int currentSpeed = 0;
	int speedLimit = 0;
	/**
	 * elapsedRealtime of the last speeding voice broadcast, used to keep 30 seconds between them.
	 */
	long lastVoiceTime = 0;
	
	/**
	 * True until the first road information update outside navigation sends the start voice;
	 * stopNavi sets it back.
	 */
	boolean roadInfoStarted = true;
	private String currentRoadName = null;
	
	/**
	 * Camera distance from the previous navigation update, -1 for none; a rise in distance re-arms
	 * all three camera voice bands.
	 */
	int lastCameraDist = -1;
	/**
	 * Each flag lets the camera voice play once within its band: 500 to 599, 100 to 199 or 50 to
	 * 99 metres.
	 */
	boolean voicePending500 = true;
	boolean voicePending100 = true;
	boolean voicePending50 = true;
	/**
	 * Indexed by the toll gate value from SHOW_DRIVE_WAY; index 0 and the value 255 both leave the
	 * slot without an icon.
	 */
	public final static String[] feeIcons = new String[] {
		null,
		"global_image_fee",
		"global_image_etc",
		"global_image_etc_fee_more"
	};
	/**
	 * Indexed by front lane param in getRoadLineIcon during navigation; the null entries at 15 and
	 * 22 leave the lane without an image.
	 */
	public final static String[] landfrontIcons = new String[] {
		"global_image_landfront_0",
		"global_image_landfront_1",
		"global_image_landback_2",
		"global_image_landfront_3",
		"global_image_landback_4",
		"global_image_landfront_5",
		"global_image_landback_6",
		"global_image_landback_7",
		"global_image_landfront_8",
		"global_image_landback_9",
		"global_image_landback_a",
		"global_image_landback_b",
		"global_image_landback_c",
		"global_image_landfront_d",
		"global_image_landback_e",
		null,
		"global_image_landback_10",
		"global_image_landback_11",
		"global_image_landback_12",
		"global_image_landback_13",
		"global_image_landback_14",
		"global_image_landfront_15",
		null,
		"global_image_landfront_17"
	};
	/**
	 * Indexed by lane icon code; used during navigation when the front param is 0xff or out of
	 * range, and as getIconName's fallback.
	 */
	public final static String[] landbackIcons = new String[] {
		"global_image_landback_0",
		"global_image_landback_1",
		"global_image_landback_2",
		"global_image_landback_3",
		"global_image_landback_4",
		"global_image_landback_5",
		"global_image_landback_6",
		"global_image_landback_7",
		"global_image_landback_8",
		"global_image_landback_9",
		"global_image_landback_a",
		"global_image_landback_b",
		"global_image_landback_c",
		"global_image_landback_d",
		"global_image_landback_e",
		null,
		"global_image_landback_10",
		"global_image_landback_11",
		"global_image_landback_12",
		"global_image_landback_13",
		"global_image_landback_14",
		"global_image_landback_15",
		null,
		"global_image_landback_17"
	};
	/**
	 * Indexed by lane icon code when no navigation is running.
	 */
	public final static String[] autoLandbackIcons = new String[] {
		"global_image_auto_landback_0",
		"global_image_auto_landback_1",
		"global_image_auto_landback_2",
		"global_image_auto_landback_3",
		"global_image_auto_landback_4",
		"global_image_auto_landback_5",
		"global_image_auto_landback_6",
		"global_image_auto_landback_7",
		"global_image_auto_landback_8",
		"global_image_auto_landback_9",
		"global_image_auto_landback_a",
		"global_image_auto_landback_b",
		"global_image_auto_landback_c",
		"global_image_auto_landback_d",
		"global_image_auto_landback_e",
		null,
		"global_image_auto_landback_10",
		"global_image_auto_landback_11",
		"global_image_auto_landback_12",
		"global_image_auto_landback_13",
		"global_image_auto_landback_14",
		"global_image_auto_landback_15",
		null,
		"global_image_auto_landback_17"
	};
	
	/**
	 * Indexed by the cameraType extra; updateNaviInfo treats any type outside 0 to 6 as no camera.
	 */
	final String[] cameraIconNames = new String[] {
		"widget_drawable_auto_ic_edog_camera_loading",
		"widget_drawable_auto_ic_edog_camera_loading",
		"widget_drawable_auto_ic_edog_traffic_loading",
		"widget_drawable_auto_ic_edog_camera_loading",
		"widget_drawable_auto_ic_edog_bus_loading",
		"widget_drawable_auto_ic_edog_emergency_line_loading",
		"widget_drawable_auto_ic_edog_bicycle_lane_loading"
	};
	
	static {
		// SparseArray.append falls back to a keyed put when the key is not above the last one, so
		// a later append replaces an earlier name at the same key: key 16 ends as
		// "global_image_landfront_1" and key 36 as "global_image_landfront_70".
		iconNames.append( 0, "global_image_landback_0");
		iconNames.append( 1, "global_image_landback_1");
		iconNames.append( 2, "global_image_landback_2");
		iconNames.append( 3, "global_image_landback_3");
		iconNames.append( 4, "global_image_landback_4");
		iconNames.append( 5, "global_image_landback_5");
		iconNames.append( 6, "global_image_landback_6");
		iconNames.append( 7, "global_image_landback_7");
		iconNames.append( 8, "global_image_landback_8");
		iconNames.append( 9, "global_image_landback_9");
		iconNames.append(10, "global_image_landback_a");
		iconNames.append(11, "global_image_landback_b");
		iconNames.append(12, "global_image_landback_c");
		iconNames.append(13, "global_image_landback_d");
		iconNames.append(14, "global_image_landback_e");
		iconNames.append(16, "global_image_landback_10");
		iconNames.append(17, "global_image_landback_11");
		iconNames.append(18, "global_image_landback_12");
		iconNames.append(19, "global_image_landback_13");
		iconNames.append(20, "global_image_landback_14");
		iconNames.append(21, "global_image_landback_15");
		iconNames.append(23, "global_image_landback_17");
		
		// These landfront names overwrite the landback names set above for keys 16, 18, 20 and 23.
		iconNames.append(15, "global_image_landfront_0");
		iconNames.append(16, "global_image_landfront_1");
		iconNames.append(18, "global_image_landfront_3");
		iconNames.append(20, "global_image_landfront_5");
		iconNames.append(23, "global_image_landfront_8");
		iconNames.append(28, "global_image_landfront_d");
		iconNames.append(36, "global_image_landfront_15");
		iconNames.append(38, "global_image_landfront_17");
		
		iconNames.append(30, "global_image_landfront_20");
		iconNames.append(31, "global_image_landfront_21");

		iconNames.append(32, "global_image_landfront_40");
		iconNames.append(33, "global_image_landfront_43");
		
		iconNames.append(34, "global_image_landfront_61");
		iconNames.append(35, "global_image_landfront_63");
		
		iconNames.append(36, "global_image_landfront_70");
		iconNames.append(37, "global_image_landfront_71");
		iconNames.append(38, "global_image_landfront_73");
		
		iconNames.append(39, "global_image_landfront_90");
		iconNames.append(40, "global_image_landfront_95");

		iconNames.append(41, "global_image_landfront_a0");
		iconNames.append(42, "global_image_landfront_a8");

		iconNames.append(43, "global_image_landfront_b1");
		iconNames.append(44, "global_image_landfront_b5");

		iconNames.append(45, "global_image_landfront_c3");
		iconNames.append(46, "global_image_landfront_c8");
		
		iconNames.append(47, "global_image_landfront_e1");
		iconNames.append(48, "global_image_landfront_e5");

		iconNames.append(49, "global_image_landfront_100");
		iconNames.append(50, "global_image_landfront_101");
		iconNames.append(51, "global_image_landfront_105");

		iconNames.append(52, "global_image_landfront_113");
		iconNames.append(53, "global_image_landfront_115");
		
		iconNames.append(54, "global_image_landfront_121");
		iconNames.append(55, "global_image_landfront_123");
		iconNames.append(56, "global_image_landfront_125");

		iconNames.append(57, "global_image_landfront_130");
		iconNames.append(58, "global_image_landfront_133");
		iconNames.append(59, "global_image_landfront_135");

		iconNames.append(60, "global_image_landfront_141");
		
		iconNames.append(61, "global_image_landfront_148");
	}
	
	/**
	 * Settings come from HondaHackModule when useSharedSettings is set, otherwise from the default
	 * preferences loaded in init(); the three helpers below follow the same rule.
	 */
	static int getIntSetting(Context context, String key, int defaultValue) {
		if (useSharedSettings) {
			return HondaHackModule.getIntPref(key, defaultValue);
		} else {
			return prefs.getInt(key, defaultValue);
		}
	}
	
	static boolean getBooleanSetting(Context context, String key, boolean defaultValue) {
		if (useSharedSettings) {
			return HondaHackModule.getBoolPref(key, defaultValue);
		} else {
			return prefs.getBoolean(key, defaultValue);
		}
	}
	
	static String getStringSetting(Context context, String key, String defaultValue) {
		if (useSharedSettings) {
			return HondaHackModule.getStringPref(key, defaultValue);
		} else {
			return prefs.getString(key, defaultValue);
		}
	}
	
	static Set<String> getStringSetSetting(Context context, String key, Set<String> defaultValue) {
		if (useSharedSettings) {
			return HondaHackModule.getStringSetPref(key, defaultValue);
		} else {
			return prefs.getStringSet(key, defaultValue);
		}
	}
	
	/**
	 * A null message is logged as "null". A missing context is reported to Logcat, but logging
	 * still goes on, through HondaHackModule in shared-settings mode or DebugLog otherwise.
	 */
	static void log(String s) {
		if (s == null) s = "null";
		
		if (context == null) {
			Log.e("MeterView", "log(): content == null.");
		}
		
		if (useSharedSettings) {
			HondaHackModule.log(s);
		} else {
			DebugLog.writeLog(s);
		}
	}

	/**
	 * Guards init() so its body runs once; loadSettings also sets it.
	 */
	static boolean initialized = false;
	/**
	 * Chooses the settings source for every get*Setting helper and the log sink; set by init().
	 */
	static boolean useSharedSettings = true;
	/**
	 * Application context stored by init(); the receiver is registered on it and broadcasts are
	 * sent from it, not from the view's own context.
	 */
	static Context context;
	static SharedPreferences prefs;
	static Resources resources;
	/**
	 * Set as a side effect of getMeterLayout when the layout is created; NONE means no views are
	 * bound.
	 */
	static MeterType meterType = MeterType.NONE;
	/**
	 * When false, MeterReceiver ignores every action except METER_SETTINGS_CHANGED.
	 */
	static boolean customMeterEnabled = true;
	/* Meter Padding Start */
	static boolean meterPaddingEnabled = false;
	/**
	 * Negative values keep the layout's own padding on that side in updateLayout.
	 */
	static int meterPaddingLeft = 0;
	static int meterPaddingRight = 0;
	static int meterPaddingTop = 0;
	static int meterPaddingBottom = 0;
	/* Meter Padding End */
	static boolean roadInfoEnabled = false;
	static boolean roadInfoVoiceEnabled = false;
	/* Compass Start */
	static boolean compassEnabled = true;
	static boolean trackUpMode = false;
	/* Compass End */
	static boolean naviStarted = false;
	/* Vehicle Data Start */
	static boolean tripADistanceShown = false;
	static boolean currentDistanceShown = true;
	static boolean distanceToEmptyShown = true;
	static boolean avgFuelEffAShown = false;
	static boolean avgFuelEffShown = true;
	static boolean coolantTempShown = false;
	/* Vehicle Data End */
	/* Screen Cast Start */
	static boolean screenCastEnabled = false;
	/**
	 * Parsed from a string preference in loadSettings.
	 */
	static int screenCastQuality = 8;
	/* Screen Cast End */
	static int tripStartOdometer = -1;
	static int tripDistance = 0;
	
	/**
	 * Must run before any MeterView is built, because createLayout and loadSettings read the
	 * static context, preferences and resources set here. An exception before loadSettings is
	 * logged and leaves initialized false, so a later call tries again.
	 */
	public static void init(final Context context, final boolean useSharedSettings) {
		if (!initialized) {
			try {
				MeterView.context = context;
				MeterView.useSharedSettings = useSharedSettings;
				prefs = PreferenceManager.getDefaultSharedPreferences(context);
				resources = context.getPackageManager()
							.getResourcesForApplication("cn.talravan.hondahack");
				
				for (int i = 0; i < directionNames.length; ++i) {
					directionNames[i] = resources.getString(directionNameIds[i]);
				}
				
				loadSettings();
				initialized = true;
			} catch (Exception ex) {
				log(ex.toString());
			}
		}
	}
	
	/**
	 * Volatile, so a change written on one thread is seen by others; setScreenCastBitmap starts
	 * casting when it is false.
	 */
	volatile boolean casting = false;
	
	/**
	 * Building the layout needs init() to have run; a failure is logged and leaves the view with
	 * its fields unbound.
	 */
	public MeterView(Context context) {
		super(context);
		
		try {
			createLayout();
		} catch (Exception ex) {
			log(ex.toString());
		}
	}
	
	/**
	 * Dispatches the app's broadcasts by action. Navigation, lane, GPS and bearing actions change
	 * views at once. Speed and vehicle data actions only write their value into a SharedFileLock
	 * slot of the same name, which MeterUpdater reads on its next tick. Most navigation actions
	 * are dropped while screen cast is enabled, since updateLayout then hides the navigation
	 * layer.
	 */
	class MeterReceiver extends BroadcastReceiver {
		@SuppressLint("DefaultLocale")
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			if (action == null) return;
			
			// Settings changes always pass, so turning the custom meter back on takes effect
			// without reattaching the view.
			if (!customMeterEnabled && !action.equals("cn.talravan.hondahack.METER_SETTINGS_CHANGED")) return;
			
			if (action.equals("cn.talravan.hondahack.METER_SETTINGS_CHANGED")) {
				// Settings are reloaded before updateLayout so visibility and anchors use the new
				// values.
				loadSettings();
				
				updateLayout();
			} else if (action.equals("cn.talravan.hondahack.START_CAST")) {
				startCast();
			} else if (action.equals("cn.talravan.hondahack.STOP_CAST")) {
				stopCast();
			} else if (action.equals("cn.talravan.hondahack.UPDATE_SCREEN_SHOT")) {
			} else if (action.equals("cn.talravan.hondahack.AMAPAUTO_CREATE")) {
				// Creation and destruction of the navigation app both end the navigation state,
				// but only when road information is enabled.
				if (!roadInfoEnabled) return;
				
				stopNavi();
			} else if (action.equals("cn.talravan.hondahack.AMAPAUTO_DESTROY")) {
				if (!roadInfoEnabled) return;
				
				stopNavi();
			} else if (action.equals("cn.talravan.hondahack.START_NAVI")) {
				startNavi();
			} else if (action.equals("cn.talravan.hondahack.STOP_NAVI")) {
				stopNavi();
			} else if (action.equals("cn.talravan.hondahack.UPDATE_NAVI_AMAP")) {
				if (screenCastEnabled) return;
				
				updateNaviInfo(intent);
			} else if (action.equals("cn.talravan.hondahack.UPDATE_NAVI_WAZE")) {
				if (screenCastEnabled) return;
				
				updateNaviWaze(intent);
			} else if (action.equals("cn.talravan.hondahack.UPDATE_DRIVE_WAY")) {
				if (screenCastEnabled) return;
				
				updateDriveWay(intent);
			} else if (action.equals("cn.talravan.hondahack.SHOW_DRIVE_WAY")) {
				if (screenCastEnabled) return;
				
				showDriveWay(intent);
			} else if (action.equals("cn.talravan.hondahack.HIDE_DRIVE_WAY")) {
				if (screenCastEnabled) return;
				
				hideDriveWay();
			} else if (action.equals("cn.talravan.hondahack.GPS_STATUS")) {
				boolean gpsAvailable = intent.getBooleanExtra("available", false);
				
				// save=true stores the status under "gps_status_available", which updateLayout
				// reads back.
				setGpsAvailable(gpsAvailable, true);
			} else if (action.equals("cn.talravan.hondahack.UPDATE_BEARING")) {
				if (screenCastEnabled) return;
				
				float newBearing = intent.getFloatExtra("bearing", 0f);
				
				// save=true persists the bearing so updateLayout can restore the compass later.
				updateCompass(newBearing, false, true);
			} else if (action.equals("cn.talravan.hondahack.SET_SPEED")) {
				if (screenCastEnabled) return;
				
				int speed = intent.getIntExtra("speed", 0);
				// Each write uses a new lock that is released at once, so no slot is held between
				// broadcasts.
				SharedFileLock speedLock = new SharedFileLock("SET_SPEED");
				speedLock.writeInt(speed);
				speedLock.release();
			} else if (action.equals("cn.talravan.hondahack.TRIP_A_DISTANCE")) {
				// Missing extras write -1 and unit 0; MeterUpdater skips negative distance
				// readings.
				int distance = intent.getIntExtra("distance", -1);
				int distanceUnitIndex = intent.getIntExtra("unit", 0);
				SharedFileLock distanceLock = new SharedFileLock("TRIP_A_DISTANCE");
				distanceLock.writeInt(distance);
				distanceLock.release();
				SharedFileLock unitLock = new SharedFileLock("TRIP_A_UNIT");
				unitLock.writeInt(distanceUnitIndex);
				unitLock.release();
			} else if (action.equals("cn.talravan.hondahack.DISTANCE_TO_EMPTY")) {
				int distance = intent.getIntExtra("distance", -1);
				SharedFileLock distanceLock = new SharedFileLock("DISTANCE_TO_EMPTY");
				distanceLock.writeInt(distance);
				distanceLock.release();
			} else if (action.equals("cn.talravan.hondahack.AVG_FUEL_EFF_A")) {
				int fuel = intent.getIntExtra("fuel", -1);
				int unit = intent.getIntExtra("unit", -1);
				SharedFileLock fuelLock = new SharedFileLock("AVG_FUEL_EFF_A");
				fuelLock.writeInt(fuel);
				fuelLock.release();
				SharedFileLock unitLock = new SharedFileLock("AVG_FUEL_EFF_A_UNIT");
				unitLock.writeInt(unit);
				unitLock.release();
			} else if (action.equals("cn.talravan.hondahack.AVG_FUEL_EFF")) {
				int fuel = intent.getIntExtra("fuel", -1);
				SharedFileLock fuelLock = new SharedFileLock("AVG_FUEL_EFF");
				fuelLock.writeInt(fuel);
				fuelLock.release();
			} else if (action.equals("cn.talravan.hondahack.AVG_FUEL_EFF_UNIT")) {
				int unit = intent.getIntExtra("unit", -1);
				SharedFileLock unitLock = new SharedFileLock("AVG_FUEL_EFF_UNIT");
				unitLock.writeInt(unit);
				unitLock.release();
			} else if (action.equals("cn.talravan.hondahack.ENG_COOLANT_TEMP")) {
				// Integer.MIN_VALUE marks a missing temperature; it is written as it is and
				// skipped by the reader.
				int temperature = intent.getIntExtra("temp", Integer.MIN_VALUE);
				SharedFileLock temperatureLock = new SharedFileLock("ENG_COOLANT_TEMP");
				temperatureLock.writeInt(temperature);
				temperatureLock.release();
			}
		}
	}
	
	/**
	 * Starts polling and registers for every action MeterReceiver handles; both must be undone in
	 * onDetachedFromWindow.
	 */
	@Override
	protected void onAttachedToWindow() {
		log("onAttachedToWindow");
		
		super.onAttachedToWindow();
		
		// A new updater per attach; its first run happens on the handler's next turn, not inside
		// this call.
		meterUpdater = new MeterUpdater();
		handler.post(meterUpdater);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.talravan.hondahack.METER_SETTINGS_CHANGED");
		filter.addAction("cn.talravan.hondahack.UPDATE_SCREEN_SHOT");
		filter.addAction("cn.talravan.hondahack.START_CAST");
		filter.addAction("cn.talravan.hondahack.STOP_CAST");
		filter.addAction("cn.talravan.hondahack.AMAPAUTO_CREATE");
		filter.addAction("cn.talravan.hondahack.AMAPAUTO_DESTROY");
		filter.addAction("cn.talravan.hondahack.START_NAVI");
		filter.addAction("cn.talravan.hondahack.STOP_NAVI");
		filter.addAction("cn.talravan.hondahack.UPDATE_NAVI_AMAP");
		filter.addAction("cn.talravan.hondahack.UPDATE_NAVI_WAZE");
		filter.addAction("cn.talravan.hondahack.UPDATE_DRIVE_WAY");
		filter.addAction("cn.talravan.hondahack.SHOW_DRIVE_WAY");
		filter.addAction("cn.talravan.hondahack.HIDE_DRIVE_WAY");
		filter.addAction("cn.talravan.hondahack.GPS_STATUS");
		filter.addAction("cn.talravan.hondahack.UPDATE_BEARING");
		filter.addAction("cn.talravan.hondahack.SET_SPEED");
		filter.addAction("cn.talravan.hondahack.TRIP_A_DISTANCE");
		filter.addAction("cn.talravan.hondahack.DISTANCE_TO_EMPTY");
		filter.addAction("cn.talravan.hondahack.AVG_FUEL_EFF_A");
		filter.addAction("cn.talravan.hondahack.AVG_FUEL_EFF");
		filter.addAction("cn.talravan.hondahack.AVG_FUEL_EFF_UNIT");
		filter.addAction("cn.talravan.hondahack.ENG_COOLANT_TEMP");
		meterReceiver = new MeterReceiver();
		// Registered on the static context from init(), so unregistering must use that same
		// context.
		context.registerReceiver(meterReceiver, filter);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		log("onDetachedFromWindow");
		
		super.onDetachedFromWindow();
		
		// Both steps matter: removeCallbacks drops a queued run, and a run already under way
		// checks the nulled field before reposting.
		handler.removeCallbacks(meterUpdater);
		meterUpdater = null;
		
		context.unregisterReceiver(meterReceiver);
		meterReceiver = null;
	}
	
	/**
	 * The first layout pass after createLayout posts one MeterRelayoutTask; clearing the flag
	 * first keeps later passes from posting again.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		if (layoutReady) {
			layoutReady = false;
			
			handler.post(new MeterRelayoutTask(this));
		}
	}
	
	/**
	 * getMeterLayout picks the layout name and sets meterType. The layout is inflated into this
	 * view before the NONE check, so "meter_none" is added but no fields are bound. Every lookup
	 * assumes the layout defines these ids; an exception is logged and leaves layoutReady false.
	 */
	public void createLayout() {
		log("createLayout");
		
		try {
			String layoutId = getMeterLayout();
			View view = inflateLayout(layoutId);
			if (view == null) return;
			
			if (meterType == MeterType.NONE) return;
			
			screenCastLayout = (ViewGroup) view.findViewById(R.id.screen_cast_layout);
			screenCastView = (ImageView) view.findViewById(R.id.screen_cast);
			
			naviLayout = (ViewGroup) view.findViewById(R.id.navi_layout);
			background = (ImageView) view.findViewById(R.id.background);
			
			speedFullLayout = (ViewGroup) view.findViewById(R.id.speed_full_layout);
			speedCompactLayout = (ViewGroup) view.findViewById(R.id.speed_compact_layout);
			speedFullView = (TextView) view.findViewById(R.id.speed_full);
			speedCompactView = (TextView) view.findViewById(R.id.speed_compact);
			
			speedWarningFrame = (ImageView) view.findViewById(R.id.speed_warning_frame);
			segDistView = (TextView) view.findViewById(R.id.seg_dist);
			turnIconView = (ImageView) view.findViewById(R.id.turn_icon);
			nextRoadView = (TextView) view.findViewById(R.id.next_road);
			routeRemainView = (TextView) view.findViewById(R.id.route_remain);
			curRoadView = (TextView) view.findViewById(R.id.cur_road);
			driveWayLayout = (LinearLayout) view.findViewById(R.id.drive_way_layout);
			cameraDistView = (TextView) view.findViewById(R.id.camera_dist);
			cameraIconView = (ImageView) view.findViewById(R.id.camera);
			limitedSpeedIcon = (ImageView) view.findViewById(R.id.limited_speed);
			limitedSpeedView = (TextView) view.findViewById(R.id.limited_speed_text);
			
			compassLayout = (FrameLayout) view.findViewById(R.id.compass_layout);
			compassDial = (ImageView) view.findViewById(R.id.compass_dial);
			compassHandle = (ImageView) view.findViewById(R.id.compass_handle);
			compassDirectionView = (TextView) view.findViewById(R.id.compass_direction);
			compassAnchor1 = (FrameLayout) view.findViewById(R.id.compass_anchor1);
			compassAnchor2 = (FrameLayout) view.findViewById(R.id.compass_anchor2);
			compassAnchor3 = (FrameLayout) view.findViewById(R.id.compass_anchor3);
			
			// Lane icons are looked up inside driveWayLayout, so they must be its descendants.
			laneIcons[0] = (ImageView) driveWayLayout.findViewById(R.id.icon1);
			laneIcons[1] = (ImageView) driveWayLayout.findViewById(R.id.icon2);
			laneIcons[2] = (ImageView) driveWayLayout.findViewById(R.id.icon3);
			laneIcons[3] = (ImageView) driveWayLayout.findViewById(R.id.icon4);
			laneIcons[4] = (ImageView) driveWayLayout.findViewById(R.id.icon5);
			laneIcons[5] = (ImageView) driveWayLayout.findViewById(R.id.icon6);
			
			vehicleDataLayout = (LinearLayout) view.findViewById(R.id.vehicle_data_layout);
			vehicleDataAnchor1 = (FrameLayout) view.findViewById(R.id.vehicle_data_anchor1);
			vehicleDataAnchor2 = (FrameLayout) view.findViewById(R.id.vehicle_data_anchor2);
			tripADistanceView = (TextView) view.findViewById(R.id.trip_a_distance);
			currentDistanceView = (TextView) view.findViewById(R.id.current_distance);
			distanceToEmptyView = (TextView) view.findViewById(R.id.distance_to_empty);
			avgFuelEffAView = (TextView) view.findViewById(R.id.average_fuel_efficiency_a);
			avgFuelEffView = (TextView) view.findViewById(R.id.average_fuel_efficiency);
			coolantTempView = (TextView) view.findViewById(R.id.coolant_temp);
			
			// Set only after every lookup above has succeeded.
			layoutReady = true;
		} catch (Exception ex) {
			log(ex.toString());
		}
	}
	
	/**
	 * Bounds in the parent's coordinates: getX and getY include any translation, while width and
	 * height are the laid-out size and ignore scale.
	 */
	void measureView(View view, Rect rect) {
		ViewGroup parent = (ViewGroup) view.getParent();
		
		int l = (int) view.getX();
		int t = (int) view.getY();
		int r = l + view.getWidth();
		int b = t + view.getHeight();
		rect.set(l, t, r, b);
	}
	
	/**
	 * Moves v onto the template's top-left corner and scales it uniformly so the widths match: a
	 * 200 px view on a 150 px template gets scale 0.75 on both axes, so the template height is not
	 * matched. Pivot 0,0 keeps the top-left corner where setX and setY put it. Because measureView
	 * ignores scale, a repeated call gives the same scale instead of compounding it.
	 */
	void alignView(final View v, final View template) {
		final Rect viewRect = new Rect();
		measureView(v, viewRect);
		
		final Rect templateRect = new Rect();
		measureView(template, templateRect);
		
		if (viewRect.equals(templateRect)) {
			return;
		}
		
		final float scale = (float) templateRect.width() / viewRect.width();
		
		v.setPivotX(0);
		v.setPivotY(0);
		v.setX(template.getX());
		v.setY(template.getY());
		
		v.setScaleX(scale);
		v.setScaleY(scale);
	}
	
	/**
	 * Adding 22.5 centres each 45-degree sector on its point: 100 gives 122.5 / 45 = 2.72, index
	 * 2, east; 350 gives 372.5 / 45 = 8.27, index 8 % 8 = 0, north. Callers pass degrees from 0 to
	 * 360.
	 */
	String directionName(float degrees) {
		return directionNames[(int) ((degrees + 22.5f) / 45f) % 8];
	}
	
	/**
	 * In track-up mode the dial turns so the heading points up and the handle stays at 0;
	 * otherwise the dial stays north-up and the handle turns to the bearing. When not moving and
	 * not navigating it skips unless forced, so a parked car keeps its last heading.
	 */
	void updateCompass(float newBearing, boolean forceUpdate, boolean save) {
		if (!compassEnabled) return;
		
		// Java's % keeps the sign, so a negative bearing stays negative here; the track-up label
		// adds 360 first.
		newBearing = newBearing % 360f;
		
		if (meterType == MeterType.NONE) return;
		
		if (currentSpeed == 0 && !naviStarted && !forceUpdate) {
			return;
		}
		
		if (trackUpMode) {
			compassDirectionView.setText(directionName((newBearing + 360f) % 360f));
			
			// Cancelling first leaves the dial at its current animated angle, so diff is measured
			// from where it is drawn now.
			compassDial.animate().cancel();
			
			// Shortest turn towards 360 - bearing. Dial at 350 and bearing 20 give target 340:
			// (340 - 350 + 360) % 360 = 350, which is above 180, so it becomes -10, a 10-degree
			// turn back.
			float diff = ((360f - newBearing) - compassDial.getRotation() + 360f) % 360f;
			if (diff > 180f) {
				diff = diff - 360f;
			}
			
			compassDial.animate().rotationBy(diff)
			.setDuration(400);
			
			compassHandle.setRotation(0f);
		} else {
			compassDirectionView.setText(resources.getString(R.string.direction_N));
			
			compassHandle.animate().cancel();
			
			// Handle at 350 and bearing 10: (10 - 350 + 360) % 360 = 20, so the handle turns 20
			// degrees forward through north.
			float diff = (newBearing - compassHandle.getRotation() + 360f) % 360f;
			if (diff > 180f) {
				diff = diff - 360f;
			}
			
			compassHandle.animate().rotationBy(diff)
			.setDuration(400);
			
			compassDial.setRotation(0f);
		}
		
		bearing = newBearing;
		
		// Only UPDATE_BEARING saves; navigation data and restores from updateLayout pass false.
		if (save) {
			prefs.edit()
			.putFloat("bearing", bearing)
			.apply();
		}
	}
	
	/**
	 * The flag is set before updateLayout so the layout switches to the navigation arrangement.
	 */
	private void startNavi() {
		log("startNavi");
		
		naviStarted = true;
		
		updateLayout();
	}
	
	/**
	 * Per-trip road and camera state is reset on every call, but the layout is rebuilt only if
	 * navigation was running.
	 */
	private void stopNavi() {
		log("stopNavi");
		
		boolean updated = naviStarted;
		
		naviStarted = false;
		speedLimit = 0;
		roadInfoStarted = true;
		currentRoadName = null;
		lastCameraDist = -1;
		voicePending500 = true;
		voicePending100 = true;
		voicePending50 = true;
		hideDriveWay();
		
		if (updated) {
			updateLayout();
		}
	}
	
	/**
	 * Writes the speed into the full view outside navigation and into the compact view during it,
	 * each only when visible; exceeding a known limit paints it red. Outside navigation, with road
	 * information voice on, speeding also broadcasts a voice request at most once per 30000 ms of
	 * elapsedRealtime.
	 */
	private void refreshSpeedView() {
		try {
			boolean warning = speedLimit > 0 && currentSpeed > speedLimit;
			String speed = Integer.toString(currentSpeed);
			int color = warning ? Color.RED : Color.WHITE;
			
			if (!naviStarted) {
				if (speedFullView.getVisibility() == View.VISIBLE) {
					speedFullView.setTextColor(color);
					speedFullView.setText(speed);
				}
			} else {
				if (speedCompactView.getVisibility() == View.VISIBLE) {
					speedCompactView.setTextColor(color);
					speedCompactView.setText(speed);
				}
			}
			
			if (warning) {
				if (roadInfoEnabled && roadInfoVoiceEnabled && !naviStarted) {
					long elapsedTime = SystemClock.elapsedRealtime();
					if (elapsedTime - lastVoiceTime > 30000) {
						lastVoiceTime = elapsedTime;
						
						Intent intent = new Intent("cn.talravan.hondahack.PLAY_SPEED_LIMIT_VOICE");
						context.sendBroadcast(intent);
					}
				}
			}
		} catch (Exception ex) {
			log(ex.toString());
		}
	}
	
	/**
	 * Picks a landfront image for the code and param pairs below; any other pair falls back to
	 * landbackIcons[icon], so icon must be below 24. The branch codes match isLandfrontType and
	 * must stay in step with it.
	 */
	public String getIconName(int icon, int param) {
		String iconName = null;
		
		if (icon == 10) {
			if (param == 0) {
				iconName = "global_image_landfront_a0";
			} else if (param == 0x08) {
				iconName = "global_image_landfront_a8";
			}
		} else if (icon == 9) {
			if (param == 0) {
				iconName = "global_image_landfront_90";
			} else if (param == 0x05) {
				iconName = "global_image_landfront_95";
			}
		} else if (icon == 0x02) {
			if (param == 0x00) {
				iconName = "global_image_landfront_20";
			} else if (param == 0x01) {
				iconName = "global_image_landfront_21";
			}
		} else if (icon == 0x04) {
			if (param == 0x00) {
				iconName = "global_image_landfront_40";
			} else if (param == 0x03) {
				iconName = "global_image_landfront_43";
			}
		} else if (icon == 0x06) {
			if (param == 0x01) {
				iconName = "global_image_landfront_61";
			} else if (param == 0x03) {
				iconName = "global_image_landfront_63";
			}
		} else if (icon == 0x07) {
			if (param == 0x00) {
				iconName = "global_image_landfront_70";
			} else if (param == 0x01) {
				iconName = "global_image_landfront_71";
			} else if (param == 0x03) {
				iconName = "global_image_landfront_73";
			}
		} else if (icon == 0x0b) {
			if (param == 0x05) {
				iconName = "global_image_landfront_b5";
			} else if (param == 0x01) {
				iconName = "global_image_landfront_b1";
			}
		} else if (icon == 0x0c) {
			if (param == 0x08) {
				iconName = "global_image_landfront_c8";
			} else if (param == 0x03) {
				iconName = "global_image_landfront_c3";
			}
		} else if (icon == 0x0e) {
			if (param == 0x01) {
				iconName = "global_image_landfront_e1";
			} else if (param == 0x05) {
				iconName = "global_image_landfront_e5";
			}
		} else if (icon == 0x10) {
			if (param == 0x00) {
				iconName = "global_image_landfront_100";
			} else if (param == 0x01) {
				iconName = "global_image_landfront_101";
			} else if (param == 0x05) {
				iconName = "global_image_landfront_105";
			}
		} else if (icon == 0x11) {
			if (param == 0x03) {
				iconName = "global_image_landfront_113";
			} else if (param == 0x05) {
				iconName = "global_image_landfront_115";
			}
		} else if (icon == 0x12) {
			if (param == 0x01) {
				iconName = "global_image_landfront_121";
			} else if (param == 0x03) {
				iconName = "global_image_landfront_123";
			} else if (param == 0x05) {
				iconName = "global_image_landfront_125";
			}
		} else if (icon == 0x13) {
			if (param == 0x00) {
				iconName = "global_image_landfront_130";
			} else if (param == 0x03) {
				iconName = "global_image_landfront_133";
			} else if (param == 0x05) {
				iconName = "global_image_landfront_135";
			}
		} else if (icon == 0x14) {
			if (param == 0x01) {
				iconName = "global_image_landfront_141";
			} else if (param == 0x08) {
				iconName = "global_image_landfront_148";
			}
		}
		
		if (iconName == null) {
			iconName = landbackIcons[icon];
		}
		
		return iconName;
	}
	
	/**
	 * Lists the codes that getIconName resolves by param; getRoadLineIcon sends only these codes
	 * there.
	 */
	boolean isLandfrontType(int icon) {
		return icon == 0x0e
				|| icon == 0x02
				|| icon == 0x04
				|| icon == 0x09
				|| icon == 0x0a
				|| icon == 0x0b
				|| icon == 0x0c
				|| icon == 0x06
				|| icon == 0x07
				|| icon == 0x10
				|| icon == 0x11
				|| icon == 0x12
				|| icon == 0x13
				|| icon == 0x14;
	}
	
	/**
	 * During navigation a landfront code goes to getIconName; other codes use the front param as a
	 * landfrontIcons index unless it is 0xff or 24 or more, then fall back to the back code in
	 * landbackIcons. Outside navigation only the back code counts, in autoLandbackIcons. Null
	 * means no image.
	 */
	String getRoadLineIcon(int icon, int param) {
		if (naviStarted) {
			if (isLandfrontType(icon)) {
				return getIconName(icon, param);
			} else {
				if (param != 0xff && param < landfrontIcons.length) {
					return landfrontIcons[param];
				} else if (icon < landbackIcons.length) {
					return landbackIcons[icon];
				}
			}
		} else {
			if (icon < autoLandbackIcons.length) {
				return autoLandbackIcons[icon];
			}
		}
		
		return null;
	}
	
	/**
	 * Lane count is the longest of the back, front and toll arrays, capped at six: 3 back and 4
	 * front lanes give 4 slots. When tp is not 1, a slot needs both a bl and an fl entry, so the
	 * fourth slot here gets only a background. Backgrounds form a strip from left, middle and
	 * right pieces, or one "over" piece for a single lane.
	 */
	public void showDriveWay(Intent intent) {
		log("showDriveWay");
		
		if (meterType == MeterType.NONE) return;
		
		// Lanes are not shown while the current road name equals this one specific name set by
		// updateNaviInfo.
		if (SystemUtils.equalsNullSafe(currentRoadName, "无名道路")) {
			return;
		}
		
		int tp = intent.getIntExtra("tp", 0);
		int[] bl = intent.getIntArrayExtra("bl");
		int[] fl = intent.getIntArrayExtra("fl");
		int[] tg = intent.getIntArrayExtra("tg");
		int backLaneCount = bl == null ? 0: bl.length;
		int frontLaneCount = fl == null ? 0: fl.length;
		int tollGateCount = tg == null ? 0: tg.length;
		int laneCount = Math.min(laneIcons.length, Math.max(backLaneCount, Math.max(frontLaneCount, tollGateCount)));
		
		for (int i = 0; i < laneCount; ++i) {
			String iconName = null;
			String background = "auto_widget_roadline_landback_bg_mid";
			
			if (laneCount == 1) {
				background = "auto_widget_roadline_landback_bg_over";
			} else {
				if (i == 0) {
					background = "auto_widget_roadline_landback_bg_left";
				} else if (i == laneCount - 1) {
					background = "auto_widget_roadline_landback_bg_right";
				}
			}
			
			if (tp == 1) { // TollGate
				if (tg != null && i < tollGateCount && tg[i] != 255) {
					iconName = feeIcons[tg[i]];
				}
			} else {
				if (bl != null && i < backLaneCount && fl != null && i < frontLaneCount) {
					iconName = getRoadLineIcon(bl[i], fl[i]);
				}
			}
			
			ImageView imageView = laneIcons[i];
			imageView.setBackground(
					loadDrawable(background));
			imageView.setImageDrawable(iconName == null ? null: loadDrawable(iconName));
			imageView.setVisibility(View.VISIBLE);
		}
		
		for (int i = laneCount; i < laneIcons.length; ++i) {
			laneIcons[i].setVisibility(View.GONE);
		}
		
		driveWayLayout.setVisibility(View.VISIBLE);
		
		// Meters 600 or wider, by root layout params, fit five lanes at full size, others four: 6
		// lanes on a 500 px meter scale to 4 / 6 ≈ 0.67.
		int fullIconCount = 4;
		
		if (getMeterWidth() >= 600) {
			fullIconCount = 5;
		}
		
		float scale = 1f;
		
		if (laneCount > fullIconCount) {
			scale = (float) fullIconCount / laneCount;
		}
		
		// Pivot at top centre keeps the shrunk strip centred and hanging from its top edge.
		driveWayLayout.setPivotX(driveWayLayout.getWidth() / 2f);
		driveWayLayout.setPivotY(0);
		driveWayLayout.setScaleX(scale);
		driveWayLayout.setScaleY(scale);
		
		// For CIVIC and CRV the compass moves to anchor 3 while lanes show outside navigation and
		// to anchor 2 during it; hideDriveWay moves it back to anchor 1.
		if (compassEnabled && (meterType == MeterType.CIVIC || meterType == MeterType.CRV)) {
			alignView(compassLayout, naviStarted ? compassAnchor2: compassAnchor3);
		}
	}
	
	/**
	 * INVISIBLE rather than GONE, so the strip keeps its space and the views around it don't
	 * shift.
	 */
	public void hideDriveWay() {
		log("hideDriveWay");
		
		if (meterType == MeterType.NONE) return;
		
		driveWayLayout.setVisibility(View.INVISIBLE);
		
		if (compassEnabled && (meterType == MeterType.CIVIC || meterType == MeterType.CRV)) {
			alignView(compassLayout, naviStarted ? compassAnchor2: compassAnchor1);
		}
	}
	
	/**
	 * Takes one lane code per slot from "icons". A missing array, or a length outside 1 to 6,
	 * breaks out of the loop and hides the strip; outside navigation the method returns without
	 * touching it. If any code has no drawable the strip is hidden, though the slots keep their
	 * new images.
	 */
	public void updateDriveWay(Intent intent) {
		if (meterType == MeterType.NONE) return;
		
		int[] icons = intent.getIntArrayExtra("icons");
		
		// do-while(false) lets break jump to the hide step at the end, while the normal path
		// returns from inside.
		if (icons != null) do {
			if (icons.length <= 0 || icons.length > laneIcons.length) {
				break;
			}
			
			if (!naviStarted) return;
			
			boolean nullIcon = false;
			for (int i = 0; i < icons.length; ++i) {
				ImageView imageView = laneIcons[i];
				int param = icons[i];
				
				String background = "auto_widget_roadline_landback_bg_mid";

				if (icons.length == 1) {
					background = "auto_widget_roadline_landback_bg_over";
				} else if (i == 0) {
					background = "auto_widget_roadline_landback_bg_left";
				} else if (i == icons.length - 1) {
					background = "auto_widget_roadline_landback_bg_right";
				}

				imageView.setBackground(loadDrawable(background));
				
				// Null for codes of 0x31 and above, or for codes without a name in iconNames.
				Drawable drawable = loadIconDrawable(param);
				if (drawable == null) {
					nullIcon = true;
				}
				imageView.setImageDrawable(drawable);
				
				imageView.setVisibility(View.VISIBLE);
			}
			
			for (int i = icons.length; i < laneIcons.length; ++i) {
				laneIcons[i].setVisibility(View.GONE);
			}
			
			driveWayLayout.setVisibility(nullIcon ? View.INVISIBLE: View.VISIBLE);
			
			int fullIconCount = 4;
			
			if (getMeterWidth() >= 600) {
				fullIconCount = 5;
			}
			
			float scale = 1f;
			
			if (icons.length > fullIconCount) {
				scale = (float) fullIconCount / icons.length;
			}
			
			driveWayLayout.setPivotX(driveWayLayout.getWidth() / 2f);
			driveWayLayout.setPivotY(0);
			driveWayLayout.setScaleX(scale);
			driveWayLayout.setScaleY(scale);
			
			return;
		} while (false);
		
		driveWayLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Handles a navigation update carrying integer codes. Types 0 and 1 start navigation if it
	 * isn't running. Turn, distance and next-road views change only during navigation; current
	 * road, camera and speed limit apply in both states; voice prompts happen only outside
	 * navigation.
	 */
	@SuppressLint("DefaultLocale")
	public void updateNaviInfo(Intent intent) {
		if (meterType == MeterType.NONE) return;
		
		try {
			int type = intent.getIntExtra("type", -1);
			int icon = intent.getIntExtra("icon", 0);
			int roundAboutNum = intent.getIntExtra("roundAboutNum", 0);
			int roundAllNum = intent.getIntExtra("roundAllNum", 0);
			int segRemainDis = intent.getIntExtra("segRemainDis", 0);
			String segRemainDisAuto = intent.getStringExtra("segRemainDisAuto");
			String nextRoadName = intent.getStringExtra("nextRoadName");
			String curRoadName = intent.getStringExtra("curRoadName");
			int cameraDist = intent.getIntExtra("cameraDist", -1);
			int cameraType = intent.getIntExtra("cameraType", -1);
			int cameraSpeed = intent.getIntExtra("cameraSpeed", -1);
			int limitedSpeed = intent.getIntExtra("limitedSpeed", -1);
			int carDirection = intent.getIntExtra("carDirection", -1);
			int curSpeed = intent.getIntExtra("curSpeed", -1);
			
			if (!naviStarted) {
				if (type == 0 || type == 1) {
					log("exception: (!naviStarted && (type == NaviType.NAVIGATION || type == NaviType.SIMULATION)");
					
					startNavi();
				}
			}
			
			// Names are compared null-safely; outside navigation a change is stored and hides the
			// lanes, which belonged to the previous road.
			boolean curRoadChanged = !SystemUtils.equalsNullSafe(currentRoadName, curRoadName);
			if (!naviStarted && curRoadChanged) {
				log(String.format("curRoadName: %s -> %s", currentRoadName, curRoadName));
				
				currentRoadName = curRoadName;
				
				hideDriveWay();
			}
			
			if (naviStarted) {
				turnIconView.animate()
					.cancel();
				
				turnIconView.setVisibility(
						icon > 0 || roundAllNum > 0 ? View.VISIBLE: View.INVISIBLE);
				
				if (icon > 0 || roundAllNum > 0) {
					// Fades in only when no drawable is set, as right after updateLayout clears
					// it, so the first icon of a route fades in and later icons swap at once.
					boolean fadeIn = turnIconView.getDrawable() == null;
					
					turnIconView.setImageDrawable(loadSouNightDrawable(icon, roundAboutNum));
					
					if (fadeIn) {
						turnIconView.setAlpha(0.01f);
						
						ViewPropertyAnimator animator = turnIconView.animate().alpha(1f);
						animator.setStartDelay(200L);
						animator.setDuration(400L);
						animator.start();
					}
				}
				
				segDistView.setVisibility(segRemainDis >= 0 ? View.VISIBLE: View.INVISIBLE);
				
				if (segRemainDis >= 0) {
					// One specific segRemainDisAuto text is shown bold on its own, without a
					// number.
					if (segRemainDisAuto != null && segRemainDisAuto.equals("现在")) {
						segDistView.setText(Html.fromHtml(
								String.format("<b>%s</b>", segRemainDisAuto)));
					} else if (segRemainDis >= 10000) {
						// From 10000 metres on, whole kilometres are shown: 15678 gives 15.
						String afterNKM = resources.getString(R.string.after_n_km);
						
						segDistView.setText(Html.fromHtml(String.format(
								"<b>%d</b><small><small><small><small>" + 
									"<font color=\"#808080\"> %s</font>" + 
								"</small></small></small></small>",
								segRemainDis / 1000,
								afterNKM)));
					} else if (segRemainDis >= 1000) {
						// From 1000 to 9999 metres one decimal is kept by integer division before
						// the float cast: 1234 / 100 = 12, shown as 1.2, truncated, not rounded.
						String afterNKM = resources.getString(R.string.after_n_km);
						
						segDistView.setText(Html.fromHtml(String.format(
								"<b>%.1f</b><small><small><small><small>" + 
									"<font color=\"#808080\"> %s</font>" + 
								"</small></small></small></small>",
								(float) (segRemainDis / 100) / 10,
								afterNKM)));
					} else {
						// Below 1000 the distance is shown in metres as it stands.
						String afterNMeter = resources.getString(R.string.after_n_meter);
						
						segDistView.setText(Html.fromHtml(String.format(
								"<b>%d</b><small><small><small><small>" + 
									"<font color=\"#808080\"> %s</font>" + 
								"</small></small></small></small>",
								segRemainDis,
								afterNMeter)));
					}
					
					segDistView.forceLayout();
				}
				
				nextRoadView.setVisibility(nextRoadName != null ? View.VISIBLE: View.INVISIBLE);
				
				if (nextRoadName != null) {
					nextRoadView.setText(nextRoadName);
					nextRoadView.forceLayout();
				}
				
				// Only type 1 updates the compass from carDirection, and without saving it.
				if (carDirection >= 0 && type == 1) {
					updateCompass(carDirection, false, false);
				}
			}

			// The current road is shown only for Chinese locales; otherwise curRoadView keeps the
			// state updateLayout left.
			if (UrlBuilder.isChineseLocale()) {
				curRoadView.setVisibility(curRoadName != null ? View.VISIBLE: View.INVISIBLE);
				
				if (curRoadName != null) {
					curRoadView.setText(curRoadName);
				}
			}
			
			// A camera is shown only for a type within cameraIconNames and a distance of 0 to 999
			// metres.
			boolean hasCameraInfo = cameraType >= 0 && cameraType < cameraIconNames.length && cameraDist >= 0 && cameraDist < 1000;
			
			if (hasCameraInfo) {
				String distInfo = String.format("<b>%d</b> <small><small>%s</small></small>",
						cameraDist, resources.getString(R.string.meter));
				cameraDistView.setText(Html.fromHtml(distInfo));
				
				cameraIconView.setImageDrawable(loadDrawable(cameraIconNames[cameraType]));
			}
			
			cameraDistView.setVisibility(hasCameraInfo ? View.VISIBLE : View.GONE);
			cameraIconView.setVisibility(hasCameraInfo ? View.VISIBLE : View.GONE);
			
			// The road limit wins over the camera limit: limitedSpeed -1 and cameraSpeed 60 give
			// 60; with neither positive the result is 0 and the sign is hidden.
			int effectiveSpeedLimit = limitedSpeed > 0 ? limitedSpeed : cameraSpeed > 0 ? cameraSpeed : 0;
			
			limitedSpeedIcon.setVisibility(effectiveSpeedLimit > 0 ? View.VISIBLE : View.GONE);
			limitedSpeedView.setVisibility(effectiveSpeedLimit > 0 ? View.VISIBLE : View.GONE);
			
			if (effectiveSpeedLimit > 0) {
				limitedSpeedView.setText(String.format("%d", effectiveSpeedLimit));
			}
			
			// refreshSpeedView runs only when the limit changes, which is when the warning colour
			// may change.
			if (speedLimit != effectiveSpeedLimit) {
				speedLimit = effectiveSpeedLimit;
				
				refreshSpeedView();
			}
			
			if (!naviStarted && roadInfoEnabled && roadInfoVoiceEnabled) {
				if (roadInfoStarted) {
					roadInfoStarted = false;
					Intent voiceIntent = new Intent("cn.talravan.hondahack.PLAY_START_DISPLAYING_ROAD_INFORMATION_VOICE");
					context.sendBroadcast(voiceIntent);
				}
				
				// A larger distance than last time means a new camera, or one after none since
				// lastCameraDist starts at -1, so all bands re-arm; a road change re-arms them
				// too.
				if (lastCameraDist < cameraDist
						|| curRoadChanged) {
					voicePending500 = true;
					voicePending100 = true;
					voicePending50 = true;
				}
				
				boolean needPlayCameraVoice = false;
				
				// Entering a band plays once and re-arms the other two. Approaching from 560:
				// plays at 560, silent at 540, plays at 150, plays again at 80. Distances from 200
				// to 499 and below 50 change nothing.
				if (hasCameraInfo) {
					if (cameraDist >= 50 && cameraDist < 100) {
						needPlayCameraVoice = voicePending50;
						voicePending50 = false;
						
						voicePending100 = true;
						voicePending500 = true;
					} else if (cameraDist >= 100 && cameraDist < 200) {
						needPlayCameraVoice = voicePending100;
						voicePending100 = false;
						
						voicePending50 = true;
						voicePending500 = true;
					} else if (cameraDist >= 500 && cameraDist < 600) {
						needPlayCameraVoice = voicePending500;
						voicePending500 = false;
						
						voicePending50 = true;
						voicePending100 = true;
					}
				}
				
				if (needPlayCameraVoice) {
					Intent voiceIntent = new Intent("cn.talravan.hondahack.PLAY_CAMERA_VOICE");
					voiceIntent.putExtra("dist", cameraDist);
					voiceIntent.putExtra("speed", cameraSpeed);
					context.sendBroadcast(voiceIntent);
				}
			}
			
			// Stored even outside the voice block, so the re-arm check always compares with the
			// latest update.
			lastCameraDist = cameraDist;
		} catch (Exception ex) {
			log(ex.toString());
		}
	}
	
	/**
	 * Handles a navigation update whose values are already formatted strings; any such update
	 * starts navigation. Text is HTML-encoded before it goes into Html.fromHtml markup. Unlike
	 * updateNaviInfo, the next road view is shown even without a street.
	 */
	@SuppressLint("DefaultLocale")
	public void updateNaviWaze(Intent intent) {
		if (meterType == MeterType.NONE) return;
		
		try {
			String icon = intent.getStringExtra("icon");
			String distance = intent.getStringExtra("distance");
			String distUnit = intent.getStringExtra("distUnit");
			String street = intent.getStringExtra("street");
			String bottomTime = intent.getStringExtra("bottomTime");
			String bottomDist = intent.getStringExtra("bottomDist");
			
			if (!naviStarted) {
				log("exception: !naviStarted");
				
				startNavi();
			}
			
			if (naviStarted) {
				turnIconView.animate()
					.cancel();
				
				turnIconView.setVisibility(View.VISIBLE);
				
				if (icon != null) {
					boolean fadeIn = turnIconView.getDrawable() == null;
					
					turnIconView.setImageDrawable(loadDirectionDrawable(icon));
					
					if (fadeIn) {
						turnIconView.setAlpha(0.01f);
						
						ViewPropertyAnimator animator = turnIconView.animate().alpha(1f);
						animator.setStartDelay(200L);
						animator.setDuration(400L);
						animator.start();
					}
				}
				
				segDistView.setVisibility(distance != null ? View.VISIBLE: View.GONE);
				
				if (distance != null) {
					segDistView.setText(Html.fromHtml(String.format(
							"<b>%s</b>" + 
							"<small><small><small><font color=\"#808080\"> %s</font></small></small></small>",
							htmlText(distance), htmlText(distUnit))));
					segDistView.forceLayout();
				}
				
				nextRoadView.setVisibility(View.VISIBLE);
				
				if (street != null) {
					nextRoadView.setText(street);
					nextRoadView.forceLayout();
				}
			}
			
			// Remaining time and distance show only when bottomDist is present; a missing
			// bottomTime shows as the text "null".
			if (bottomDist != null) {
				routeRemainView.setVisibility(View.VISIBLE);
				
				routeRemainView.setText(Html.fromHtml(String.format(
						"%s&nbsp;&nbsp;%s", htmlText(bottomTime), htmlText(bottomDist))));
				routeRemainView.forceLayout();
			}
		} catch (Exception ex) {
			log(ex.toString());
		}
	}
	
	/**
	 * String.valueOf turns null into "null", then htmlEncode escapes the markup characters.
	 */
	private static String htmlText(String s) {
		return TextUtils.htmlEncode(String.valueOf(s));
	}
	
	/**
	 * The first bitmap switches casting on before it is shown.
	 */
	public void setScreenCastBitmap(Bitmap bitmap) {
		if (!casting) {
			startCast();
		}
		
		screenCastView.setImageBitmap(bitmap);
	}
	
	/**
	 * Only flips the flag, and rebuilds the layout once the first relayout has been posted;
	 * updateLayout picks the cast or navigation layer from screenCastEnabled, not from casting.
	 */
	void startCast() {
		log("startCast");
		
		casting = true;
		
		if (!layoutReady) {
			updateLayout();
		}
	}
	
	void stopCast() {
		log("stopCast");
		
		casting = false;
		
		if (!layoutReady) {
			updateLayout();
		}
	}
	
	/**
	 * 0 gives kilometres; every other value falls through to miles.
	 */
	static int tripDistanceUnitResId(int value) {
		switch (value) {
		case 0:
			return R.string.km;
		case 1:
		default:
			return R.string.mi;
		}
	}
	
	/**
	 * Codes 0 to 2 pick their own units; 3 and any unknown code give the last one.
	 */
	int fuelUnitResId(int value) {
		switch (value) {
		case 0:
			return R.string.kml;
		case 1:
			return R.string.mpg;
		case 2:
			return R.string.mpg_imperial;
		case 3:
		default:
			return R.string.lkm;
		}
	}
	
	/**
	 * 0 gives Celsius, anything else Fahrenheit.
	 */
	static int temperatureUnitResId(int value) {
		switch (value) {
		case 0:
			return R.string.celsius;
		case 1:
		default:
			return R.string.fahrenheit;
		}
	}
	
	void setDistanceUnit(int unitIndex) {
		distanceUnit = resources.getString(tripDistanceUnitResId(unitIndex));
	}
	
	void setFuelUnit(int unitIndex) {
		avgFuelUnit = resources.getString(fuelUnitResId(unitIndex));
	}
	
	void setTemperatureUnit(int unitIndex) {
		coolantUnit = resources.getString(temperatureUnitResId(unitIndex));
	}
	
	/**
	 * Values are tenths: 1234 shows 123.4, and above 10000 whole units (12345 shows 1234); a
	 * negative value or an unknown unit shows a placeholder. The same reading drives the current
	 * distance: the first reading becomes tripStartOdometer, and a reset to 0 or a drop below it
	 * starts a new trip; readings of 500 then 620 give tripDistance 120, shown as 12.0.
	 */
	void setTripADistance(int value) {
		if (tripADistanceShown) {
			String s = value >= 0 && distanceUnit != null ? (value > 10000
					? String.format("%d <small>%s</small>", value / 10, distanceUnit)
					: String.format("%.1f <small>%s</small>", (float) value / 10, distanceUnit)):
					"--.-";
			tripADistanceView.setText(Html.fromHtml(s));
			tripADistanceView.forceLayout();
		}
		
		// A zero reading marks a trip reset, so the A fuel figure is cleared to its placeholder.
		if (value == 0) {
			setAvgFuelEffA(-1);
		}
		
		if (value >= 0) {
			if (tripStartOdometer < 0) { // 初始化启程里程表值
				tripStartOdometer = value;
			}
			
			if (value == 0 || value < tripStartOdometer) {
				tripStartOdometer = value;
			}
			
			tripDistance = value - tripStartOdometer;
			
			setCurrentDistance();
		}
	}
	
	/**
	 * Same tenths format as trip A, but "0.0" until a unit is known.
	 */
	void setCurrentDistance() {
		if (!currentDistanceShown) return;
		
		int value = tripDistance;
		String s = value >= 0 && distanceUnit != null ? (value > 10000
				?
				String.format("%d <small>%s</small>", value / 10, distanceUnit)
				:
				String.format("%.1f <small>%s</small>", (float) value / 10, distanceUnit)):
				"0.0";
		currentDistanceView.setText(Html.fromHtml(s));
		currentDistanceView.forceLayout();
	}
	
	/**
	 * Whole units with no scaling; "---" until both the value and the unit are known.
	 */
	void setDistanceToEmpty(int value) {
		if (!distanceToEmptyShown) return;
		
		String s = value >= 0 && distanceUnit != null ? String.format("%d <small>%s</small>", value, distanceUnit):
				"---";
		distanceToEmptyView.setText(Html.fromHtml(s));
		distanceToEmptyView.forceLayout();
	}
	
	/**
	 * Fuel figures arrive in tenths: 153 shows 15.3, and -1 shows "--.-".
	 */
	void setAvgFuelEffA(int value) {
		if (!avgFuelEffAShown) return;
		
		String s = value >= 0 && avgFuelUnit != null ? String.format("%.1f <small>%s</small>", (float) value / 10, avgFuelUnit):
				"--.-";
		avgFuelEffAView.setText(Html.fromHtml(s));
		avgFuelEffAView.forceLayout();
	}
	
	void setAvgFuelEff(int value) {
		if (!avgFuelEffShown) return;
		
		String s = value >= 0 && avgFuelUnit != null ? String.format("%.1f <small>%s</small>", (float) value / 10, avgFuelUnit):
				"--.-";
		avgFuelEffView.setText(Html.fromHtml(s));
		avgFuelEffView.forceLayout();
	}
	
	/**
	 * The raw value minus 40 gives Celsius; index 1 converts with integer arithmetic: raw 130
	 * gives 90 °C, or 90 * 9 / 5 + 32 = 194 °F. index is the distance unit index, so kilometres
	 * pair with Celsius.
	 */
	void setCoolantTemp(int temp, int index) {
		if (!coolantTempShown) return;
		
		String s = temp != Integer.MIN_VALUE && index >= 0 && coolantUnit != null
				?
				(String.format(
					"%d <small>%s</small>",
					index == 0 ? temp - 40: Math.round((temp - 40) * 9 / 5 + 32),
					coolantUnit))
				:
				"---";
		coolantTempView.setText(Html.fromHtml(s));
		coolantTempView.forceLayout();
	}
	
	/**
	 * Zero saturation greys the compass handle while GPS is unavailable, and a null filter
	 * restores its colour; updateLayout passes save=false when restoring the stored state.
	 */
	void setGpsAvailable(boolean available, boolean save) {
		ColorMatrixColorFilter cf = available ? null: new ColorMatrixColorFilter(new ColorMatrix() {{
			this.setSaturation(0f);
		}});
		
		if (compassHandle != null) compassHandle.setColorFilter(cf);
		
		if (save) {
			prefs.edit()
			.putBoolean("gps_status_available", available)
			.apply();
		}
	}
	
	/**
	 * Reads every setting into the static fields, so init() must have set the context and
	 * resources first. The vehicle data flags come from one string set, defaulting to the resource
	 * array VehicleInformationListDefaultValues. A non-numeric screen_cast_quality makes parseInt
	 * throw to the caller.
	 */
	public static void loadSettings() {
		log("loadSettings");
		
		if (context == null) {
			log("init() not called.");
			return;
		}
		
		customMeterEnabled = MeterView.getBooleanSetting(context, "enable_custom_meter", true);
		/* Meter Padding Start */
		meterPaddingEnabled = MeterView.getBooleanSetting(context, "enable_meter_padding", false);
		meterPaddingLeft = MeterView.getIntSetting(context, "meter_padding_left", 0);
		meterPaddingRight = MeterView.getIntSetting(context, "meter_padding_right", 0);
		meterPaddingTop = MeterView.getIntSetting(context, "meter_padding_top", 0);
		meterPaddingBottom = MeterView.getIntSetting(context, "meter_padding_bottom", 0);
		/* Meter Padding End */
		roadInfoEnabled = MeterView.getBooleanSetting(context, "enable_road_information", false);
		roadInfoVoiceEnabled = MeterView.getBooleanSetting(context, "play_road_information_voice", false);
		/* Compass Start */
		compassEnabled = MeterView.getBooleanSetting(context, "enable_compass", true);
		trackUpMode = MeterView.getBooleanSetting(context, "track_up_mode", false);
		/* Compass End */
		/* Vehicle Information Start */
		String[] vehicleInformationItemValues = resources.getStringArray(R.array.VehicleInformationListDefaultValues);
		Set<String> vehicleInformationItems = MeterView.getStringSetSetting(context, "vehicle_information_list", new HashSet<String>(Arrays.asList(vehicleInformationItemValues)));
		tripADistanceShown = vehicleInformationItems.contains("trip_a_distance");
		currentDistanceShown = vehicleInformationItems.contains("current_distance");
		distanceToEmptyShown = vehicleInformationItems.contains("distance_to_empty");
		avgFuelEffAShown = vehicleInformationItems.contains("avg_fuel_eff_a");
		avgFuelEffShown = vehicleInformationItems.contains("avg_fuel_eff");
		coolantTempShown = vehicleInformationItems.contains("coolant_temp");
		/* Vehicle Information End */
		/* Screen Cast Start */
		screenCastEnabled = MeterView.getBooleanSetting(context, "enable_screen_cast", false);
		screenCastQuality = Integer.parseInt(MeterView.getStringSetting(context, "screen_cast_quality", "8"));
		/* Screen Cast End */
		
		initialized = true;
	}
	
	@SuppressLint("DefaultLocale")
	private View inflateLayout(final String layoutId) {
		try {
			// The package context makes the layout and its resources come from the app's own
			// package, looked up by name.
			Context context = MeterView.context.createPackageContext("cn.talravan.hondahack", Context.CONTEXT_IGNORE_SECURITY);
			
			int resourceId = context.getResources().
				getIdentifier(layoutId, "layout", "cn.talravan.hondahack");
			if (resourceId > 0) {
				LayoutInflater inflater = LayoutInflater.from(context);
				// Attached to this view, and inflate then returns this view, so later findViewById
				// calls search the whole meter.
				View view = inflater.inflate(resourceId, this, true);
				View root = view.findViewById(R.id.root);
				ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
				log(String.format("layout: %dx%d",
						layoutParams.width,
						layoutParams.height));
				return view;
			}
		} catch (Exception ex) {
			log(ex.toString());
		}
		
		return null;
	}
	
	/**
	 * Maps car_model to a layout name and sets meterType as a side effect; an unset or unknown
	 * model gives "meter_none" and NONE.
	 */
	static String getMeterLayout() {
		String carModel = MeterView.getStringSetting(context, "car_model", null);
		if (carModel == null) {
			meterType = MeterType.NONE;
			return "meter_none";
		}
		
		switch (carModel) {
		case "avancier":
		case "avancier240":
		case "urv":
		case "cdx":
			meterType = MeterType.AVANCIER;
			return "meter_avancier";
		case "crv":
		case "breeze":
			meterType = MeterType.CRV;
			return "meter_crv";
		case "civic":
		case "clarity":
			meterType = MeterType.CIVIC;
			return "meter_civic";
		default:
			meterType = MeterType.NONE;
			return "meter_none";
		}
	}
	
	/**
	 * Looks a drawable up by name in the app's resources; an unknown name gives id 0, and the
	 * method returns null.
	 */
	@SuppressWarnings("deprecation")
	static Drawable loadDrawable(String resName) {
		Drawable drawable = null;
		
		try {
			int resId = resources.getIdentifier(resName, "drawable", "cn.talravan.hondahack");
			if (resId > 0) {
				drawable = resources.getDrawable(resId);
			}
		} catch (Resources.NotFoundException ex) {
			log(ex.toString());
			return null;
		}
		
		return drawable;
	}
	
	/**
	 * Only params below 0x31 are looked up in iconNames; others are logged and give null.
	 */
	static Drawable loadIconDrawable(int param) {
		String resName;
		
		if (param >= 0x31) {
			log("icon: " + param + " (no processing!)");
			return null;
		}
		
		resName = iconNames.get(param);
		
		return resName == null ? null: loadDrawable(resName);
	}
	
	static Drawable loadDirectionDrawable(String direction) {
		if (direction != null) {
			String resName = (direction.startsWith("roundabout") ? "car_big_trans_directions_": "car_big_trans_direction_");
			resName += direction;
			int resId = resources.getIdentifier(resName, "drawable", "cn.talravan.hondahack");
			if (resId > 0) {
				return resources.getDrawable(resId);
			} else {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * A positive roundabout count replaces the turn code: count 2 looks up "sou51_night",
	 * otherwise code 7 looks up "sou7_night".
	 */
	static Drawable loadSouNightDrawable(int sou, int roundAbout) {
		int resId;
		if (roundAbout > 0) {
			resId = resources.getIdentifier("sou" + (roundAbout + 49) + "_night", "drawable", "cn.talravan.hondahack");
		} else {
			resId = resources.getIdentifier("sou" + sou + "_night", "drawable", "cn.talravan.hondahack");
		}
		if (resId > 0) {
			return resources.getDrawable(resId);
		} else {
			return null;
		}
	}
	
	/**
	 * Width from the root's layout params, the declared size rather than the measured one; lane
	 * scaling compares it with 600.
	 */
	public int getMeterWidth() {
		return findViewById(R.id.root).getLayoutParams().width;
	}
	
	public int getMeterHeight() {
		return findViewById(R.id.root).getLayoutParams().height;
	}
	
	/**
	 * Resets the meter to the current settings and navigation state in order: padding, cast or
	 * navigation layer, hidden navigation views, vehicle data rows, background and anchors, speed
	 * layouts, then compass and speed. The layout must already be bound; NONE returns early.
	 */
	public void updateLayout() {
		log("updateLayout");
		
		if (meterType == MeterType.NONE) return;
		
		// With padding enabled the root turns white and the frame shows; each non-negative setting
		// replaces that side of screenCastLayout's padding, and the two log lines record it before
		// and after.
		if (meterPaddingEnabled) {
			findViewById(R.id.root).setBackgroundColor(Color.WHITE);
			
			View frame = findViewById(R.id.frame);
			frame.setVisibility(View.VISIBLE);
			
			// Padding
			int paddingLeft = screenCastLayout.getPaddingLeft();
			int paddingTop = screenCastLayout.getPaddingTop();
			int paddingRight = screenCastLayout.getPaddingRight();
			int paddingBottom = screenCastLayout.getPaddingBottom();

			log(String.format("padding: %d, %d, %d, %d", paddingLeft, paddingTop, paddingRight, paddingBottom));
			
			if (meterPaddingLeft >= 0) paddingLeft = meterPaddingLeft;
			if (meterPaddingRight >= 0) paddingRight = meterPaddingRight;
			if (meterPaddingTop >= 0) paddingTop = meterPaddingTop;
			if (meterPaddingBottom >= 0) paddingBottom = meterPaddingBottom;
			screenCastLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

			paddingLeft = screenCastLayout.getPaddingLeft();
			paddingTop = screenCastLayout.getPaddingTop();
			paddingRight = screenCastLayout.getPaddingRight();
			paddingBottom = screenCastLayout.getPaddingBottom();
			
			log(String.format("padding: %d, %d, %d, %d", paddingLeft, paddingTop, paddingRight, paddingBottom));
		}
		
		if (screenCastEnabled) {
			naviLayout.setVisibility(View.INVISIBLE);
			screenCastLayout.setVisibility(View.VISIBLE);
		} else {
			naviLayout.setVisibility(View.VISIBLE);
			screenCastLayout.setVisibility(View.INVISIBLE);
		}
		
		// Clearing the drawable makes the next turn icon fade in.
		turnIconView.setImageDrawable(null);
		
		turnIconView.setVisibility(View.INVISIBLE);
		segDistView.setVisibility(View.INVISIBLE);
		nextRoadView.setVisibility(View.INVISIBLE);
		routeRemainView.setVisibility(View.INVISIBLE);
		curRoadView.setVisibility(View.INVISIBLE);
		
		cameraDistView.setVisibility(View.INVISIBLE);
		cameraIconView.setVisibility(View.INVISIBLE);
		
		limitedSpeedIcon.setVisibility(View.INVISIBLE);
		limitedSpeedView.setVisibility(View.INVISIBLE);
		
		driveWayLayout.setVisibility(View.INVISIBLE);
		
		compassLayout.setVisibility(compassEnabled ? View.VISIBLE: View.GONE);
		compassDirectionView.setVisibility(UrlBuilder.isChineseLocale() ? View.VISIBLE: View.GONE);
		
		// GPS state and, below, the bearing are restored from preferences rather than from live
		// data.
		setGpsAvailable(MeterView.prefs.getBoolean("gps_status_available", false), false);
		
		((ViewGroup) tripADistanceView.getParent()).setVisibility(tripADistanceShown ? View.VISIBLE: View.GONE);
		((ViewGroup) currentDistanceView.getParent()).setVisibility(currentDistanceShown ? View.VISIBLE: View.GONE);
		((ViewGroup) distanceToEmptyView.getParent()).setVisibility(distanceToEmptyShown ? View.VISIBLE: View.GONE);
		((ViewGroup) avgFuelEffAView.getParent()).setVisibility(avgFuelEffAShown ? View.VISIBLE: View.GONE);
		((ViewGroup) avgFuelEffView.getParent()).setVisibility(avgFuelEffShown ? View.VISIBLE: View.GONE);
		((ViewGroup) coolantTempView.getParent()).setVisibility(coolantTempShown ? View.VISIBLE: View.GONE);
		
		// Outside navigation the background fades in and vehicle data and compass sit on anchor 1;
		// during navigation the background fades out and both move to anchor 2.
		updateBackground: {
			if (!naviStarted) {
				ViewPropertyAnimator animator = background.animate().alpha(1f);
				animator.setDuration(400L);
				animator.start();
				
				alignView(vehicleDataLayout, vehicleDataAnchor1);
				
				if (compassEnabled) {
					alignView(compassLayout, compassAnchor1);
				}
			} else {
				ViewPropertyAnimator animator = background.animate().alpha(0f);
				animator.setDuration(400L);
				animator.start();
				
				alignView(vehicleDataLayout, vehicleDataAnchor2);
				
				if (compassEnabled) {
					alignView(compassLayout, compassAnchor2);
				}
			}
		}
		
		updateSpeedView: {
			// CIVIC and CRV hide both speed layouts; other types show the full speed outside
			// navigation and the compact speed during it.
			if (meterType == MeterType.CIVIC || meterType == MeterType.CRV) {
				speedFullLayout.setVisibility(View.INVISIBLE);
				speedCompactLayout.setVisibility(View.INVISIBLE);
			} else {
				speedFullLayout.setVisibility(naviStarted ? View.INVISIBLE: View.VISIBLE);
				speedCompactLayout.setVisibility(naviStarted ? View.VISIBLE: View.INVISIBLE);
			}
		}
		
		// updateCompassView
		updateCompass(prefs.getFloat("bearing", 0f), true, false);
		
		// refreshSpeedView
		if (currentSpeed >= 0) {
			refreshSpeedView();
		}
	}

	/**
	 * NONE means no views were bound; every update method checks for it first.
	 */
	enum MeterType {
		NONE, AVANCIER, CIVIC, CRV
	};
	
	/**
	 * Polls the slots written by MeterReceiver every 500 ms on the view's handler. Speed is read
	 * on every tick; units and vehicle data on every 20th tick, starting with the first, so about
	 * every 10 seconds. Each read has its own try, so one failing slot does not stop the others.
	 */
	class MeterUpdater implements Runnable {
		/**
		 * Slot names match the ones MeterReceiver writes to.
		 */
		SharedFileLock setSpeedReader = new SharedFileLock("SET_SPEED");
		SharedFileLock distanceToEmptyReader = new SharedFileLock("DISTANCE_TO_EMPTY");
		SharedFileLock tripADistanceReader = new SharedFileLock("TRIP_A_DISTANCE");
		SharedFileLock tripAUnitReader = new SharedFileLock("TRIP_A_UNIT");
		SharedFileLock avgFuelEffReader = new SharedFileLock("AVG_FUEL_EFF");
		SharedFileLock avgFuelEffUnitReader = new SharedFileLock("AVG_FUEL_EFF_UNIT");
		SharedFileLock avgFuelEffAReader = new SharedFileLock("AVG_FUEL_EFF_A");
		SharedFileLock avgFuelEffAUnitReader = new SharedFileLock("AVG_FUEL_EFF_A_UNIT");
		SharedFileLock coolantTempReader = new SharedFileLock("ENG_COOLANT_TEMP");
		
		int tickCounter = 0;
		
		@Override
		public void run() {
			if (meterType != MeterType.NONE) {
				try {
					int newSpeed = setSpeedReader.readInt();
					if (newSpeed >= 0 && newSpeed != currentSpeed) {
						currentSpeed = newSpeed;
						
						refreshSpeedView();
					}
				} catch (Exception ex) {
					log(ex.toString());
				}
				
				// Post-increment lets tick 0 run this branch, so vehicle data shows on the first
				// run.
				if (tickCounter++ % 20 == 0) {
					try {
						// Units are read only while unknown, so once set they stay until the view
						// is created again.
						if (distanceUnitIndex == -1 || distanceUnit == null) {
							distanceUnitIndex = tripAUnitReader.readInt();
							if (distanceUnitIndex >= 0) {
								setDistanceUnit(distanceUnitIndex);
								setTemperatureUnit(distanceUnitIndex);
							}
						}
					} catch (Exception ex) {
						log(ex.toString());
					}
					
					try {
						// The A unit slot is tried first, and the general unit slot only if that
						// gave nothing.
						if (avgFuelUnit == null) {
							int avgFuelAUnitIndex = avgFuelEffAUnitReader.readInt();
							if (avgFuelAUnitIndex >= 0) {
								setFuelUnit(avgFuelAUnitIndex);
							}
						}
					} catch (Exception ex) {
						log(ex.toString());
					}
					
					try {
						if (avgFuelUnit == null) {
							int avgFuelUnitIndex = avgFuelEffUnitReader.readInt();
							if (avgFuelUnitIndex >= 0) {
								setFuelUnit(avgFuelUnitIndex);
							}
						}
					} catch (Exception ex) {
						log(ex.toString());
					}
					
					try {
						int newDistanceToEmpty = distanceToEmptyReader.readInt();
						if (newDistanceToEmpty >= 0) {
							setDistanceToEmpty(newDistanceToEmpty);
						}
					} catch (Exception ex) {
						log(ex.toString());
					}
					
					try {
						int newTripADistance = tripADistanceReader.readInt();
						if (newTripADistance >= 0) {
							setTripADistance(newTripADistance);
						}
					} catch (Exception ex) {
						log(ex.toString());
					}
					
					try {
						int newAvgFuelEffA = avgFuelEffAReader.readInt();
						if (newAvgFuelEffA >= 0) {
							setAvgFuelEffA(newAvgFuelEffA);
						}
					} catch (Exception ex) {
						log(ex.toString());
					}
					
					try {
						int newAvgFuelEff = avgFuelEffReader.readInt();
						if (newAvgFuelEff >= 0) {
							setAvgFuelEff(newAvgFuelEff);
						}
					} catch (Exception ex) {
						log(ex.toString());
					}
					
					try {
						int coolantTemp = coolantTempReader.readInt();
						// Needs a known unit index, which also decides Celsius or Fahrenheit.
						if (coolantTemp != Integer.MIN_VALUE && distanceUnitIndex >= 0) {
							setCoolantTemp(coolantTemp, distanceUnitIndex);
						}
					} catch (Exception ex) {
						log(ex.toString());
					}
					
					// One requestLayout after all the text changes, so the forceLayout marks take
					// effect together.
					vehicleDataLayout.requestLayout();
				}
				
				// Reposts only while the field is set, so detaching ends the loop.
				if (meterUpdater != null) {
					handler.postDelayed(meterUpdater, 500);
				}
			}
		}
	}
}
