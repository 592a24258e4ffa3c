/*
 * Draws a fixed column of 27 index letters in equal bands and turns touches into the letter under
 * the finger. A touch tints the background, highlights the letter, tells the listener and shows
 * the letter in an optional TextView; lifting or cancelling clears all of that. touchedIndex is
 * shared by onTouchEvent and onDraw, and the invalidate after each touch keeps the highlight in
 * step.
 */
package net.quanotec.app.yodoosaas.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 城市列表右侧字母索引：按住时在提示框中显示字母并回调
 */
public class SideBarView extends View {

    public interface LetterChangeListener {
        void scrollToLetter(String letter);
    }

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LetterChangeListener listener;
    private TextView letterView;
    /**
     * -1 means no letter is touched and none is highlighted.
     */
    private int touchedIndex = -1;

    public SideBarView(Context context) {
        this(context, null);
    }

    public SideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12sp in pixels, so the letters follow the user's font scale.
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(LetterChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The view that shows the touched letter big in the middle of the screen; it is hidden when
     * the finger lifts.
     */
    public void setTextView(TextView letterView) {
        this.letterView = letterView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float sectionHeight = (float) getHeight() / LETTERS.length;
        float centerX = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touchedIndex ? Color.parseColor("#2f7fe0") : Color.parseColor("#666666"));
            // The baseline sits three quarters of the way down each band: with a height of 540
            // each band is 20 px, and letter i is drawn at 20i + 15.
            canvas.drawText(LETTERS[i], centerX, sectionHeight * i + sectionHeight * 0.75f, paint);
        }
    }

    /**
     * Touches above or below the view clamp to the first or last letter; the listener is only
     * called when the letter changes.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For example y = 100 on a 540 px view gives 100 / 540 * 27 = 5, the letter E.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the index means touching the same letter again later calls the listener
                // again.
                touchedIndex = -1;
                setBackgroundColor(Color.TRANSPARENT);
                if (letterView != null) {
                    letterView.setVisibility(View.GONE);
                }
                break;
            default:
                setBackgroundColor(0x22000000);
                if (index != touchedIndex) {
                    touchedIndex = index;
                    if (listener != null) {
                        listener.scrollToLetter(LETTERS[index]);
                    }
                    if (letterView != null) {
                        letterView.setText(LETTERS[index]);
                        letterView.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        invalidate();
        // Returning true keeps the following move and up events coming to this view.
        return true;
    }
}
