/*
 * Builds a title bar as a RelativeLayout, with an optional left button, a centred title and
 * subtitle, an optional right button and an optional bottom line. The constructors first call
 * initFromAttributes, which fills the style, text, size and drawable fields from XML attributes or
 * from fixed defaults. They then call setupChildViews, which reads those fields to create and add
 * the child views. The public setters later rebuild or restyle those same children through the
 * shared mLeftBtnView, mRightBtnView and mTitleTextView fields. Clicks on every child view come
 * back to onClick, which tells the views apart by their fixed ids and forwards to an
 * OnTitleClickListener.
 */
package ctrip.android.basebusiness.ui.text;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

/**
 * 标题栏类
 */
public class CtripTitleView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Fixed ids given to the left button, the title container and the right button, so that
	 * onClick can tell the clicks apart with one switch.
	 */
	private final static int ID_LEFT_BUTTON = 0x1001;
	private final static int ID_TITLE = 0x1002;
	private final static int ID_RIGHT_BUTTON = 0x1003;
	
	public final static int TITLE_TEXT_DEFAULT_STYLE = R.style.CtripTitleViewTitleStyleNormal;
	public final static int TITLE_TEXT_DEFAULT_STYLE_SMALL = R.style.CtripTitleViewTitleStyleSmall;
	public final static int SUB_TITLE_TEXT_DEFAULT_STYLE = R.style.CtripTitleViewSubTitleStyle;
	private final static int BTN_TEXT_DEFAULT_STYLE = R.style.CtripTitleViewButtonStyle;
	private final static int BTN_TEXT_SMALL_STYLE = R.style.CtripTitleViewButtonStyleSmall;
	/**
	 * Sizes in dp, converted with DeviceUtil.getPixelFromDip wherever they are used: 33 is the
	 * icon side, and 15 is the right margin of an icon button shown without a background.
	 */
	private final static int BTN_ICON_DEFAULT_SIZE = 33;
	private final static int RIGHT_BTN_ICON_DEFAULT_MARGIN = 15;
	
	/**
	 * Both defaults point to the same selector, so the left and right buttons share one background
	 * look unless a drawable is set.
	 */
	private final static int LEFT_BTN_DEFAULT_BG = R.drawable.common_btn_title_left_bg_selector;
	private final static int RIGHT_BTN_DEFAULT_BG = R.drawable.common_btn_title_left_bg_selector;
	
	/**
	 * Default button slot width in dp, used for the left button and for text or framed right
	 * buttons.
	 */
	public final static int BTN_DEFAULT_WIDTH = 55;
	public final static int BTN_DEFAULT_HEIGHT = 55;
	
	/**
	 * Horizontal space in dp kept free on each side of the title; setupChildViews takes it twice
	 * off the screen width to get nTitleWidth.
	 */
	public final static int PADDING_TITLE = 70;
	

	/**
	 * A style id of -1 means no custom appearance was given, and each setter then falls back to
	 * its default style constant.
	 */
	private int nTextStyleId, nSubTextStyleId, nBtnTextStyleId;
	/**
	 * Width and height may be pixel sizes or LayoutParams constants such as WRAP_CONTENT, because
	 * the no-attribute path and setTitleButtonText store those constants here.
	 */
	private int nBtnLeftHeight, nBtnLeftWidth, nBtnRightHeight, nBtnRightWidth, nBtnTextPadding;

	private int nTitleWidth; // 标题居中显示的最大宽度
	private int nTitleTextSmallStyleId; // 标题样式小号，如果标题文字超过nTitleWidth用小号字体

	private boolean bShowShadow; // 是否现实阴影。
	private boolean bShowLine; // 是否显示底下的线。
	private boolean bLeftButtonBack; // 左侧按钮是否是后退按钮

	private OnTitleClickListener mOnTitleClickListener;
	private View mLeftBtnView, mRightBtnView;
	private TextView mTitleTextView, mSubTitleTextView;
	private boolean bShowLeftBtn;
	private boolean bShowRightBtnBg;	// 右边button 有背景
	private String mTitleText;
	private String mBtnLeftText, mBtnRightText;
	private String mSubTitleText;
	private Drawable mBtnLeftDrawable, mBtnRightDrawable;
	/**
	 * mBtnBgDrawable is shared by the right button and by the left text button in
	 * setTitleLeftButtonText.
	 */
	private Drawable mBtnLeftBgDrawable, mBtnBgDrawable;

	public CtripTitleView(Context context) {
		// Null resolves to the AttributeSet constructor, so this path takes the no-attribute
		// defaults and leaves bShowLeftBtn false, which means no left button.
		this(context, null);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param showLeftBtn
	 *            是否显示左侧后退按钮
	 */
	public CtripTitleView(Context context, boolean showLeftBtn) {
		super(context);
		// Set before initFromAttributes, whose null-attribute branch leaves these flags as they
		// are, so the caller's choice survives into setupChildViews.
		this.bShowLeftBtn = showLeftBtn;
		this.bLeftButtonBack = showLeftBtn;
		// Fields must be filled before setupChildViews reads them; reversing these two calls would
		// build the children from zero and null values.
		initFromAttributes(context, null);
		setupChildViews(context);
	}

	public CtripTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initFromAttributes(context, attrs);
		setupChildViews(context);
	}

	/**
	 * 从属性文件中初始化
	 * @param context
	 * @param attrs
	 */
	private void initFromAttributes(Context context, AttributeSet attrs) {
		// Attribute path, used when the view is inflated from XML; the else branch gives the
		// defaults for code-built instances.
		if (attrs != null) {
			final TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.CtripTitleView);

			mTitleText = a.getString(R.styleable.CtripTitleView_title_text);
			mSubTitleText = a.getString(R.styleable.CtripTitleView_subtitle_text);
			nTextStyleId = a.getResourceId(
					R.styleable.CtripTitleView_title_text_appearance, -1);
			nSubTextStyleId = a.getResourceId(
					R.styleable.CtripTitleView_subtitle_text_appearance, -1);
			nTitleTextSmallStyleId = a.getResourceId(
					R.styleable.CtripTitleView_title_text_appearance_small, -1);

			// Left-button attributes are read only when the left button is shown, so a hidden left
			// button leaves its text, size and drawables null or zero.
			bShowLeftBtn = a.getBoolean(
					R.styleable.CtripTitleView_title_show_left_btn, true);
			if (bShowLeftBtn) {
				mBtnLeftText = a
						.getString(R.styleable.CtripTitleView_title_btn_left_text);
				nBtnLeftWidth = a
						.getDimensionPixelSize(
								R.styleable.CtripTitleView_title_btn_left_width,
								0);
				nBtnLeftHeight = a
						.getDimensionPixelSize(
								R.styleable.CtripTitleView_title_btn_left_height,
								0);
				mBtnLeftDrawable = a
						.getDrawable(R.styleable.CtripTitleView_title_btn_left_drawable);
				// With no custom icon, the back arrow is used, so a shown left button always has
				// an icon to fall back on.
				if (mBtnLeftDrawable == null) {
					mBtnLeftDrawable = getResources().getDrawable(
							R.drawable.common_btn_back_arrow);
				}
				mBtnLeftBgDrawable = getResources().getDrawable(LEFT_BTN_DEFAULT_BG);
			}

			bShowRightBtnBg = a.getBoolean(R.styleable.CtripTitleView_title_show_right_btn_bg, false);
			mBtnRightText = a
					.getString(R.styleable.CtripTitleView_title_btn_text);
			mBtnRightDrawable = a
					.getDrawable(R.styleable.CtripTitleView_title_btn_drawable);
			final DisplayMetrics metrics = context.getResources()
					.getDisplayMetrics();
			final int iconSize = DeviceUtil.getPixelFromDip(metrics,
					BTN_ICON_DEFAULT_SIZE);
			// The right button's size defaults to the 33 dp icon size when the attribute is
			// absent.
			nBtnRightWidth = a
					.getDimensionPixelSize(
							R.styleable.CtripTitleView_title_btn_width,
							iconSize);
			nBtnRightHeight = a
					.getDimensionPixelSize(
							R.styleable.CtripTitleView_title_btn_height,
							iconSize);
			nBtnTextPadding = a
					.getDimensionPixelSize(
							R.styleable.CtripTitleView_title_btn_text_padding,
							0);
			nBtnTextStyleId = a.getResourceId(
					R.styleable.CtripTitleView_title_btn_text_appearance, -1);
			
			mBtnBgDrawable = a.getDrawable(R.styleable.CtripTitleView_title_btn_bg);
			
			bShowShadow = a.getBoolean(R.styleable.CtripTitleView_title_bg_show_shadow, true);
			bShowLine = a.getBoolean(R.styleable.CtripTitleView_title_bg_show_line, false);
			
			// Defaults to true, so a left button from XML sends a back key unless this attribute
			// turns that off.
			this.bLeftButtonBack = a.getBoolean(R.styleable.CtripTitleView_title_leftbutton_back, true);
			
			// The TypedArray is released only after every attribute has been read; reading from it
			// after recycle is not allowed.
			a.recycle();

			if (getBackground() == null) {
				setBackgroundResource(R.drawable.common_pic_titlebar);
			}

			// A title bar that is declared hidden gives the status bar the default colour when its
			// context is an Activity.
			if ((getVisibility() == View.GONE || getVisibility() == View.INVISIBLE)
					&& context instanceof Activity) {
				CtripStatusBarUtil
						.setDefaultStatusBarColor((Activity) context);
			}

		} else {
			bShowShadow = false;
			setBackgroundResource(R.drawable.common_pic_titlebar);
			mTitleText = null;
			nTextStyleId = TITLE_TEXT_DEFAULT_STYLE;
			mBtnLeftText = null;
			mBtnLeftBgDrawable = getResources().getDrawable(LEFT_BTN_DEFAULT_BG);
			mBtnRightText = null;
			mBtnBgDrawable = getResources().getDrawable(RIGHT_BTN_DEFAULT_BG);
			// WRAP_CONTENT is stored as the size, so a right button added later with these values
			// sizes itself to its content.
			nBtnRightWidth = LayoutParams.WRAP_CONTENT;
			nBtnRightHeight = LayoutParams.WRAP_CONTENT;
			nBtnTextStyleId = -1;
		}
	}

	/**
	 * 初始化带有图片的按钮
	 * @return 按钮宽度。
	 */
	private int initIconBtnView() {
		// Builds the icon form of the left button: the icon sits centred at 33 dp square inside a
		// FrameLayout that carries the pressed-state background. Only mLeftBtnView is set here;
		// the caller gives it the left id, the listener and the layout, and uses the returned 55
		// dp pixel width as the slot width.
		View leftView = new View(getContext());

		if (mBtnLeftDrawable == null) {
			mBtnLeftDrawable = getResources().getDrawable(
					R.drawable.common_btn_back_arrow);
		}
		leftView.setBackgroundDrawable(mBtnLeftDrawable);
		
		// The inner icon view gets its own id; only the outer frame later gets ID_LEFT_BUTTON, so
		// clicks are handled on the frame.
		leftView.setId(R.id.ID_CLEAR_BUTTON);
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		final int iconSize = DeviceUtil.getPixelFromDip(metrics,
				BTN_ICON_DEFAULT_SIZE);
		FrameLayout leftFrameLayout = new FrameLayout(getContext());
		if (mBtnLeftBgDrawable == null) {
			mBtnLeftBgDrawable = getResources().getDrawable(LEFT_BTN_DEFAULT_BG);
		}
		leftFrameLayout.setBackgroundDrawable(mBtnLeftBgDrawable);
		FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(
				iconSize, iconSize);
		frameLayoutParam.gravity = Gravity.CENTER;
		leftFrameLayout.addView(leftView, frameLayoutParam);
		mLeftBtnView = leftFrameLayout;
		
		final int nLeftWidth = DeviceUtil.getPixelFromDip(metrics, BTN_DEFAULT_WIDTH);
		return nLeftWidth;
	}

	/**
	 * 检测字符串是否超出textview的显示宽度。
	 * @param str
	 * @param tv
	 * @param width 显示区域的宽度
	 * @return
	 */
	private boolean isOverTextView(String str, TextView tv, int width) {

		// Measures with the TextView's current paint, so the result depends on whatever text
		// appearance is applied at the moment of the call.
		Paint textPaint = tv.getPaint();
		float textWidth = textPaint.measureText(str.toString());

		// 根据真实文字的长度以及TextView中显示的区域宽度来判断是否超过了一行
		if ((int) textWidth >= width)
			return true;
		else
			return false;
	}

	/**
	 * 设置右侧按钮图标
	 * @param drawable
	 */
	private void setTitleButtonDrawable(Drawable drawable) {
		// Right buttons of any other type, such as a plain View or a FrameLayout, are left
		// unchanged.
		if (mRightBtnView instanceof TextView) {
			final TextView btnView = (TextView) mRightBtnView;
			// The icon goes to the left of any text through the compound drawable, so a text
			// button keeps its text.
			btnView.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
					null, null);
			if (mBtnBgDrawable != null) {
				btnView.setBackgroundDrawable(mBtnBgDrawable);
			}
		} else if (mRightBtnView instanceof ImageView) {
			final ImageView btnView = (ImageView) mRightBtnView;
			btnView.setImageDrawable(drawable);
			// An ImageView keeps a background it already has; only a bare one receives the shared
			// background.
			if (mBtnBgDrawable != null && btnView.getBackground() == null) {
				btnView.setBackgroundDrawable(mBtnBgDrawable);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch checks for a null listener, so clicks work with no listener set.
		switch (v.getId()) {
		case ID_LEFT_BUTTON:
			LogUtil.logCode("c_back");
			// The listener is told first, and the back key is sent after it, so a handler sees the
			// click before the Activity reacts to the back press.
			if (mOnTitleClickListener != null)
				mOnTitleClickListener.onLogoClick(v);
			if (bLeftButtonBack) {
				sendKeyBackEvent();
			}
			break;

		case ID_TITLE:
			if (mOnTitleClickListener != null)
				mOnTitleClickListener.onTitleClick(v);
			break;

		case ID_RIGHT_BUTTON:
			LogUtil.logCode("c_finish");
			if (mOnTitleClickListener != null)
				mOnTitleClickListener.onButtonClick(v);
			break;

		default:
			break;
		}
	}

	/**
	 * send back key event
	 */
	private void sendKeyBackEvent() {
		Context context = getContext();
		if (context instanceof Activity) {
			// ACTION_DOWN is followed by ACTION_UP so handlers that act on key up see this back
			// press. Contexts that are not an Activity get no event.
			KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_BACK);
			((Activity) context).getWindow().getDecorView()
					.dispatchKeyEvent(keyEvent);
			((Activity) context).getWindow().getDecorView()
					.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_BACK));
		}
	}

	/**
	 * 设置左侧按钮的图标
	 * @param d
	 */
	public void setBtnLeftDrawable(Drawable d) {
		// Whatever left button existed, icon or text, is replaced by a freshly built icon button
		// with the new drawable; a null drawable falls back to the back arrow in initIconBtnView.
		mBtnLeftDrawable = d;
		if (mLeftBtnView != null) {
			removeView(mLeftBtnView);
		}
		
		this.initIconBtnView();
		// initIconBtnView always sets mLeftBtnView, so this block always adds the new button at 55
		// dp wide and full height.
		if (mLeftBtnView != null) {
			mLeftBtnView.setId(ID_LEFT_BUTTON);
			mLeftBtnView.setClickable(true);
			mLeftBtnView.setOnClickListener(this);

			final LayoutParams layoutParam = new LayoutParams(
					DeviceUtil.getPixelFromDip(getResources()
							.getDisplayMetrics(), BTN_DEFAULT_WIDTH),
					LayoutParams.MATCH_PARENT);
			layoutParam.addRule(ALIGN_PARENT_LEFT, TRUE);
			layoutParam.addRule(ALIGN_PARENT_TOP, TRUE);
			addView(mLeftBtnView, layoutParam);
		}
	}

	/**
	 * 设置右侧按钮的文字的颜色为公共颜色
	 */
	public void setBtnRightTextColor() {
		// Has an effect only when the right button is a TextView; icon and custom right views are
		// left unchanged.
		if (mRightBtnView != null && mRightBtnView instanceof TextView) {
			((TextView) mRightBtnView)
					.setTextColor(getResources()
							.getColor(
									R.color.common_title_right_btn_comm_text_selector));
		}
	}
	
	/**
	 * 设置右侧按钮的文字的颜色
	 * @param colorId
	 *            设置的颜色的 id
	 */
	public void setBtnRightTextColor(int colorId) {
		if (mRightBtnView != null && mRightBtnView instanceof TextView) {
			((TextView) mRightBtnView).setTextColor(getResources().getColor(colorId));
		}
	}
	
	
	public void setLeftButtonVisible(int visibility){
		if(mLeftBtnView!=null){
			mLeftBtnView.setVisibility(visibility);
		}
	}

	/**
	 * 设置标题的点击监听
	 * 
	 * @param listener
	 */
	public void setOnTitleClickListener(
			CtripTitleView.OnTitleClickListener listener) {
		mOnTitleClickListener = listener;
	}

	public void setSubTitleText(String text) {
		if (mSubTitleTextView != null) {
			// Empty or null text hides the subtitle with GONE, so it takes no space and the main
			// title stays vertically centred in its container.
			if (StringUtil.emptyOrNull(text)) {
				mSubTitleTextView.setVisibility(View.GONE);
			} else {
				mSubTitleTextView.setVisibility(View.VISIBLE);
				// The appearance is applied again on each non-empty call, falling back to the
				// default subtitle style when the attribute gave -1.
				mSubTitleTextView
						.setTextAppearance(
								getContext(),
								nSubTextStyleId == -1 ? SUB_TITLE_TEXT_DEFAULT_STYLE
										: nSubTextStyleId);
				mSubTitleTextView.setText(text);
			}
		}
	}

	/**
	 * 设置标题栏右侧的自定义View，替换原有的右侧按钮，宽高均为0。
	 * 设置View的id{@link CtripTitleView#ID_RIGHT_BUTTON}
	 * 
	 * @param btnView
	 *            标题栏右侧 自定义View
	 */
	public void setTitleBtnView(View btnView) {
		// Passes 0 dp for both sides, so the caller must resize the view through its layout params
		// for it to take space.
		setTitleBtnView(btnView, 0.0f,0.0f);
	}

	/**
	 * 设置标题栏右侧的自定义View，替换原有的右侧按钮。
	 * 标题控件右侧自定义view 的宽度和高度需要传递进来
	 * 设置View的id{@link CtripTitleView#ID_RIGHT_BUTTON}
	 * 
	 * @param btnView
	 *            标题栏右侧 自定义View
	 * @param widthDp
	 *            自定义View 的宽度(默认单位为dp)
	 * @param heightDp
	 *            自定义View 的高度(默认单位为dp)
	 */
	public void setTitleBtnView(View btnView, float widthDp, float heightDp) {

		// 先删除之前可能存在的右侧View
		if (mRightBtnView != null) {
			// The old view's listener is cleared before removal, so it stops forwarding clicks
			// here even if its holder still shows it elsewhere.
			mRightBtnView.setOnClickListener(null);
			removeView(mRightBtnView);
			mRightBtnView = null;
		}

		// A null view only removes the current right button and leaves mRightBtnView null.
		if (btnView != null) {
			// dp 转换为 pixel
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int width = DeviceUtil.getPixelFromDip(dm, widthDp);
			int height = DeviceUtil.getPixelFromDip(dm, heightDp);

			// 构造一个右侧的LayoutParams
			final LayoutParams layoutParam = new LayoutParams(width, height);
			layoutParam.addRule(ALIGN_PARENT_RIGHT, TRUE);
			layoutParam.addRule(CENTER_VERTICAL, TRUE);
			addView(btnView, layoutParam);

			// 设置自定义View 的id 和 点击事件对应
			btnView.setId(ID_RIGHT_BUTTON);
			btnView.setOnClickListener(this);

			// 设置新的view 为标题控件的右侧View
			mRightBtnView = btnView;
		}
	}

	/**
	 * 设置右侧按钮是否显示（右侧按钮存在时）
	 *
	 * @param visible true:显示，false:隐藏
	 */
	public void setTitleBtnVisibleIfNull(boolean visible) {
		if (mRightBtnView != null) {
			if (visible) {
				mRightBtnView.setVisibility(View.VISIBLE);
			} else {
				mRightBtnView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * set title button background
	 * 
	 * @param resId
	 *            drawable resource id. 0 means none
	 */
	public void setTitleButtonBackground(int resId) {
		// Zero means none and clears the background through the Drawable overload.
		if (resId != 0) {
			setTitleButtonBackground(getResources().getDrawable(resId));
		} else {
			setTitleButtonBackground((Drawable) null);
		}
	}

	/**
	 * 设置右边按钮的背景
	 * @param drawable
	 */
	public void setTitleButtonBackground(Drawable drawable) {
		// Only TextView and ImageView right buttons take a new background; for other types the
		// stored drawable is not changed either.
		if (mRightBtnView instanceof TextView
				|| mRightBtnView instanceof ImageView) {
			if (mBtnBgDrawable != null) {
				// The old drawable's callback is cleared so it no longer refers to the view it was
				// drawn in.
				mBtnBgDrawable.setCallback(null);
				mBtnBgDrawable = null;
			}
			mBtnBgDrawable = drawable;
			mRightBtnView.setBackgroundDrawable(drawable);

			if (drawable != null) {
				// Fixes the layout width at the current measured size, so the new background's own
				// size does not change the button width on the next layout; a button not yet
				// measured has width 0 and is left as is.
				int measuredWidth = mRightBtnView.getMeasuredWidth();
				if (measuredWidth > 0) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRightBtnView
							.getLayoutParams();
					layoutParams.width = measuredWidth;
					mRightBtnView.setLayoutParams(layoutParams);
				}
			}
		}
	}

	/**
	 * set title button icon
	 * 
	 * @param resId
	 *            drawable resource id. 0 means none
	 */
	public void setTitleButtonDrawable(int resId) {
		if (resId != 0) {
			setTitleButtonDrawable(getResources().getDrawable(resId));
		} else {
			setTitleButtonDrawable(null);
		}
	}

	/**
	 * 设置右边按钮Enable
	 * @param enable
	 */
	public void setTitleButtonEnable(boolean enable) {
		mRightBtnView.setEnabled(enable);
	}

	/**
	 * 设置右侧标题按钮图标
	 * 
	 * @param buttonIcon
	 */
	public void setTitleButtonIfRightBtnNull(int buttonIcon) {
		// A right button that was never created, or was detached from its parent, is replaced by a
		// new TextView sized nBtnRightWidth by full height.
		if (mRightBtnView == null || mRightBtnView.getParent() == null) {
			mRightBtnView = new TextView(getContext());

			mRightBtnView.setId(ID_RIGHT_BUTTON);
			mRightBtnView.setClickable(true);
			mRightBtnView.setOnClickListener(this);

			final LayoutParams layoutParam = new LayoutParams(
					nBtnRightWidth, LayoutParams.MATCH_PARENT);
			layoutParam.addRule(ALIGN_PARENT_RIGHT, TRUE);
			layoutParam.addRule(CENTER_VERTICAL, TRUE);
			addView(mRightBtnView, layoutParam);
		}

		// A right button that is not a TextView gets the icon through setTitleButtonDrawable,
		// which only updates TextView or ImageView buttons.
		if (!(mRightBtnView instanceof TextView)) {
			setTitleButtonDrawable(getResources().getDrawable(buttonIcon));
			return;
		}
		final TextView btnView = (TextView) mRightBtnView;
		final Drawable buttonIconDrawable = getResources().getDrawable(
				buttonIcon);
		btnView.setCompoundDrawablesWithIntrinsicBounds(buttonIconDrawable,
				null, null, null);
		if (mBtnBgDrawable != null) {
			btnView.setBackgroundDrawable(mBtnBgDrawable);
		}
	}

	/**
	 * set title right button text
	 * 
	 * @param resId
	 *            text resource id. 0 means none
	 */
	public void setTitleButtonText(int resId) {
		if (resId != 0) {
			setTitleButtonText(getResources().getString(resId));
		} else {
			setTitleButtonText(null);
		}
	}

	/**
	 * set title button text
	 * 
	 * @param text
	 *            text to be set
	 */
	public void setTitleButtonText(CharSequence text) {
		// 只在字符串不为空且在主线程中才生效
		if (text != null && text.length() != 0
				&& Looper.myLooper() == Looper.getMainLooper()) {

			final DisplayMetrics metrics = getResources().getDisplayMetrics();

			// A right button is created only when none exists; an existing button of a type other
			// than TextView is kept, and the text block below then skips it.
			if (mRightBtnView == null) {
				final TextView btnText = new TextView(getContext());
				btnText.setGravity(Gravity.CENTER);
				btnText.setPadding(nBtnTextPadding, 0, nBtnTextPadding, 0);
				btnText.setSingleLine(true);
				btnText.setEllipsize(TextUtils.TruncateAt.END);
				btnText.setId(ID_RIGHT_BUTTON);
				btnText.setTextColor(getResources().getColorStateList(
						R.color.common_title_btn_comm_text_selector));
				btnText.setClickable(true);
				mRightBtnView = btnText;
				// The size fields are updated as well as the layout, because the overflow test
				// below measures against nBtnRightWidth.
				nBtnRightWidth = DeviceUtil.getPixelFromDip(metrics,
						BTN_DEFAULT_WIDTH);
				nBtnRightHeight = LayoutParams.MATCH_PARENT;
				mRightBtnView.setOnClickListener(this);
				final LayoutParams layoutParam = new LayoutParams(
						nBtnRightWidth, nBtnRightHeight);
				layoutParam.addRule(ALIGN_PARENT_RIGHT, TRUE);
				layoutParam.addRule(CENTER_VERTICAL, TRUE);
				addView(mRightBtnView, layoutParam);
			}

			if (mRightBtnView instanceof TextView) {
				final TextView buttonView = (TextView) mRightBtnView;
				buttonView.setIncludeFontPadding(false);

				// set text
				if (nBtnTextStyleId == -1) {
					buttonView.setTextAppearance(getContext(),
							BTN_TEXT_DEFAULT_STYLE);
					if (isOverTextView(text.toString(), buttonView,
							nBtnRightWidth)) {
						// 超出则用小号字体
						buttonView.setTextAppearance(getContext(),
								BTN_TEXT_SMALL_STYLE);
					}
				} else {
					buttonView.setTextAppearance(getContext(), nBtnTextStyleId);
				}
				buttonView.setText(text);
				// Clearing and then setting the listener and background again lets a reused button
				// start from a known state before the shared background is applied.
				buttonView.setOnClickListener(null);
				buttonView.setBackgroundDrawable(null);
				buttonView.setOnClickListener(this);
				// The first call with no stored background loads the default and pins the button
				// to 55 dp by full height; later calls keep whatever size the button has.
				if (mBtnBgDrawable == null) {
					mBtnBgDrawable = getResources().getDrawable(RIGHT_BTN_DEFAULT_BG);
					// 以下固定大小
					nBtnRightWidth = DeviceUtil.getPixelFromDip(metrics,
							BTN_DEFAULT_WIDTH);
					nBtnRightHeight = LayoutParams.MATCH_PARENT;
					RelativeLayout.LayoutParams layoutParams = (LayoutParams) buttonView.getLayoutParams();
					layoutParams.width = nBtnRightWidth;
					layoutParams.height = nBtnRightHeight;
					buttonView.setLayoutParams(layoutParams);
				}
				buttonView.setBackgroundDrawable(mBtnBgDrawable);
				// A right drawable from attributes replaces the background just set, so in text
				// mode that drawable acts as the background rather than as an icon.
				if (mBtnRightDrawable != null) {
					buttonView.setBackgroundDrawable(mBtnRightDrawable);
				}
				
			}
		}
	}

	/**
	 * 设置标题按钮文字颜色
	 * @param colors
	 */
	public void setTitleButtonTextColor(ColorStateList colors) {
		// Null colours are ignored, and non-TextView buttons are left unchanged.
		if (colors != null && mRightBtnView instanceof TextView) {
			((TextView) mRightBtnView).setTextColor(colors);
		}

	}

	public void setTitleButtonVisibility(int visibility) {
		if (mRightBtnView != null) {
			mRightBtnView.setVisibility(visibility);
		}
	}

	/**
	 * 设置右侧标题按钮是否显示（无动画）
	 * 
	 * @param visible 是否显示
	 */
	public void setTitleButtonVisible(boolean visible) {
		setTitleButtonVisible(visible, false);

	}

	/**
	 * 设置右侧标题按钮是否显示
	 * 
	 * @param visible 是否显示
	 * @param animation 是否需要动画
	 */
	public void setTitleButtonVisible(boolean visible, boolean animation) {
		if (visible) {
			// The fade animation is attached only when the visibility actually changes; the right
			// button must already exist, since it is dereferenced here.
			if (mRightBtnView.getVisibility() != View.VISIBLE && animation) {
				mRightBtnView.setAnimation(AnimationUtils.loadAnimation(
						getContext(), R.anim.common_fade_in));
			}
			mRightBtnView.setVisibility(View.VISIBLE);
		} else {
			if (mRightBtnView.getVisibility() == View.VISIBLE && animation) {
				mRightBtnView.setAnimation(AnimationUtils.loadAnimation(
						getContext(), R.anim.common_fade_out));
			}
			mRightBtnView.setVisibility(View.GONE);
		}
	}

	public void setTitleLeftButtonText(int resId) {
		if (resId != 0) {
			setTitleLeftButtonText(getResources().getString(resId));
		} else {
			setTitleLeftButtonText(null);
		}
	}

	public void setTitleLeftButtonText(CharSequence text) {
		// Only a left button built from left-button text is a TextView; for the icon form this
		// method changes nothing.
		if (mLeftBtnView instanceof TextView) {
			final TextView leftBtn = (TextView) mLeftBtnView;
			leftBtn.setText(text);
			// Empty or null text also removes the click listener and the background, so the left
			// button no longer reacts to taps; non-empty text restores the listener and applies
			// the shared right-button background, if one is set.
			if (text == null || text.length() == 0) {
				leftBtn.setOnClickListener(null);
				leftBtn.setBackgroundDrawable(null);
			} else {
				leftBtn.setOnClickListener(this);
				if (mBtnBgDrawable != null) {
					leftBtn.setBackgroundDrawable(mBtnBgDrawable);
				}
			}
		}
	}

	/**
	 * 设置标题 text resource id. 0 means none
	 */
	public void setTitleText(int resId) {
		if (resId != 0) {
			setTitleText(getResources().getString(resId));
		} else {
			setTitleText(null);
		}
	}

	/**
	 * set title text
	 * 
	 * @param text
	 *            text to be set
	 */
	public void setTitleText(CharSequence text) {
		// Null text is ignored, so the current title stays; use an empty string to blank it.
		if (text != null) {

			// The first measure uses whatever appearance the title has now, then the small style
			// is tried; if the text still reaches nTitleWidth it is aligned left so the start
			// stays readable and the end is ellipsized. For example, if PADDING_TITLE converts to
			// 210 px on a 1080 px screen, nTitleWidth is 1080 - 2*210 = 660 px.
			if (isOverTextView(text.toString(), mTitleTextView, nTitleWidth)) {
				mTitleTextView
						.setTextAppearance(
								getContext(),
								nTitleTextSmallStyleId == -1 ? TITLE_TEXT_DEFAULT_STYLE_SMALL
										: nTitleTextSmallStyleId);
				if (isOverTextView(text.toString(), mTitleTextView, nTitleWidth)) {
					mTitleTextView.setGravity(Gravity.LEFT
							| Gravity.CENTER_VERTICAL);
				} else {
					mTitleTextView.setGravity(Gravity.CENTER);
				}
			} else {
				// A fitting title goes back to the normal style, so a short title set after a long
				// one does not stay small.
				if (nTextStyleId != -1) {
					mTitleTextView.setTextAppearance(getContext(), nTextStyleId);
				} else {
					mTitleTextView.setTextAppearance(getContext(),
							TITLE_TEXT_DEFAULT_STYLE);
				}
				mTitleTextView.setGravity(Gravity.CENTER);
			}
			mTitleTextView.setText(text);
		}

	}

	public void setTitleTextAppearance(int id) {
		mTitleTextView.setTextAppearance(getContext(), id);
	}

	/**
	 * 设置标题文字最大行数
	 * @param maxLine
	 */
	public void setTitleTextMultiLine(int maxLine) {
		// Zero or negative counts are ignored; one line brings back single-line mode, and either
		// way overflow ends with an ellipsis.
		if (maxLine > 0 && mTitleTextView != null) {
			if (maxLine > 1) {
				mTitleTextView.setSingleLine(false);
				mTitleTextView.setMaxLines(maxLine);
			} else {
				mTitleTextView.setSingleLine(true);
			}
			mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
		}
	}
	
	/**
	 * 设置自定义 titleview
	 */
	public void setTitleView(View v){
		// The view is added in the centre as an extra child; the built-in title container stays in
		// place beneath it.
		final LayoutParams layoutParam = new LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(CENTER_HORIZONTAL, TRUE);
		layoutParam.addRule(CENTER_VERTICAL, TRUE);
		addView(v,layoutParam);
	}

	/**
	 * 设置标题栏子控件
	 * 
	 * @param context
	 *            上下文
	 */
	private void setupChildViews(Context context) {
		// Holds a pixel value despite its name; only the bare right icon sets it, to 15 dp
		// converted.
		int btnRightMarginDp = 0;	// 设置右侧按钮距离
		final DisplayMetrics metrics = context.getResources()
				.getDisplayMetrics();

		// 底部分割线
		if (bShowLine) {
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			// -1 is the value RelativeLayout uses for TRUE, so the one-pixel line sits at the
			// bottom edge.
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			View line = new View(context);
			line.setBackgroundColor(Color.parseColor("#d2d2d2"));
			addView(line, lp);
		}

		// 设置标题文字(占位,居中)
		LinearLayout ll = new LinearLayout(context);		// 用于垂直居中放主副标题标题
		// The container takes the title id but is not clickable, so ID_TITLE clicks reach onClick
		// only if a caller makes it clickable and sets a listener.
		ll.setId(ID_TITLE);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setClickable(false);

		final TextView textView = new TextView(context);	// 主标题
		textView.setGravity(Gravity.CENTER);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setClickable(false);
		// The title width comes from the full screen width rather than the bar's own width,
		// leaving PADDING_TITLE on each side for the buttons.
		nTitleWidth = metrics.widthPixels
				- DeviceUtil.getPixelFromDip(metrics, PADDING_TITLE) * 2;
		LinearLayout.LayoutParams mainTitleLayoutparam = new LinearLayout.LayoutParams(nTitleWidth, LayoutParams.WRAP_CONTENT);
		ll.addView(textView, mainTitleLayoutparam);

		final TextView subTextView = new TextView(context);	// 副标题
		subTextView.setGravity(Gravity.CENTER);
		// This makes the main title single-line; the subtitle keeps the TextView default.
		textView.setSingleLine(true);
		LinearLayout.LayoutParams subTitleLayoutparam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ll.addView(subTextView, subTitleLayoutparam);

		LayoutParams layoutParam = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(CENTER_IN_PARENT, TRUE);

		// The title container is added before the buttons, so the buttons are drawn above it where
		// they overlap.
		addView(ll, layoutParam);

		mTitleTextView = textView;
		mSubTitleTextView = subTextView;
		// Empty title text is skipped so the default appearance is not applied for nothing; the
		// subtitle call always runs so an empty subtitle is hidden.
		if (!StringUtil.emptyOrNull(mTitleText)) {
			setTitleText(mTitleText);
		}
		setSubTitleText(mSubTitleText);
		int nLeftWidth = 0;
		// 设置左侧图片按钮
		if (bShowLeftBtn) {
			// Icon Button
			if (TextUtils.isEmpty(mBtnLeftText)) {
				nLeftWidth = this.initIconBtnView();
			} else {
				final TextView leftText = new TextView(context);
				leftText.setId(ID_LEFT_BUTTON);
				leftText.setGravity(Gravity.CENTER);
				
				leftText.setSingleLine(true);
				leftText.setEllipsize(TextUtils.TruncateAt.END);
				leftText.setText(mBtnLeftText);
				if (nBtnTextStyleId != -1) {
					leftText.setTextAppearance(context, nBtnTextStyleId);
				} else {
					leftText.setTextAppearance(context, BTN_TEXT_DEFAULT_STYLE);
				}
				if (mBtnLeftBgDrawable == null) {
					mBtnLeftBgDrawable = context.getResources().getDrawable(LEFT_BTN_DEFAULT_BG);
				}
				leftText.setBackgroundDrawable(mBtnLeftBgDrawable);

				nLeftWidth = DeviceUtil.getPixelFromDip(metrics,
						BTN_DEFAULT_WIDTH);
				mLeftBtnView = leftText;
			}
		} else {
			mLeftBtnView = null;
		}
		if (mLeftBtnView != null) {
			mLeftBtnView.setId(ID_LEFT_BUTTON);
			mLeftBtnView.setClickable(true);
			mLeftBtnView.setOnClickListener(this);

			layoutParam = new LayoutParams(nLeftWidth,
					LayoutParams.MATCH_PARENT);
			layoutParam.addRule(ALIGN_PARENT_LEFT, TRUE);
			layoutParam.addRule(ALIGN_PARENT_TOP, TRUE);
			addView(mLeftBtnView, layoutParam);
		}

		// 设置右侧图片按钮
		if (TextUtils.isEmpty(mBtnRightText)	// btnText is null
				&& mBtnRightDrawable != null) {	// btnDrawable is not null
			// Right Icon
			View btnView = new View(context);
			btnView.setBackgroundDrawable(mBtnRightDrawable);
			// With a background, the icon keeps the attribute size inside a frame, and the frame
			// itself then takes the 55 dp by full-height slot; without one, the bare icon uses the
			// attribute size and a 15 dp right margin.
			if (bShowRightBtnBg) {	// 右侧按钮带背景，
				FrameLayout rightFrameLayout = new FrameLayout(context);
				if (mBtnBgDrawable == null) {
					mBtnBgDrawable = getResources().getDrawable(RIGHT_BTN_DEFAULT_BG);
				}
				rightFrameLayout.setBackgroundDrawable(mBtnBgDrawable);
				FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(
						nBtnRightWidth, nBtnRightHeight);
				frameLayoutParam.gravity = Gravity.CENTER;
				rightFrameLayout.addView(btnView, frameLayoutParam);
				
				nBtnRightWidth = DeviceUtil.getPixelFromDip(metrics, BTN_DEFAULT_WIDTH);
				nBtnRightHeight = LayoutParams.MATCH_PARENT;

				mRightBtnView = rightFrameLayout;
			} else {
				btnRightMarginDp = DeviceUtil.getPixelFromDip(metrics, RIGHT_BTN_ICON_DEFAULT_MARGIN);
				mRightBtnView = btnView;
			}
		} else if (!TextUtils.isEmpty(mBtnRightText)) {
			// Right Text
			setTitleButtonText(mBtnRightText);
		}
		// The parent check stops a button that is already attached from being added twice, which
		// would throw.
		if (mRightBtnView != null && mRightBtnView.getParent() == null) {
			mRightBtnView.setId(ID_RIGHT_BUTTON);
			mRightBtnView.setClickable(true);
			mRightBtnView.setOnClickListener(this);

			// 右对齐
			LayoutParams rightLayoutParams = new LayoutParams(nBtnRightWidth,
					nBtnRightHeight);
			rightLayoutParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
			rightLayoutParams.addRule(CENTER_VERTICAL, TRUE);
			rightLayoutParams.rightMargin = btnRightMarginDp;
			addView(mRightBtnView, rightLayoutParams);

		}
	}

	/**
	 * 标题栏点击监听接口
	 *
	 */
	public interface OnTitleClickListener {

		/**
		 * 当标题被点击
		 */
		public abstract void onTitleClick(View v);

		/**
		 * 当标题栏logo被点击
		 */
		public abstract void onLogoClick(View v);

		/**
		 * 当标题栏按钮被点击
		 */
		public abstract void onButtonClick(View v);
	}
	
	/** 留做点击监听模板 */
	public static class SimpleTitleClickListener implements OnTitleClickListener {

		/**
		 * Each callback is empty, so a subclass overrides only the clicks it needs.
		 */
		@Override
		public void onTitleClick(View v) {
		}

		@Override
		public void onLogoClick(View v) {
		}

		@Override
		public void onButtonClick(View v) {
		}
	}
}
