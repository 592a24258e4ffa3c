/*
 * Each star is drawn from one shared Path rebuilt per star: first in the empty colour, then in the
 * filled colour clipped to the filled fraction, so fractional ratings given to setRating show
 * partly filled stars. Touches map the x position to a star count and go through setRating, which
 * clamps, stores, calls the onRatingChanged hook, redraws and notifies the listener. Subclasses
 * change single stars through onRatingChanged and getStarScale.
 */
package net.quanotec.app.yodoosaas.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A row of five stars; touching or dragging across it sets a whole-star rating (at least one star). */
public class BaseRatingBar extends View {

    private static final int NUM_STARS = 5;
    private static final int FILLED_COLOR = 0xFFFFB400;
    private static final int EMPTY_COLOR = 0xFFDDDDDD;

    /** Told whenever the rating changes, by touch or by setRating. */
    public interface RatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private final int defaultStarSize;
    private final int starSpacing;
    /**
     * Starts at one star, the lowest rating a touch can set.
     */
    private float rating = 1;
    private boolean indicator;
    private RatingChangeListener listener;

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // 28 dp per star and 6 dp gaps, converted to pixels with the screen density; e.g. at
        // density 2 a star is 56 px and a gap 12 px.
        defaultStarSize = (int) (28 * density);
        starSpacing = (int) (6 * density);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setOnRatingChangeListener(RatingChangeListener listener) {
        this.listener = listener;
    }

    /** An indicator only shows its rating and ignores touches. */
    public void setIsIndicator(boolean isIndicator) {
        indicator = isIndicator;
    }

    public void setRating(float rating) {
        // Ratings set in code may be fractional and may be 0, unlike touch ratings; values outside
        // 0..5 are clamped, e.g. 7 becomes 5.
        rating = Math.max(0, Math.min(NUM_STARS, rating));
        // An unchanged rating neither redraws nor notifies, so dragging within one star tells the
        // listener only once.
        if (rating == this.rating) {
            return;
        }
        float oldRating = this.rating;
        this.rating = rating;
        onRatingChanged(oldRating, rating);
        invalidate();
        if (listener != null) {
            listener.onRatingChange(this, rating);
        }
    }

    /** Hook for subclasses, called after the rating changed and before the listener is told. */
    protected void onRatingChanged(float oldRating, float newRating) {
    }

    /** How much star index (0-based) is drawn enlarged; 1 is its normal size. */
    protected float getStarScale(int index) {
        return 1f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size fits five default stars and four gaps; at density 2 with no padding
        // that is 5×56 + 4×12 = 328 by 56 px.
        int width = getPaddingLeft() + getPaddingRight() + NUM_STARS * defaultStarSize + (NUM_STARS - 1) * starSpacing;
        int height = getPaddingTop() + getPaddingBottom() + defaultStarSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float starSize() {
        // The drawn size is the largest square fitting both the per-star share of the width and
        // the inner height, so stars shrink rather than overflow when the view gets less room than
        // it measured.
        float byWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - (NUM_STARS - 1) * starSpacing) / (float) NUM_STARS;
        float byHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0, Math.min(byWidth, byHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = starSize();
        // Nothing is drawn while there is no room, e.g. before layout.
        if (size <= 0) {
            return;
        }
        // Centers the row vertically when the view is taller than one star.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        for (int i = 0; i < NUM_STARS; i++) {
            float left = getPaddingLeft() + i * (size + starSpacing);
            float scale = getStarScale(i);
            canvas.save();
            // Scaling about the star's center makes an enlarged star grow in place; the outer save
            // and restore undo it before the next star.
            canvas.scale(scale, scale, left + size / 2, top + size / 2);
            buildStar(left, top, size);
            paint.setColor(EMPTY_COLOR);
            canvas.drawPath(starPath, paint);
            // Fraction of this star to fill: with rating 2.5, stars 0 and 1 get 1, star 2 gets
            // 0.5, stars 3 and 4 get 0.
            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                canvas.save();
                // The clip keeps only the left part of the filled star, drawn over the empty one.
                canvas.clipRect(left, top, left + size * fill, top + size);
                paint.setColor(FILLED_COLOR);
                canvas.drawPath(starPath, paint);
                canvas.restore();
            }
            canvas.restore();
        }
    }

    private void buildStar(float left, float top, float size) {
        float cx = left + size / 2;
        float cy = top + size / 2;
        float outer = size / 2;
        // Ten points alternate between the outer radius and 0.4 of it; starting at -π/2 puts the
        // first tip straight up, and each step turns 36 degrees.
        float inner = outer * 0.4f;
        starPath.reset();
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indicator || !isEnabled()) {
            // Returning false leaves the touch to the parent while the bar is an indicator or
            // disabled.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag across the stars.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setRatingAt(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                setRatingAt(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                setRatingAt(event.getX());
                // Calling performClick on release keeps click listeners and accessibility actions
                // working.
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void setRatingAt(float x) {
        float cell = starSize() + starSpacing;
        if (cell <= 0) {
            return;
        }
        // Counts the stars up to the touch: with no padding, star size 56 and spacing 12 the cell
        // is 68, so x = 100 gives ceil(1.47) = 2 stars; touches left of the first star clamp to 1
        // and right of the last to 5.
        int stars = (int) Math.ceil((x - getPaddingLeft()) / cell);
        setRating(Math.max(1, Math.min(NUM_STARS, stars)));
    }
}
