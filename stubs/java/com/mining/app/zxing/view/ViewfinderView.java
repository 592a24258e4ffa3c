// Stand-in for the scanner's viewfinder (library not served): darkens the preview outside a
// centred frame and writes the hint text under it.
package com.mining.app.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public final class ViewfinderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private float rate = 1f;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setText(int resId) {
        text = getResources().getString(resId);
        invalidate();
    }

    public void setRate(float rate) {
        this.rate = rate;
        invalidate();
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int side = Math.min(w, h) * 3 / 5;
        int frameH = (int) (side * rate);
        int left = (w - side) / 2;
        int top = (h - frameH) / 3;
        int right = left + side;
        int bottom = top + frameH;
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, w, top, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, w, bottom, paint);
        canvas.drawRect(0, bottom, w, h, paint);
        paint.setColor(0xff4ebb7f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        if (text != null) {
            paint.setColor(0xffffffff);
            canvas.drawText(text, w / 2f, bottom + paint.getTextSize() * 2, paint);
        }
    }
}
