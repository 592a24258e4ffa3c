/*
 * Image view that the user pans with one finger and pinch-zooms with two. All movement goes into
 * one Matrix that is applied as the image matrix after each move, and scale keeps the total pinch
 * zoom so it can be held between the limits. lastPoint and lastDistance hold the previous finger
 * position and spread, and the down and pointer events reset them so each move applies only the
 * change since the last event.
 */
package net.quanotec.app.yodoosaas.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可单指拖动、双指缩放的图片
 */
public class ImageZoom extends ImageView {

    /**
     * Limits on the total zoom, relative to the image's size when the matrix was identity.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    /**
     * Starts as identity, so with MATRIX scale type the image first shows at its own size from the
     * top-left corner.
     */
    private final Matrix matrix = new Matrix();
    private final PointF lastPoint = new PointF();
    private float lastDistance;
    /**
     * Changed only by pinching; panning does not touch it.
     */
    private float scale = 1f;

    public ImageZoom(Context context) {
        this(context, null);
    }

    public ImageZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is what makes setImageMatrix take effect.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * One finger moves the image; two fingers scale it around their middle, between 1x and 4x of
     * its first size.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records the starting spread so the first two-finger move scales by how far the
                // fingers moved from here.
                lastDistance = distance(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left behind becomes the drag point, so the image does not jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastPoint.set(event.getX(remaining), event.getY(remaining));
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    // A zero start spread, with both fingers on the same spot, would divide by
                    // zero, so that move only records the spread.
                    if (lastDistance > 0) {
                        float factor = distance / lastDistance;
                        float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                        // Recomputed after clamping so the matrix only grows by what scale
                        // actually changed; at 3.5 a pinch factor of 1.5 would give 5.25, which is
                        // capped to 4, so the matrix scales by 4 / 3.5, about 1.14.
                        factor = newScale / scale;
                        scale = newScale;
                        matrix.postScale(factor, factor, (event.getX(0) + event.getX(1)) / 2,
                                (event.getY(0) + event.getY(1)) / 2);
                    }
                    lastDistance = distance;
                } else {
                    // Moves by the change since the last event; lastPoint was set on the down
                    // event or when a second finger lifted.
                    matrix.postTranslate(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                    lastPoint.set(event.getX(), event.getY());
                }
                setImageMatrix(matrix);
                break;
            default:
                break;
        }
        // Always claiming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    private float distance(MotionEvent event) {
        // Uses the first two pointers only; any further fingers are ignored.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
