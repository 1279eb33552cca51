/*
 * Keeps a full-screen system-alert overlay holding the assistant view for as long as the service
 * lives: onCreate adds it and onDestroy removes it. Bound clients get the service object itself
 * through LocalBinder. They then push noise levels and state changes to the view, and setState is
 * routed through the service handler as a StateUpdater. Cancel listeners are kept in a list
 * without duplicates and are notified in insertion order.
 */
package cn.talravan.voiceassistant;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.talravan.hondahack.R;
import cn.talravan.utils.DebugLog;

import java.util.ArrayList;

/**
 * The main voice assistant screen
 */
public final class VoiceAssistantService extends Service {
    /**
     * Root of the overlay, the intercept layout returned by inflate; it is null after
     * removeIndicator.
     */
    private View indicatorView;

    /**
     * Found inside the overlay and cleared along with it, so updateNoiseLevel does nothing while
     * no overlay is shown.
     */
    VoiceAssistantView assistantView;
    Handler handler = new Handler();

    interface CancelListener {
        public void onCancel();
    }

    IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public VoiceAssistantService getService() {
            return VoiceAssistantService.this;
        }
    }

    public void removeIndicator() {
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        if (indicatorView != null) {
            wm.removeView(indicatorView);
            indicatorView = null;
        }
        assistantView = null;
    }

    public void updateNoiseLevel(double level) {
        if (assistantView != null)
            assistantView.setNoiseLevel(level);
    }

    /**
     * Posted rather than applied directly, so the view update runs on the thread whose looper the
     * handler field bound to when the service was created.
     */
    public void setState(int state) {
        handler.post(new StateUpdater(this, state));
    }

    private ArrayList<CancelListener> cancelListeners = new ArrayList<CancelListener>();

    public void addCancelListener(CancelListener listener) {
        if (!cancelListeners.contains(listener))
            cancelListeners.add(listener);
    }

    void notifyCancel() {
        if (cancelListeners.size() > 0)
            for (CancelListener l : cancelListeners) {
                l.onCancel();
            }
    }

    public void removeCancelListener(CancelListener listener) {
        cancelListeners.remove(listener);
    }

    public void addIndicator() {
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        // A new overlay is built only when none exists or the old one has lost its parent, so
        // repeated calls while it is attached add nothing.
        if (indicatorView == null || indicatorView.getParent() == null) {
            FrameLayout layout = new TouchInterceptLayout(this, this);
            layout.setFocusableInTouchMode(true);
            indicatorView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.voice_assistant_indicator, layout);
            indicatorView.setAlpha(1.0f);
            indicatorView.setBackgroundColor(Color.TRANSPARENT);
            indicatorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            // The window fills the screen as a transparent system alert and asks to be told of
            // touches outside it.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSPARENT);
            params.y = 0;
            wm.addView(indicatorView, params);
            assistantView = (VoiceAssistantView)indicatorView
                    .findViewById(R.id.voice_assistant_view);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.writeLog("VoiceAssistantService.onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.writeLog("VoiceAssistantService.onCreate");
        addIndicator();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.writeLog("VoiceAssistantService.onDestroy");
        removeIndicator();
    }
}
