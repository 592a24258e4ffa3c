// Stand-in for the zcw switch widget (library not served): a small on/off switch (50 x 30 dp at wrap_content)
// drawn as a track and knob; a tap, a() or toggle() flips it and tells the listener, setToggle only sets it.
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {
    public interface a_2 {
        void a(View view, boolean on);
    }

    public interface OnToggleChanged extends a_2 {
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean on;
    private a_2 listener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    /**
     * Reads no XML attributes, so the colours stay fixed, where the zcw widget takes them from its
     * styleable attributes.
     */
    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnToggleChanged(a_2 listener) {
        this.listener = listener;
    }

    /**
     * Redraws the knob at its new side at once, where the zcw widget animates its move.
     */
    public void setToggle(boolean on) {
        this.on = on;
        invalidate();
    }

    public boolean c() {
        return on;
    }

    public void a() {
        toggle();
    }

    public void toggle() {
        setToggle(!on);
        if (listener != null) {
            listener.a(this, on);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float dp = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * dp), widthSpec), resolveSize((int) (30 * dp), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2;
        paint.setColor(on ? 0xff4ebb7f : 0xffdadbda);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(0xffffffff);
        canvas.drawCircle(on ? w - r : r, r, r - 2, paint);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
