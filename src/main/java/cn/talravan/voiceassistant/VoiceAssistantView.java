/*
 * Draws the assistant indicator near the bottom centre: a black disc with a recording icon. In
 * state 1 it adds a mic icon revealed from the bottom in proportion to a smoothed noise level. In
 * any state other than 0 or 1 it draws a colour-cycling glow behind a processing icon.
 * setNoiseLevel queues quantized samples under a lock, and onDraw takes the loudest recent sample
 * and eases toward it. A looping animator drives the glow, and a RedrawLoop is posted when the
 * view is attached.
 */
package cn.talravan.voiceassistant;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import cn.talravan.hondahack.R;
import cn.talravan.utils.DebugLog;

import java.util.LinkedList;
import java.util.Queue;

public class VoiceAssistantView extends View {
    private Paint fillPaint;
    private Paint glowPaint;
    private Bitmap recordingIcon;
    private Bitmap micIcon;
    private Bitmap processingIcon;
    ValueAnimator sweepAnimator;
    ValueAnimator pulseAnimator;

    float smoothedLevel;
    Handler handler = new Handler();
    DecelerateInterpolator interpolator = new DecelerateInterpolator();

    final Object lock = new Object();

    /**
     * Example: level 67.4 rounds to 67 and integer division makes it 65; a clock reading of 12345
     * ms is stored as 12300.
     */
    class NoiseSample {
        double level;
        long timestamp;

        NoiseSample(double level) {
            // quantize the level to steps of 5 and the time to 100 ms
            this.level = (int)Math.round(level) / 5 * 5;
            this.timestamp = SystemClock.elapsedRealtime() / 100 * 100;
        }
    }

    /**
     * Every add drops entries from the head until the size is back within capacity, so with
     * capacity 5 the sixth sample evicts the oldest.
     */
    class BoundedQueue<E> extends LinkedList<E> {
        private int capacity;

        BoundedQueue(int capacity) {
            this.capacity = capacity;
        }

        @Override
        public boolean add(E object) {
            super.add(object);
            while (size() > capacity) {
                super.remove();
            }
            return true;
        }
    }

    Queue<NoiseSample> samples = new BoundedQueue<NoiseSample>(5);
    
    /**
     * Scratch HSV array reused each frame; saturation and value are reset to 1 before each use.
     */
    float[] hsv = {0, 1.0f, 1.0f};

    int[] gradientColors = new int[3];

    /**
     * Value 0 draws only the disc and recording icon, 1 adds the level-driven mic, and any other
     * value draws the processing glow.
     */
    int state = 0;

    public VoiceAssistantView(Context context) {
        super(context);
        init(null, 0);
    }

    public VoiceAssistantView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public VoiceAssistantView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Set up the paints
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.BLACK);
        fillPaint.setStyle(Paint.Style.FILL);

        glowPaint = new Paint();
        glowPaint.setAntiAlias(false);
        glowPaint.setColor(Color.WHITE);
        glowPaint.setStyle(Paint.Style.FILL);
        // The blurred white paint for the glow; its shader is replaced with a fresh gradient on
        // every processing frame.
        glowPaint.setMaskFilter(new BlurMaskFilter(22, BlurMaskFilter.Blur.NORMAL));

        Resources res = getResources();
        recordingIcon = BitmapFactory.decodeResource(res, R.drawable.voice_assistant_recording);
        processingIcon = BitmapFactory.decodeResource(res, R.drawable.voice_assistant_processing);
        micIcon = BitmapFactory.decodeResource(res, R.drawable.mic);

        // Runs 0 to 1 and back every 5 s; its value t sets the glow's hues and radius in onDraw.
        sweepAnimator = ValueAnimator.ofFloat(0, 1.0f);
        sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);
        sweepAnimator.setRepeatMode(ValueAnimator.REVERSE);
        sweepAnimator.setInterpolator(new LinearInterpolator());
        sweepAnimator.setDuration(5000);
        sweepAnimator.start();

        pulseAnimator = ValueAnimator.ofFloat(0, 1.0f);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setInterpolator(new DecelerateInterpolator());
        pulseAnimator.setDuration(800);
        pulseAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.post(new RedrawLoop(this));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getHandler().removeCallbacksAndMessages(null);
        // A removed overlay is never attached again: addIndicator builds a new one.
        sweepAnimator.cancel();
        pulseAnimator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long now = SystemClock.elapsedRealtime();
        long gap = 0;
        // The first frame has no earlier time, so gap stays 0, the interpolator gives 0, and the
        // level does not move on that frame.
        if (lastFrameTime != 0) {
            gap = now - lastFrameTime;
        }
        lastFrameTime = now;

        int width = getWidth();
        int height = getHeight();

        // width / 2 is integer division before widening; cy sits 80 px above the bottom edge.
        float cx = width / 2;
        float cy = height - 80;

        float t = (Float) sweepAnimator.getAnimatedValue();
        
        if ( state == 0 ||
                state == 1){

            // draw an idle circle if not processing
            double level = 0;
            // The loop holds the lock that setNoiseLevel adds under, so an add cannot change the
            // queue mid-scan. Timestamps are rounded down to 100 ms, so a sample passes the 300 ms
            // test for 200 to 300 ms after it arrives.
            if (state == 1 && samples.size() > 0) {
                // use the loudest sample of the last 0.3 seconds
                // as the current level
                synchronized (lock){
                    // XXX data elements better stay consistent during this loop
                    for (NoiseSample sample: samples) {
                        if (now - sample.timestamp < 300) {
                            level = Math.max(sample.level, level);
                        }
                    }
                }
            } 
            
            fillPaint.setColor(Color.BLACK);
            canvas.drawCircle(cx, cy, 48, fillPaint);
            canvas.drawBitmap(recordingIcon, cx - recordingIcon.getWidth() / 2.0f,
                    cy - recordingIcon.getHeight() / 2.0f, null);
            
            if (state == 1) {
                // With no fresh sample, the target becomes a random value from 10 to 20, so the
                // mic jitters at a low fill instead of emptying.
                if (level == 0) {
                    level = 10 + Math.random() * 10;
                }
                int w = micIcon.getWidth();
                int h = micIcon.getHeight();
                
                
                // The interpolator is fed gap / 50, at most 1. Example: a 25 ms gap gives 0.75 of
                // the remaining distance; 50 ms or more reach the level.
                smoothedLevel += (float)(level - smoothedLevel) *
                        interpolator.getInterpolation(Math.min(1f, gap / 50f));
                
                // The fill saturates at level 70. Example: 35 gives fillRatio = 0.5.
                float fillRatio = Math.min(1, smoothedLevel / 70f);
                // Cuts cropRows off the icon's top and moves dstRect down as far, so the lower part
                // is drawn in place, 8 px above the center.
                int cropRows = (int)(h * (1 - fillRatio));
                // Example: h = 40 with fillRatio 0.5 gives cropRows 20, so source rows 20 to 40
                // fill the lower half of the icon's box.
                srcRect.set(0, cropRows, w, h);
                dstRect.set(cx - w / 2.0f, cy - 8 - h / 2.0f + cropRows, cx + w / 2.0f, cy - 8 + h / 2.0f);
                canvas.drawBitmap(micIcon, srcRect, dstRect, null);
            }
        } else {
            // draw the processing circle animation
            fillPaint.setColor(Color.BLACK);
            canvas.drawCircle(cx, cy, 48, fillPaint);

            // The hue of the first colour runs from 0 to 300 with t, and the second adds 120 * t
            // to it. The third repeats the first, so the sweep meets itself where it wraps around.
            hsv[1] = 1.0f;
            hsv[2] = 1.0f;
            hsv[0] = 300.f * t;
            gradientColors[0] = Color.HSVToColor(hsv);
            hsv[0] = hsv[0] + 120.0f * t;
            gradientColors[1] = Color.HSVToColor(hsv);
            gradientColors[2] = gradientColors[0];
            SweepGradient gradient = new SweepGradient(cx, cy, gradientColors, null);
            glowPaint.setShader(gradient);
            // Example: t = 1 gives 1 / 2.000001, a radius of about 27; t just above 0 gives about
            // 32, and t = 0 gives 22. The tiny constant keeps t = 0 from dividing by zero.
            canvas.drawCircle(cx, cy, 22 + t / (0.000001f + t + t * t) * 10, glowPaint);
            canvas.drawBitmap(processingIcon, cx - (float)processingIcon.getWidth() / 2, cy
                    - (float)processingIcon.getHeight() / 2, null);
        }
    }

    /**
     * Reused by onDraw on every frame for the mic crop instead of allocating new rectangles.
     */
    Rect srcRect = new Rect();
    RectF dstRect = new RectF();
    /**
     * Time of the previous onDraw; 0 means no frame has been drawn yet.
     */
    long lastFrameTime = 0;

    public void setNoiseLevel(double level) {
        DebugLog.writeLog(String.format("setNoiseLevel: %.1f, queue size: %d (thread id: %d)",
                level, samples.size(), Thread.currentThread().getId()));
        // The add holds the same lock as onDraw's scan, so the two never overlap.
        synchronized (lock) {
            samples.add(new NoiseSample(level));
        }
    }

    public void setState(int state) {
        // Only stores the value; the next drawn frame picks the matching branch.
        this.state = state;
    }
}
