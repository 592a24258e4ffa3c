/*
 * Builds and shows a bottom-anchored dialog with a four-column grid of share channels, and reports
 * the user's choice through two callback interfaces. showShareView inflates the layout and asks
 * initAllShareButton for one map per channel that the model requests and the static shareTypes
 * mask allows, then hands that list to ShareCellAdapter. Each map carries an icon, a label, the
 * ShareType and a position equal to its index in the list, which the grid click handler uses to
 * find the tapped channel. The dialog and the item list are held in static fields, so each call
 * replaces those of the previous one and the click handlers read whichever is current.
 */
package com.selvetix.htkjtrip.share;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.share.util.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareView
{
    /**
     * Items for the most recent dialog. showShareView sets this, and its grid click handler reads
     * it, so it must stay the same list that the adapter was given.
     */
    private static ArrayList<HashMap<String, Object>> listItems       = null;
    /**
     * Bitmask of allowed channels built from ShareType values. Zero or a negative value disables
     * filtering, while a positive value hides every channel whose bit is clear.
     */
    public static  int shareTypes = 0;
    /** 对话框对象 */
    public static  Dialog                            mDialog;
    /** 布局标识数组 */
    private static String[]                          from = new String[]{ "image", "item", "sharetype", "position" };
    /** 显示列数 */
    private static int                               numColumns = 4;

    /**
     * Called after the cancel button dismisses the dialog. Dismissing by touching outside the
     * dialog does not call it.
     */
    public interface ShareCancelButtonClickedListener
    {
        void onCancelButtonClicked();
    }

    /**
     * Receives the ShareType of the tapped grid cell before the dialog is dismissed.
     */
    public interface ShareItemButtonSelectedListener
    {
        void onItemButtonSelected(ShareType shareType);
    }

    /**
     * Returns null when the context or its resources are missing. Otherwise it returns a possibly
     * empty list in the order of the model's custom channel types, keeping only channels that the
     * switch below handles and that shareTypes allows.
     */
    private static ArrayList<HashMap<String, Object>> initAllShareButton(Context context, ShareModel shareModel)
    {

        if (context == null)
        {
            return null;
        }

        Resources res = context.getResources();
        if (res == null)
        {
            return null;
        }

        // Starts with an empty map so the per-channel lookups below fall back to bundled
        // drawables. The model's map is only adopted when it has at least one entry.
        Map<Integer, String> iconMap = new HashMap<>();
        if (shareModel.getIconMap() != null && shareModel.getIconMap().size() > 0)
        {
            iconMap = shareModel.getIconMap();
        }

        List<ShareType> customChannelTypes = shareModel.getCustomChannelTypes();

        //init list
        int position = 0;
        ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
        for (ShareType type : customChannelTypes)

        {
            HashMap<String, Object> map = null;

            // Each case repeats one pattern: skip when the mask is positive but lacks this
            // channel's bit; otherwise use the model's non-empty icon string for that value, or
            // else the bundled drawable id, so "image" holds either a String or an Integer. For
            // example, with shareTypes 0x0009 and channels QQ, WeixinCircle, WeixinFriend, QQ
            // passes (0x9 & 0x8 = 0x8), WeixinCircle is skipped (0x9 & 0x2 = 0) and WeixinFriend
            // passes.
            switch (type)
            {
                // The literal mask in each case equals that channel's ShareType value, so changing
                // an enum value means changing the matching literal here too.
                case ShareTypeWeixinFriend:
                    if (shareTypes > 0 && (shareTypes & 0x0001) != 0x0001)
                        break;
                    map = new HashMap<String, Object>();
                    int shareTypeWeiXinFriend = ShareType.ShareTypeWeixinFriend.getValue();
                    if (iconMap.size() > 0 && iconMap.containsKey(shareTypeWeiXinFriend) && (!TextUtils.isEmpty(iconMap.get(shareTypeWeiXinFriend))))
                    {
                        map.put("image", iconMap.get(shareTypeWeiXinFriend));
                    } else
                    {
                        map.put("image", R.drawable.icon_share_sdk_wechat_friend);
                    }

                    map.put("item", res.getString(R.string.share_sdk_wechat));
                    map.put("sharetype", ShareType.ShareTypeWeixinFriend);
                    break;

                case ShareTypeWeixinCircle:
                    if (shareTypes > 0 && (shareTypes & 0x0002) != 0x0002)
                        break;
                    map = new HashMap<String, Object>();
                    int shareTypeWeiXinCircle = ShareType.ShareTypeWeixinCircle.getValue();
                    if (iconMap.size() > 0 && iconMap.containsKey(shareTypeWeiXinCircle) && (!TextUtils.isEmpty(iconMap.get(shareTypeWeiXinCircle))))
                    {
                        map.put("image", iconMap.get(shareTypeWeiXinCircle));
                    } else
                    {
                        map.put("image", R.drawable.icon_share_sdk_wechat_circle);
                    }
                    map.put("item", res.getString(R.string.share_sdk_wechat_circle));
                    map.put("sharetype", ShareType.ShareTypeWeixinCircle);
                    break;

                case ShareTypeSinaWeibo:
                {
                    if (shareTypes > 0 && (shareTypes & 0x0004) != 0x0004)
                        break;
                    map = new HashMap<String, Object>();
                    int shareTypeSinaWeibo = ShareType.ShareTypeSinaWeibo.getValue();
                    if (iconMap.size() > 0 && iconMap.containsKey(shareTypeSinaWeibo) && (!TextUtils.isEmpty(iconMap.get(shareTypeSinaWeibo))))
                    {
                        map.put("image", iconMap.get(shareTypeSinaWeibo));
                    } else
                    {
                        map.put("image", R.drawable.icon_share_sdk_sina);
                    }
                    map.put("item", res.getString(R.string.share_sdk_sina));
                    map.put("sharetype", ShareType.ShareTypeSinaWeibo);
                    break;
                }
                case ShareTypeQQ:
                {
                    if (shareTypes > 0 && (shareTypes & 0x0008) != 0x0008)
                        break;
                    map = new HashMap<String, Object>();
                    int shareTypeQQ = ShareType.ShareTypeQQ.getValue();
                    if (iconMap.size() > 0 && iconMap.containsKey(shareTypeQQ) && (!TextUtils.isEmpty(iconMap.get(shareTypeQQ))))
                    {
                        map.put("image", iconMap.get(shareTypeQQ));
                    } else
                    {
                        map.put("image", R.drawable.icon_share_sdk_qq);
                    }
                    map.put("item", res.getString(R.string.share_sdk_qq));
                    map.put("sharetype", ShareType.ShareTypeQQ);
                    break;
                }
                case ShareTypeSMS:
                {
                    if (shareTypes > 0 && (shareTypes & 0x0020) != 0x0020)
                        break;
                    map = new HashMap<String, Object>();
                    int shareTypeSMS = ShareType.ShareTypeSMS.getValue();
                    if (iconMap.size() > 0 && iconMap.containsKey(shareTypeSMS) && (!TextUtils.isEmpty(iconMap.get(shareTypeSMS))))
                    {
                        map.put("image", iconMap.get(shareTypeSMS));
                    } else
                    {
                        map.put("image", R.drawable.icon_share_sdk_message);
                    }
                    map.put("item", res.getString(R.string.share_sdk_sms));
                    map.put("sharetype", ShareType.ShareTypeSMS);
                    break;
                }

                case ShareTypeEmail:
                {
                    if (shareTypes > 0 && (shareTypes & 0x0040) != 0x0040)
                        break;
                    map = new HashMap<String, Object>();
                    int shareTypeEmail = ShareType.ShareTypeEmail.getValue();
                    if (iconMap.size() > 0 && iconMap.containsKey(shareTypeEmail) && (!TextUtils.isEmpty(iconMap.get(shareTypeEmail))))
                    {
                        map.put("image", iconMap.get(shareTypeEmail));
                    } else
                    {
                        map.put("image", R.drawable.icon_share_sdk_email);
                    }
                    map.put("item", res.getString(R.string.share_sdk_email));
                    map.put("sharetype", ShareType.ShareTypeEmail);
                    break;
                }

                case ShareTypeCopy:
                {
                    if (shareTypes > 0 && (shareTypes & 0x0080) != 0x0080)
                        break;
                    map = new HashMap<String, Object>();
                    int shareTypeCopy = ShareType.ShareTypeCopy.getValue();
                    if (iconMap.size() > 0 && iconMap.containsKey(shareTypeCopy) && (!TextUtils.isEmpty(iconMap.get(shareTypeCopy))))
                    {
                        map.put("image", iconMap.get(shareTypeCopy));
                    } else
                    {
                        map.put("image", R.drawable.icon_share_sdk_clipboard);
                    }
                    map.put("item", res.getString(R.string.share_sdk_copy));
                    map.put("sharetype", ShareType.ShareTypeCopy);
                    break;
                }
                case ShareTypeWXWork:
                {
                    if (shareTypes > 0 && (shareTypes & 0x1000) != 0x1000)
                        break;
                    map = new HashMap<String, Object>();
                    int shareTypeWXWork = ShareType.ShareTypeWXWork.getValue();
                    if (iconMap.size() > 0 && iconMap.containsKey(shareTypeWXWork) && (!TextUtils.isEmpty(iconMap.get(shareTypeWXWork))))
                    {
                        map.put("image", iconMap.get(shareTypeWXWork));
                    } else
                    {
                        map.put("image", R.drawable.icon_share_sdk_wxwork);
                    }
                    map.put("item", res.getString(R.string.share_sdk_wxwork));
                    map.put("sharetype", ShareType.ShareTypeWXWork);
                    break;
                }
                default:
                    break;
            }
            // The map stays null for channels masked out by shareTypes and for None, QQZone,
            // OSMore, Cancel, CancelTotal and IM, which have no case, so those are dropped without
            // leaving a gap.
            if(map != null){
                listItems.add(map);
            }
        }

        //move add position
        for (Map<String, Object> map : listItems)
        {
            // Positions are numbered only after filtering, so each equals the item's index in the
            // list and the grid index passed to onItemClick. With two kept items they are 0 and 1.
            map.put("position", position);
            position++;
        }
        return listItems;
    }


    /**
     * The context must not be the application context, because a Dialog needs a window to attach
     * to. A null context throws NullPointerException at that first check. Both listeners are
     * invoked without a null check when their events occur.
     */
    public static void showShareView(final Context context, final ShareModel shareModel, final ShareItemButtonSelectedListener listener, final ShareCancelButtonClickedListener cancelListener)
    {
        if (context == context.getApplicationContext())
        {
            throw new IllegalArgumentException();
        }

        // Replaces the shared static dialog; any earlier dialog is not dismissed here.
        mDialog = new Dialog(context, R.style.ShareSDKCtripDialog_Alert);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.share_view_layout, null);
        view.setMinimumWidth(2000);

        TextView cancelButton = (TextView) view.findViewById(R.id.share_sdk_cancel_btn);
        // 获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        // The screen size is only used for the debug log below.
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        CorpLog.d("CTShareView", "CTShareView width = " + width + " height = " + height);

        // 为取消按钮添加事件
        if (cancelButton != null)
        {
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Dismisses first, then reports. The null check guards the static dialog
                    // field, not the listener.
                    if (mDialog != null)
                    {
                        mDialog.dismiss();
                        cancelListener.onCancelButtonClicked();
                    }
                }
            });
        }

        final GridView gridView = (GridView) view.findViewById(R.id.share_sdk_gridView);
        gridView.setNumColumns(numColumns);
        int[] to = new int[]{ R.id.item_imageView_share_sdk, R.id.item_textView_share_sdk };

        // Rebuilt on every call, so the click handler, which reads this static field, matches the
        // adapter installed just below.
        listItems = initAllShareButton(context, shareModel);

        // With no channel left there is only a toast. The dialog created above stays in mDialog
        // but is never shown.
        if (listItems.size() == 0)
        {
            ShareUtil.showToast(context, "您还没有安装微信或者QQ哦！");
        } else
        {

            ShareCellAdapter simpleAdapter = new ShareCellAdapter(context, listItems);
            gridView.setAdapter(simpleAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                {
                    // Finds the item whose stored position equals the tapped index. Position is
                    // stored as an Integer, so the round trip through String gives back the same
                    // number.
                    for (HashMap<String, Object> currentItem : listItems)
                    {
                        if (currentItem.get("position") != null && Integer.valueOf(String.valueOf(currentItem.get("position"))) == i)
                        {
                            ShareType type = (ShareType) currentItem.get("sharetype");
                            listener.onItemButtonSelected(type);
                            gridView.requestFocus();
                            break;

                        }
                    }
                    // Runs whether or not a matching item was found, so every tap closes the
                    // dialog.
                    mDialog.dismiss();
                }
            });

            // Anchors the window to the bottom edge with the given offsets. The attributes are
            // applied through onWindowAttributesChanged before the content is set and the dialog
            // is shown.
            Window dialogWindow = mDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0; // 新位置X坐标

            lp.y = -1000; // 新位置Y坐标
            lp.gravity = Gravity.BOTTOM;

            mDialog.onWindowAttributesChanged(lp);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setContentView(view);
            mDialog.show();
        }
    }
}
