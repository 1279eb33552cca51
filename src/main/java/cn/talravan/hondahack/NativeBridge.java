/*
 * Static helpers that each build one intent with a KEY_TYPE code and its extras and hand it to
 * sendToMap, which fixes the action, target package and source-app extra. Every send is a
 * fire-and-forget broadcast, so nothing here waits for or reads an answer. searchMusic instead
 * starts an activity through a root shell command.
 */
package cn.talravan.hondahack;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * Drives the map app (com.autonavi.amapauto) through its standard broadcast interface, whose
 * answers come back on AUTONAVI_STANDARD_BROADCAST_SEND, and asks QQ Music car to play.
 */
public final class NativeBridge {
    static final String AMAP_RECV = "AUTONAVI_STANDARD_BROADCAST_RECV";
    static final String AMAP_PACKAGE = "com.autonavi.amapauto";

    /** Sent as SOURCE_APP with the map requests. */
    static String sourceApp = "cn.talravan.hondahack";

    public static void init(Context context) {
        // Call once with any context before sending, so that SOURCE_APP carries the real package
        // name; until then the default string is sent.
        sourceApp = context.getPackageName();
    }

    private static void sendToMap(Context context, Intent intent) {
        intent.setAction(AMAP_RECV);
        // Naming the package makes the broadcast explicit, so it reaches only the map app.
        intent.setPackage(AMAP_PACKAGE);
        // Without this flag, a map app that has never run or was force-stopped would not receive
        // the broadcast.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("SOURCE_APP", sourceApp);
        context.sendBroadcast(intent);
    }

    /**
     * Keyword search that only returns its results: they come back with KEY_TYPE 10042 and
     * EXTRA_RESULT, a JSON array of POIs.
     */
    public static void navigateTo(Context context, String keyword) {
        Intent intent = new Intent();
        // EXTRA_SEARCHTYPE 0 and EXTRA_DEV 0 are the same on every call; only the keyword varies.
        intent.putExtra("KEY_TYPE", 10023);
        intent.putExtra("EXTRA_SEARCHTYPE", 0);
        intent.putExtra("EXTRA_KEYWORD", keyword);
        intent.putExtra("EXTRA_DEV", 0);
        sendToMap(context, intent);
    }

    public static void goHome(Context context) {
        Intent intent = new Intent();
        intent.putExtra("KEY_TYPE", 10040);
        // DEST 0 is home; IS_START_NAVI 0 starts navigating at once
        intent.putExtra("DEST", 0);
        intent.putExtra("IS_START_NAVI", 0);
        sendToMap(context, intent);
    }

    /** show 0 opens the route overview, 1 closes it. */
    public static void setRouteOverview(Context context, int show) {
        Intent intent = new Intent();
        intent.putExtra("KEY_TYPE", 10006);
        intent.putExtra("EXTRA_IS_SHOW", show);
        sendToMap(context, intent);
    }

    /** type 0 switches to the main road, 1 to the side road. */
    public static void switchRoadType(Context context, int type) {
        Intent intent = new Intent();
        intent.putExtra("KEY_TYPE", 12013);
        intent.putExtra("EXTRA_TYPE", type);
        sendToMap(context, intent);
    }

    public static void exitNavigation(Context context) {
        Intent intent = new Intent();
        intent.putExtra("KEY_TYPE", 10010);
        sendToMap(context, intent);
    }

    public static void navigateToPoi(Context context, String name, double longitude, double latitude) {
        Intent intent = new Intent();
        intent.putExtra("KEY_TYPE", 10038);
        intent.putExtra("POINAME", name);
        // Longitude and latitude are put as doubles, so the receiver has to read them as doubles.
        intent.putExtra("LON", longitude);
        intent.putExtra("LAT", latitude);
        // The search results are already in the map's coordinates
        intent.putExtra("DEV", 0);
        // -1: the map's own route preference
        intent.putExtra("STYLE", -1);
        sendToMap(context, intent);
    }

    /**
     * Asks QQ Music car, as root, to search and play. The keyword is put on the command line as it
     * is, so a space in it must come escaped.
     */
    public static void searchMusic(Context context, String keyword) {
        // -f 0x10000000 is FLAG_ACTIVITY_NEW_TASK, which starting an activity from a shell needs.
        // The task runs with no progress dialog and no success message.
        RootCommandTask task = new RootCommandTask(context, new String[]{
                "am start -a android.media.action.MEDIA_PLAY_FROM_SEARCH -p com.tencent.qqmusiccar"
                        + " -f 0x10000000 -e query " + keyword
        });
        task.setShowProgress(false);
        task.setSuccessMessage(null);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
