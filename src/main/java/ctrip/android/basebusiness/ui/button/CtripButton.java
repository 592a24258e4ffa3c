/*
 * A Button that, when built from XML, gives a bitmap background a pressed state drawn from a
 * dimmed copy taken from GreyBitmapPool.
 */
package ctrip.android.basebusiness.ui.button;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import ctrip.android.basebusiness.ui.image.GreyBitmapPool;

public class CtripButton extends Button {
	public CtripButton(Context context) {
		super(context);
	}

	/**
	 * Only this constructor applies the pressed-state background, so a button made in code with
	 * just a Context keeps its plain background.
	 */
	public CtripButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStateDrawable();

	}

	private StateListDrawable getStateDrawable(Drawable normal, Drawable pressed) {
		StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		// The empty state set matches any state, so it must be added after the pressed entry or
		// the pressed image would never be chosen.
		stateDrawable.addState(new int[] {}, normal);
		return stateDrawable;
	}

	public void applyStateDrawable() {
		Drawable background = getBackground();
		// Other drawable types are left unchanged; the dimmed copy uses the normal brightness
		// scale, since isHighLight is false.
		if (background != null && background instanceof BitmapDrawable) {
			setBackgroundDrawable(getStateDrawable(background, GreyBitmapPool.getInstance().getGaryBitmap(((BitmapDrawable) background).getBitmap(), false)));
		}
	}

}
