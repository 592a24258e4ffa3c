/*
 * Decodes each resource set through setImageResource as a Movie and, when the Movie has a
 * duration, draws it in onDraw and requests the next frame each time; otherwise it behaves as a
 * normal ImageView. setImageDrawable always drops the movie, so a later plain image replaces the
 * animation.
 */
package ctrip.android.view.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/** An ImageView that plays GIF resources (android.graphics.Movie), looping; other images show as usual. */
public class GifImageView extends ImageView {

    private Movie mMovie;
    private long mMovieStart;

    public GifImageView(Context context) {
        this(context, null);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie drawing needs a software layer when the window is hardware-accelerated.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void setImageResource(int resId) {
        Movie movie = null;
        try {
            InputStream is = getResources().openRawResource(resId);
            movie = Movie.decodeStream(is);
            is.close();
        } catch (Exception e) {
            movie = null;
        }
        // A zero duration, from a still image or a failed decode, takes the normal path, which
        // also keeps onDraw from taking a modulo by zero.
        if (movie != null && movie.duration() > 0) {
            mMovie = movie;
            // Zero means not started yet; onDraw records the time of the first frame.
            mMovieStart = 0;
            // Calls super directly, because this class's setImageDrawable would clear mMovie.
            super.setImageDrawable(null);
            requestLayout();
            invalidate();
        } else {
            mMovie = null;
            super.setImageResource(resId);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        mMovie = null;
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie != null) {
            // The size is the movie's pixel size plus padding, limited by the parent's spec
            // through resolveSize.
            setMeasuredDimension(resolveSize(mMovie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                    resolveSize(mMovie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        // Elapsed time wraps at the duration: with a 1000 ms movie, 2500 ms after the start shows
        // the frame at 500.
        mMovie.setTime((int) ((now - mMovieStart) % mMovie.duration()));
        // Centres the movie; the offsets turn negative when the view is smaller than the frame.
        float left = (getWidth() - mMovie.width()) / 2f;
        float top = (getHeight() - mMovie.height()) / 2f;
        mMovie.draw(canvas, left, top);
        // Schedules the next frame, so the animation keeps looping while the view is drawn.
        postInvalidateOnAnimation();
    }
}
