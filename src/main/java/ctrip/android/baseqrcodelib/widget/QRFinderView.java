/*
 * Draws everything itself in onDraw and keeps the scan line moving by redrawing the frame area
 * every 20 ms. The frame square is computed from the view size on each draw.
 */
package ctrip.android.baseqrcodelib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import ctrip.android.baseqrcodelib.R;

/** The finder over the camera preview: a dimmed mask around a square frame with corner marks and a moving scan line. */
public class QRFinderView extends View {

    private static final long ANIMATION_DELAY = 20L;
    private static final int CORNER_LENGTH_DP = 16;
    private static final int CORNER_WIDTH_DP = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int frameColor;
    private final float density;
    /**
     * Top of the scan line in pixels; -1 means start again from the frame top.
     */
    private int scanLineTop = -1;

    public QRFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = getResources().getColor(R.color.baseqrcode_viewfinder_mask);
        frameColor = getResources().getColor(R.color.baseqrcode_blood_red);
        density = getResources().getDisplayMetrics().density;
    }

    public void drawViewfinder() {
        scanLineTop = -1;
        invalidate();
    }

    private Rect getFramingRect() {
        // 5/8 of the shorter side, centred: a 1080x1920 view gives a 675 px square at left 202,
        // top 622.
        int size = Math.min(getWidth(), getHeight()) * 5 / 8;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = getFramingRect();
        int width = getWidth();
        int height = getHeight();

        paint.setColor(maskColor);
        // Four rectangles cover the areas above, left of, right of and below the frame, leaving
        // the frame clear.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // At density 3.0 the corner marks are 48 px long and 12 px thick, drawn as two bars per
        // corner.
        int length = (int) (CORNER_LENGTH_DP * density);
        int corner = (int) (CORNER_WIDTH_DP * density);
        paint.setColor(frameColor);
        canvas.drawRect(frame.left, frame.top, frame.left + length, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + length, paint);
        canvas.drawRect(frame.right - length, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + length, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + length, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - length, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.right - length, frame.bottom - corner, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - length, frame.right, frame.bottom, paint);

        // Restarts at the top after a reset or once the line would reach the bottom marks;
        // otherwise it moves down 2 dp per frame.
        if (scanLineTop < frame.top || scanLineTop >= frame.bottom - corner) {
            scanLineTop = frame.top;
        } else {
            scanLineTop += (int) (2 * density);
        }
        canvas.drawRect(frame.left + corner, scanLineTop, frame.right - corner, scanLineTop + (int) (2 * density), paint);

        // Only the frame rectangle is redrawn, so the mask is not repainted every 20 ms.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
