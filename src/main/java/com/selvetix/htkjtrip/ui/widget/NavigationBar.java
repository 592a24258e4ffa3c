/*
 * Custom title bar that inflates bar_navigation into itself, styles it from the custom-resource
 * shared preferences at construction, and is then filled from a NavigationBarModel through
 * initItems. The model's left text, pre-title and title go to the back label and title, and up to
 * two right items become close, home or more buttons, with more opening a bubble popup of up to
 * three sub-actions. Every tap is forwarded to the NavigationOperationListener given to
 * setListener, so that listener must be in place before the user can touch a button. Base64 images
 * and decimal colors read from preferences replace the layout's icons and colors when present.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.corpfoundation.utils.IOUtils;
import com.selvetix.htkjtrip.leoma.model.NavigationBarItem;
import com.selvetix.htkjtrip.leoma.model.NavigationBarModel;
import com.selvetix.htkjtrip.model.protocol.NavigationOperationListener;
import com.selvetix.htkjtrip.util.SharedPrefUtils;
import com.yodoo.crec.android.R;

public class NavigationBar extends RelativeLayout implements View.OnClickListener {
    public static final int NAVI_BAR_STYLE_HIDE = 0;
    public static final int NAVI_BAR_STYLE_LINEAR = 2;
    public static final int NAVI_BAR_STYLE_OVERLAY = 1;
    public static final int NAVI_BAR_STYLE_TRANSPARENT = 3;

    private RelativeLayout barRel;
    private ImageButton backIBtn;
    private RelativeLayout layoutCancel;
    private TextView backTextTv;
    private TextView titleTv;
    private ImageButton right1IBtn;
    private ImageButton right2IBtn;

    private Context mContext;
    private View rootView;
    private NavigationBarModel mNavigationBarModel;
    private NavigationOperationListener mListener;

    /**
     * Base64-encoded images read from preferences, empty when unset; back is applied at
     * construction, the other three only when initRightItems assigns a matching button.
     */
    private String backImageStream;
    private String closeImageStream;
    private String homeImageStream;
    private String moreImageStream;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // initViews must run first: initCustomResource writes to barRel, titleTv, backTextTv and
        // backIBtn, which stay null until the layout is inflated.
        initViews();
        initCustomResource();
    }

    /**
     * Returns null when the string is not valid Base64 (the decode exception is caught and
     * printed) or when BitmapFactory cannot decode the bytes as an image; setImage then leaves the
     * button's picture as it was.
     */
    private Bitmap convertToBitmap(String stream) {
        byte[] bytes = null;
        Bitmap bitmap = null;
        try {
            bytes = Base64.decode(stream, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * A stored color with no alpha byte is an opaque RGB color and gets six hex digits ("255"
     * becomes "#0000ff"); one with an alpha byte keeps all eight ARGB digits.
     */
    private static String toHexColor(String decimal) {
        // A stored value that is not a decimal int makes parseInt throw NumberFormatException,
        // which is caught neither here nor in the constructor.
        int color = Integer.parseInt(decimal);
        return String.format((color >>> 24) == 0 ? "#%06x" : "#%08x", color);
    }

    /**
     * Reads the overrides once per instance; an empty preference keeps the layout's own color or
     * image.
     */
    private void initCustomResource() {
        SharedPreferences preferences = SharedPrefUtils.getCustomResourcePref();
        backImageStream = preferences.getString("back", "");
        closeImageStream = preferences.getString("close", "");
        homeImageStream = preferences.getString("home", "");
        moreImageStream = preferences.getString("more", "");

        // Colors are stored as decimal int strings and turned into # hex here so Color.parseColor
        // can read them in setBgColor and setForegroundColor.
        String backgroundColor = preferences.getString("background", "");
        String foregroundColor = preferences.getString("foreground", "");
        String foregroundSColor = preferences.getString("foregroundS", "");

        if (!TextUtils.isEmpty(backgroundColor)) {
            backgroundColor = toHexColor(backgroundColor);
        }

        if (!TextUtils.isEmpty(foregroundColor)) {
            foregroundColor = toHexColor(foregroundColor);
        }

        if (!TextUtils.isEmpty(foregroundSColor)) {
            foregroundSColor = toHexColor(foregroundSColor);
        }

        setBgColor(backgroundColor);
        setForegroundColor(foregroundColor, foregroundSColor);

        setBackImage(backImageStream);
    }

    /**
     * Needs mNavigationBarModel already set, as initItems does before calling it; empty model
     * fields are skipped and leave what is on screen.
     */
    private void initLeftItems() {
        if (!TextUtils.isEmpty(mNavigationBarModel.getLeft())) {
            setBackText(mNavigationBarModel.getLeft());
        }

        if (!TextUtils.isEmpty(mNavigationBarModel.getTitle())) {
            setTitle(mNavigationBarModel.getTitle());
        }

        // Runs after the left text, so a non-empty pre-title overwrites the back label that
        // getLeft set.
        if (!TextUtils.isEmpty(mNavigationBarModel.getPreTitle())) {
            setPreTitle(mNavigationBarModel.getPreTitle());
        }

        if (mNavigationBarModel.isHideLeft()) {
            hideLeft();
        }

    }

    /**
     * 在按钮下方弹出“更多”菜单
     *
     * @param targetButton 弹窗锚点
     * @param items        菜单项（最多显示三项）
     */
    private void initPopUpView(final View targetButton, NavigationBarItem[] items) {
        final BubblePopupWindow popupWindow = new BubblePopupWindow(getContext());
        View bubble = LayoutInflater.from(getContext()).inflate(R.layout.layout_pop_window, null);
        popupWindow.setBubbleView(bubble);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        View contentView = popupWindow.getContentView();

        RelativeLayout rl1 = (RelativeLayout) contentView.findViewById(R.id.rl1);
        RelativeLayout rl2 = (RelativeLayout) contentView.findViewById(R.id.rl2);
        RelativeLayout rl3 = (RelativeLayout) contentView.findViewById(R.id.rl3);

        ImageView iv1 = (ImageView) rl1.findViewById(R.id.iv1);
        ImageView iv2 = (ImageView) rl2.findViewById(R.id.iv2);
        ImageView iv3 = (ImageView) rl3.findViewById(R.id.iv3);

        TextView tv1 = (TextView) rl1.findViewById(R.id.tv1);
        TextView tv2 = (TextView) rl2.findViewById(R.id.tv2);
        TextView tv3 = (TextView) rl3.findViewById(R.id.tv3);

        RelativeLayout[] rl = {rl1, rl2, rl3};
        ImageView[] iv = {iv1, iv2, iv3};
        TextView[] tv = {tv1, tv2, tv3};

        // Rows used = min(items.length, 3): five items give n = 3, two give n = 2; items past the
        // third are dropped.
        int n = (items.length > 2) ? 3 : items.length;

        // Rows with no item behind them are hidden; with three or more items no row is hidden
        // here.
        if (items.length == 1) {
            rl2.setVisibility(GONE);
            rl3.setVisibility(GONE);

        } else if (items.length == 2) {
            rl3.setVisibility(GONE);
        }

        for (int i = 0; i < n; i += 1) {
            int type = items[i].getType();

            final RelativeLayout btnTemp = rl[i];
            ImageView ivTemp = iv[i];
            TextView tvTemp = tv[i];

            // Types 1 to 3 pick refresh, share and open-in-browser; any other type leaves that row
            // as the layout has it, with no click handler.
            switch (type) {
                case 1:
                    btnTemp.setVisibility(VISIBLE);
                    ivTemp.setImageResource(R.drawable.icon_navi_refresh);
                    tvTemp.setText(MyContextWrapper.getContextWrapper()
                            .getText(R.string.navigation_bar_refresh));
                    btnTemp.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each action notifies the listener first and then closes the popup.
                            mListener.onClickRefreshButton();
                            popupWindow.dismiss();
                        }
                    });
                    break;
                case 2:
                    btnTemp.setVisibility(VISIBLE);
                    ivTemp.setImageResource(R.drawable.icon_navi_share);
                    tvTemp.setText(MyContextWrapper.getContextWrapper()
                            .getText(R.string.navigation_bar_share));
                    btnTemp.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onClickShareButton();
                            popupWindow.dismiss();
                        }
                    });
                    break;
                case 3:
                    btnTemp.setVisibility(VISIBLE);
                    ivTemp.setImageResource(R.drawable.icon_navi_open_url);
                    tvTemp.setText(MyContextWrapper.getContextWrapper()
                            .getText(R.string.navigation_bar_open_browser));
                    btnTemp.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onClickOpenUrlButton();
                            popupWindow.dismiss();
                        }
                    });
                    break;
            }
        }
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A new popup is built on every tap of the more button and anchored below that button.
        popupWindow.show(targetButton, Gravity.BOTTOM, 0.0F);
    }

    private void initRightItems() {
        final NavigationBarItem[] items = mNavigationBarModel.getRight();
        // When isArrayEmpty reports no items, both right buttons keep their current visibility,
        // images and handlers.
        if (!IOUtils.isArrayEmpty(items)) {
            if (items.length == 1) {
                right1IBtn.setVisibility(VISIBLE);
                right2IBtn.setVisibility(GONE);
            } else {
                right1IBtn.setVisibility(VISIBLE);
                right2IBtn.setVisibility(VISIBLE);
            }

            // At most two items are placed; a third and any later ones are ignored.
            int n = (items.length > 1) ? 2 : items.length;

            for (int i = 0; i < n; i += 1) {
                final NavigationBarItem item = items[i];
                int type = item.getType();
                final ImageButton targetButton;

                // One item goes to right1; with two, the first goes to right2 and the second to
                // right1, so [close, home] puts close in right2 and home in right1.
                if (n == 1) {
                    targetButton = right1IBtn;
                } else if (i == 0) {
                    targetButton = right2IBtn;
                } else {
                    targetButton = right1IBtn;
                }

                // Type 1 is close, 2 home, 3 more, each using a preference image when one is
                // stored; any other type leaves the button visible with the image and listener it
                // already had.
                switch (type) {
                    case 1:
                        if (!TextUtils.isEmpty(closeImageStream)) {
                            setImage(targetButton, closeImageStream);
                        } else {
                            targetButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_navibar_close));
                        }

                        targetButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                        targetButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListener.onClickCloseButton();
                            }
                        });
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(homeImageStream)) {
                            setImage(targetButton, homeImageStream);
                        } else {
                            targetButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_navibar_home));
                        }

                        targetButton.setScaleType(ImageView.ScaleType.FIT_XY);

                        targetButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListener.onClickHomeButton();
                            }
                        });
                        break;
                    case 3:
                        if (!TextUtils.isEmpty(moreImageStream)) {
                            setImage(targetButton, moreImageStream);
                        } else {
                            targetButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_navi_more));
                        }

                        targetButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

                        // Sub-items are read at tap time from the captured item, and the button is
                        // passed on as the popup's anchor.
                        final ImageButton button = targetButton;
                        targetButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NavigationBarItem[] subItems = item.getSubItem();
                                // Without sub-items the tap does nothing.
                                if (!IOUtils.isArrayEmpty(subItems)) {
                                    initPopUpView(button, subItems);
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void initViews() {
        // Inflating with this as parent makes the layout's views children of this bar and returns
        // this bar itself.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.bar_navigation, this);

        barRel = (RelativeLayout) rootView.findViewById(R.id.rel_bar);
        backIBtn = (ImageButton) rootView.findViewById(R.id.btn_back);
        backTextTv = (TextView) rootView.findViewById(R.id.tv_backText);
        layoutCancel = (RelativeLayout) rootView.findViewById(R.id.layout_cancel);
        titleTv = (TextView) rootView.findViewById(R.id.tv_title);
        right1IBtn = (ImageButton) rootView.findViewById(R.id.btn_rigth1);
        right2IBtn = (ImageButton) rootView.findViewById(R.id.btn_rigth2);

        // Only the back icon and back text use the shared onClick; the right buttons get their own
        // listeners in initRightItems.
        backIBtn.setOnClickListener(this);
        backTextTv.setOnClickListener(this);
    }

    private void setBackImage(String base64Stream) {
        setImage(backIBtn, base64Stream);
    }

    /**
     * 设置背景色
     *
     * @param color 以#开头的十六进制颜色
     */
    private void setBgColor(String color) {
        // Color.parseColor throws IllegalArgumentException for text it cannot parse; values coming
        // from initCustomResource are already # hex.
        if (!TextUtils.isEmpty(color)) {
            barRel.setBackgroundColor(Color.parseColor(color));
        }
    }

    /**
     * 设置前景色
     *
     * @param fgColor    标题颜色，以#开头的十六进制
     * @param fgSubColor 返回文字颜色，以#开头的十六进制
     */
    private void setForegroundColor(String fgColor, String fgSubColor) {
        if (!TextUtils.isEmpty(fgColor)) {
            titleTv.setTextColor(Color.parseColor(fgColor));
        }

        if (!TextUtils.isEmpty(fgSubColor)) {
            backTextTv.setTextColor(Color.parseColor(fgSubColor));
        }
    }

    /**
     * 以base64码设置图片
     */
    private void setImage(View v, String stream) {
        // The cast below requires v to be an ImageButton; an empty or undecodable stream leaves
        // its image unchanged.
        Bitmap bitmap;

        if (!TextUtils.isEmpty(stream)) {
            if ((bitmap = convertToBitmap(stream)) != null) {
                ((ImageButton) v).setImageBitmap(bitmap);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the space the left area takes in the layout.
     */
    public final void hideLeft() {
        layoutCancel.setVisibility(View.INVISIBLE);
    }

    /**
     * A null model is ignored and the previous content stays; a later call reapplies only what is
     * non-empty in the new model.
     */
    public void initItems(NavigationBarModel navigationBarModel) {
        if (navigationBarModel != null) {
            mNavigationBarModel = navigationBarModel;

            initLeftItems();
            initRightItems();
        }
    }

    @Override
    public void onClick(View v) {
        // Both the back icon and its text report a back press; mListener must be set first or the
        // tap throws NullPointerException.
        switch (v.getId()) {
            case R.id.btn_back:
                mListener.onClickBackButton();
                break;
            case R.id.tv_backText:
                mListener.onClickBackButton();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the back icon along with the text; empty text changes nothing, so this cannot hide
     * them.
     */
    public final void setBackText(String title) {
        if (!TextUtils.isEmpty(title)) {
            backIBtn.setVisibility(VISIBLE);
            backTextTv.setVisibility(VISIBLE);
            backTextTv.setText(title);
        }
    }

    /**
     * With clickability off the text stops handling taps while the icon still reports back
     * presses.
     */
    public void setBackTvClickable(boolean isClickable) {
        backTextTv.setClickable(isClickable);
    }

    public void setListener(NavigationOperationListener listener) {
        mListener = listener;
    }

    /**
     * Writes the same label as setBackText, so whichever of the two runs last decides the text.
     */
    public void setPreTitle(String preTitle) {
        if (!TextUtils.isEmpty(preTitle)) {
            backIBtn.setVisibility(VISIBLE);
            backTextTv.setVisibility(VISIBLE);
            backTextTv.setText(preTitle);
        }
    }

    public final void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
    }

    public final void setTransparentBg() {
        // rootView is this bar itself, so this colors the outer view; barRel keeps its own
        // background on top.
        rootView.setBackgroundColor(getResources().getColor(R.color.transparent));
        setTitle("");
        setBackText("");
    }
}
