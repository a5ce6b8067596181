/*
 * Animates by rewriting the image matrix in every draw and asking for another frame, so the motion
 * runs as long as a sized drawable is set. Progress comes from elapsed uptime, not from a frame
 * count.
 */
package com.dalvanix.weather.forecast.realtime.weather.kenburnsview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that fills the view and slowly zooms in while panning from its top left to its bottom
 * right corner, then back, over and over.
 */
public class KenBurnsView extends ImageView {
    private static final long DURATION = 15000;
    private static final float ZOOM = 0.2f;
    private final Matrix matrix = new Matrix();
    private long startTime = -1;

    public KenBurnsView(Context context) {
        this(context, null);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            long now = SystemClock.uptimeMillis();
            if (startTime < 0) {
                startTime = now;
            }
            // Goes 0 → 1 → 0 over two durations.
            float t = (float) ((now - startTime) % (2 * DURATION)) / DURATION;
            if (t > 1) {
                t = 2 - t;
            }
            // Taking the larger ratio makes the image cover the whole view, cropping the other
            // axis.
            float fit = Math.max((float) getWidth() / drawable.getIntrinsicWidth(),
                    (float) getHeight() / drawable.getIntrinsicHeight());
            float scale = fit * (1 + ZOOM * t);
            matrix.setScale(scale, scale);
            // The scaled image is at least the view's size, so each offset is zero or negative. At
            // t = 0 the top left corner is aligned with the view, and at t = 1 the bottom right
            // corner is.
            matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) * t,
                    (getHeight() - drawable.getIntrinsicHeight() * scale) * t);
            setImageMatrix(matrix);
            postInvalidateOnAnimation();
        }
        super.onDraw(canvas);
    }
}
