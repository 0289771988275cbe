/*
 * Turns a finger drag into a drawn line and a short list of screen points. Touching down starts a
 * new path and a new point list. Each move extends the drawn path, but a point is kept only once
 * the finger is at least POINT_SPACING pixels from the last kept point. On lift the end point is
 * added, the drawing is cleared and the points go to the OnFinishListener. The stroke follows
 * every move while the list stays sparse.
 */
package com.calsatix.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Records a finger's line over the map and, when the finger lifts, hands on points spaced along
 * it, the first and the last included.
 */
public class DrawLineView extends View {

    public interface OnFinishListener {
        void onDrawLineFinish(Point[] arr_point);
    }

    /** Spacing in pixels between the handed-on points. */
    private static final float POINT_SPACING = 80;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final ArrayList<Point> points = new ArrayList<>();
    private float lastX, lastY;
    private OnFinishListener onFinishListener;

    public DrawLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                points.clear();
                // The cast truncates, so 12.7 becomes 12.
                points.add(new Point((int) x, (int) y));
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                // Distance is measured from the last kept point, not the last touch. Moving from
                // (0,0) through (50,0) to (90,0) keeps (90,0), since 90 ≥ 80, but not (50,0).
                if (Math.hypot(x - lastX, y - lastY) >= POINT_SPACING) {
                    points.add(new Point((int) x, (int) y));
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The end is skipped only when the lift lands exactly on the last kept point; a
                // tap with no move therefore hands on a single point.
                if (x != lastX || y != lastY) {
                    points.add(new Point((int) x, (int) y));
                }
                // The stroke is cleared before the listener runs, so the line vanishes on lift;
                // the point list lasts until the next touch down.
                path.reset();
                if (onFinishListener != null) {
                    onFinishListener.onDrawLineFinish(points.toArray(new Point[0]));
                }
                break;
        }
        invalidate();
        // Returning true for every event keeps the moves and the lift of the gesture coming to
        // this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
