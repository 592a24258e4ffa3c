/*
 * A vertical LinearLayout built in code from three TextViews, with no layout file. The value lives
 * in mCurrent between mStart and mEnd; every change goes through changeCurrent or clamp, and then
 * updateView redraws the middle text. A click steps once, a long press starts mRepeater, and the
 * touch listener stops it on release.
 */
package ctrip.android.basebusiness.ui.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/** A number spinner: "+" above, the value, "−" below; the value wraps at the range ends and repeats while a button is held. */
public class CtripNumberPicker extends LinearLayout {

    public interface OnChangedListener {
        void onChanged(CtripNumberPicker picker, int oldVal, int newVal);
    }

    public interface Formatter {
        String toString(int value);
    }

    /**
     * Pads to two digits with ASCII numerals: 5 shows as "05", and 123 stays "123".
     */
    public static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
        @Override
        public String toString(int value) {
            return String.format(Locale.US, "%02d", value);
        }
    };

    private final TextView mIncrement;
    private final TextView mText;
    private final TextView mDecrement;
    private int mStart;
    private int mEnd;
    private int mCurrent;
    private String[] mDisplayedValues;
    private String mAddinfo = "";
    private Formatter mFormatter;
    private OnChangedListener mListener;
    private long mSpeed = 300;
    /**
     * Direction flags read by mRepeater; when both are false the repeat loop ends.
     */
    private boolean mIncrementing;
    private boolean mDecrementing;

    private final Runnable mRepeater = new Runnable() {
        @Override
        public void run() {
            // Runs once at once, then reposts itself every mSpeed ms until the touch listener
            // clears both flags.
            if (mIncrementing) {
                changeCurrent(mCurrent + 1);
                postDelayed(this, mSpeed);
            } else if (mDecrementing) {
                changeCurrent(mCurrent - 1);
                postDelayed(this, mSpeed);
            }
        }
    };

    public CtripNumberPicker(Context context) {
        this(context, null);
    }

    public CtripNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mIncrement = makeButton(context, "+", true);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        mText.setTextSize(18);
        // U+2212, the minus sign, not a hyphen.
        mDecrement = makeButton(context, "\u2212", false);
        addView(mIncrement);
        addView(mText);
        addView(mDecrement);
        updateView();
    }

    private TextView makeButton(Context context, String label, final boolean up) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setTextSize(22);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCurrent(up ? mCurrent + 1 : mCurrent - 1);
            }
        });
        button.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so lifting the finger adds no extra
                // click step.
                mIncrementing = up;
                mDecrementing = !up;
                post(mRepeater);
                return true;
            }
        });
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mIncrementing = false;
                    mDecrementing = false;
                }
                // Returns false so the view still gets the event and click and long-click
                // detection keep working.
                return false;
            }
        });
        return button;
    }

    public void setOnChangeListener(OnChangedListener listener) {
        mListener = listener;
    }

    public void setFormatter(Formatter formatter) {
        mFormatter = formatter;
        updateView();
    }

    /** Text shown after the value, e.g. "日". */
    public void setAddinfo(String addinfo) {
        mAddinfo = addinfo == null ? "" : addinfo;
        updateView();
    }

    /** Milliseconds between steps while a button is held. */
    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    public void setRange(int start, int end) {
        // Drops any displayed values and clamps the current value into the new range.
        setRange(start, end, (String[]) null);
    }

    /** displayedValues[i] is shown for value start + i. */
    public void setRange(int start, int end, String[] displayedValues) {
        mDisplayedValues = displayedValues;
        mStart = start;
        mEnd = end;
        // Keeps the old value if it still fits; otherwise it is pulled to the nearer end.
        mCurrent = clamp(mCurrent);
        updateView();
    }

    /** Sets the range and the value (clamped into it); returns the value. */
    public int setRange(int start, int end, int current) {
        mDisplayedValues = null;
        mStart = start;
        mEnd = end;
        mCurrent = clamp(current);
        updateView();
        return mCurrent;
    }

    public void setCurrent(int current) {
        mCurrent = clamp(current);
        updateView();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Forwards the state to the child views, since they take the clicks through their own
        // listeners.
        super.setEnabled(enabled);
        mIncrement.setEnabled(enabled);
        mDecrement.setEnabled(enabled);
        mText.setEnabled(enabled);
    }

    private int clamp(int value) {
        // With range 1..31, 0 becomes 1 and 40 becomes 31.
        return Math.max(mStart, Math.min(mEnd, value));
    }

    private void changeCurrent(int value) {
        // Unlike clamp, steps past an end wrap round: with range 1..31, "+" at 31 gives 1 and "−"
        // at 1 gives 31.
        if (value > mEnd) {
            value = mStart;
        } else if (value < mStart) {
            value = mEnd;
        }
        int old = mCurrent;
        mCurrent = value;
        updateView();
        // The listener hears only real changes, so a one-value range never fires it.
        if (old != value && mListener != null) {
            mListener.onChanged(this, old, value);
        }
    }

    private void updateView() {
        String text;
        // Displayed values win over the formatter, which wins over the plain number; a value past
        // the array's end falls back. Value 7 with TWO_DIGIT_FORMATTER and add-info "x" shows
        // "07x".
        if (mDisplayedValues != null && mCurrent - mStart < mDisplayedValues.length) {
            text = mDisplayedValues[mCurrent - mStart];
        } else if (mFormatter != null) {
            text = mFormatter.toString(mCurrent);
        } else {
            text = String.valueOf(mCurrent);
        }
        mText.setText(text + mAddinfo);
    }
}
