package net.quanotec.app.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.yodoo.crec.android.R;

/**
 * EditText whose right compound drawable acts as a clear button, shown only while focused and
 * non-empty. It registers itself as its own focus listener and text watcher, so callers' focus
 * listeners are stored and forwarded instead of attached; callers' text watchers are attached too.
 */
public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {

    private Drawable clearIcon;
    private View.OnFocusChangeListener focusListener;
    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Index 2 is the right drawable; one set in XML is kept, otherwise a default icon is used.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.quanotec_btn_clean);
        }
        assert clearIcon != null;
        // Bounds must be set because setCompoundDrawables draws nothing for a drawable without
        // bounds.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        // Goes through super because the focus override below only stores the listener; calling it
        // here would never attach this view.
        super.setOnFocusChangeListener(this);
        super.addTextChangedListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The hit area is the strip between the total right padding (which includes the
                // drawable) and the plain right padding, i.e. the icon itself.
                boolean isDrawableClicked = (event.getX() > getWidth() - getTotalPaddingRight()) && (event.getX() < getWidth() - getPaddingRight());
                if (isDrawableClicked && !TextUtils.isEmpty(getText())) {
                    getText().clear();
                }
            }
        }
        // The event still reaches EditText so focus and cursor handling happen after the clear.
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        focusListener = l;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Remembered so text changes only show the icon while focused.
        this.hasFocus = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
        if (focusListener != null) {
            focusListener.onFocusChange(v, hasFocus);
        }
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable icon = visible ? clearIcon : null;
        // Left, top and bottom drawables are passed back unchanged so only the right one toggles.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], icon, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
