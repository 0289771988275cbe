package com.calsatix.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch stick. The knob follows the finger inside the base circle and springs back to the
 * centre when let go; with setDirection(false) only the horizontal axis springs back, and the
 * vertical one stays where it was left, as a throttle does.
 */
public class JoystickControlView extends View {

    public interface OnMoveChangeListener {
        /**
         * The knob's place, each axis from -1 to 1, right and up positive.
         */
        void onMoveChange(float x, float y);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnMoveChangeListener onMoveChangeListener;
    private boolean direction = true;
    private volatile float x = 0, y = 0;

    public JoystickControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDirection(boolean direction) {
        this.direction = direction;
    }

    public void setOnMoveChangeListener(OnMoveChangeListener onMoveChangeListener) {
        this.onMoveChangeListener = onMoveChangeListener;
    }

    /**
     * The horizontal place scaled to min..max: the centre gives the midpoint, right gives max.
     */
    public int getXValue(int min, int max) {
        return Math.round(min + (max - min) * (x + 1) / 2);
    }

    /**
     * The vertical place scaled to min..max: the centre gives the midpoint, up gives max.
     */
    public int getYValue(int min, int max) {
        return Math.round(min + (max - min) * (y + 1) / 2);
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float dx = (event.getX() - getWidth() / 2f) / radius();
                float dy = (getHeight() / 2f - event.getY()) / radius();
                float length = (float) Math.hypot(dx, dy);
                if (length > 1) {
                    dx /= length;
                    dy /= length;
                }
                x = dx;
                y = dy;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                x = 0;
                if (direction) {
                    y = 0;
                }
                break;
            default:
                return true;
        }
        if (onMoveChangeListener != null) {
            onMoveChangeListener.onMoveChange(x, y);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        paint.setColor(Color.argb(80, 255, 255, 255));
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.argb(200, 255, 255, 255));
        canvas.drawCircle(cx + x * r * 0.7f, cy - y * r * 0.7f, r * 0.3f, paint);
    }
}
