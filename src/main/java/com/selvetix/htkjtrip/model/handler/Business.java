/*
 * Builds one MessageHandler per static factory, each carrying out a native action asked for
 * through interactionData: paying through AlipayApi, checking that the payment app is installed,
 * confirming app exit, reading or picking contacts, opening a URL, sharing to or opening a social
 * app, and setting a launcher badge count. Each execute first calls super.execute, then reads the
 * inherited interactionData and webView, and answers through finishHandler with a
 * ResponseStatusCode and a payload. Asynchronous handlers return null from execute and call
 * finishHandler later from a listener or a background runnable. Several of them also call
 * Leoma.removeHandlerFromMap with a key of the form Business.<factory name>. The two contacts
 * handlers share a permission flow: they ask once, then record both permissions in Leoma as
 * checked, so later calls without the permissions answer Deny without asking again.
 */
package com.selvetix.htkjtrip.model.handler;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.ActivityStack;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.permission.IPermissionCallBack;
import com.selvetix.htkjtrip.corpfoundation.permission.PermissionUtil;
import com.selvetix.htkjtrip.corpfoundation.permission.RationaleType;
import com.selvetix.htkjtrip.ui.widget.ConfirmDialog;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.leoma.Leoma;
import com.selvetix.htkjtrip.leoma.MessageHandler;
import com.selvetix.htkjtrip.leoma.ResponseStatusCode;
import com.selvetix.htkjtrip.leoma.WebViewOperationDelegate;
import com.selvetix.htkjtrip.model.dto.Contact;
import com.selvetix.htkjtrip.model.protocol.OnPayFinishListener;
import com.selvetix.htkjtrip.model.protocol.OnPickListener;
import com.selvetix.htkjtrip.model.share.AlipayApi;
import com.selvetix.htkjtrip.model.share.ShareOpenApp;
import com.selvetix.htkjtrip.share.ShareManager;
import com.selvetix.htkjtrip.share.ShareModel;
import com.selvetix.htkjtrip.share.ShareResult;
import com.selvetix.htkjtrip.share.ShareType;
import com.selvetix.htkjtrip.share.qq.QQApi;
import com.selvetix.htkjtrip.share.wechat.WeChatApi;
import com.selvetix.htkjtrip.share.weibo.WeiboApi;
import com.selvetix.htkjtrip.share.wxwork.WXWorkApi;
import com.selvetix.htkjtrip.ui.activity.BaseCorpActivity;
import com.selvetix.htkjtrip.util.AppUtils;
import com.selvetix.htkjtrip.util.BadgeUtils;
import com.selvetix.htkjtrip.util.ContactUtil;
import com.selvetix.htkjtrip.util.DialogUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yodoo.crec.android.R;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static factories, and every call returns a new anonymous handler, so one invocation
 * never sees another's fields; shared state lives only in Leoma, the API singletons and the
 * activity stack.
 */
public class Business {

    /**
     * 支付宝支付
     * @return
     */
    public static MessageHandler alipay_deal(){
        // Reads sign, signType and orderDetail from the request, builds the signed order string
        // and passes it to AlipayApi.pay. On the normal path execute returns null, and the result
        // arrives later through OnPayFinishListener.
        return new MessageHandler() {

            @Override
            public Object execute() {
                super.execute();
                try {
                    // Called with the application context before any check, so it runs even when
                    // the request is then rejected as Illegal.
                    AlipayApi.generate(CorpConfig.appContext);
                    // Missing interaction data is answered as Illegal, and the finishHandler
                    // result is returned directly.
                    if (interactionData == null) {
                        return finishHandler(ResponseStatusCode.Illegal, false);
                    }
                    // Serialises the data to JSON and parses it back as a Gson tree; a value that
                    // is not a JSON object makes getAsJsonObject throw, and the catch block below
                    // turns that into Error.
                    JsonObject jsonObject = new JsonParser().parse(JsonUtils.toJson(interactionData.getData())).getAsJsonObject();
                    String sign = null;
                    if(jsonObject.has("sign")){
                        sign = jsonObject.get("sign").getAsString();
                    }
                    String signType = null;
                    if(jsonObject.has("signType")){
                        signType = jsonObject.get("signType").getAsString();
                    }
                    String orderDetail = null;
                    if(jsonObject.has("orderDetail")){
                        orderDetail = jsonObject.get("orderDetail").getAsString();
                    }

                    // Only signType has a default (RSA); sign and orderDetail are required.
                    if (signType == null) {
                        signType = "RSA";
                    }
                    // If either required key is absent the request is answered as Illegal; here
                    // the finishHandler result is discarded and null is returned.
                    if (sign == null || orderDetail == null) {
                        finishHandler(ResponseStatusCode.Illegal, false);
                        return null;
                    }

                    // Reached only after validation passes, right before the payment call whose
                    // outcome is delivered asynchronously.
                    prepareAsyncExecute();

                    // URLEncoder turns a literal plus into %2B and a space into a plus, so the
                    // replace makes spaces come out as %2B as well. Example: orderDetail a=1 and
                    // sign ab+c= give a=1&sign="ab%2Bc%3D"&sign_type="RSA".
                    String alipayString = orderDetail + "&sign=\"" + URLEncoder.encode(sign, "utf-8").replace("+","%2B") + "\"&sign_type=\"" + signType + "\"";

                    AlipayApi.generate().pay(alipayString, new OnPayFinishListener() {

                        @Override
                        public void finishWithResult(String resultStatus) {
                            // Removes this handler's entry before any result is reported, whatever
                            // the status.
                            Leoma.getInstance().removeHandlerFromMap("Business.alipay_deal");

                            // Maps the result string: 9000 gives Success with payload true; 8000
                            // or 6004 give Error; 6001 gives Cancel; anything else, including
                            // null, gives Fail. TextUtils.equals treats null as unequal to every
                            // code.
                            if (TextUtils.equals(resultStatus, "9000")) {
                                finishHandler(ResponseStatusCode.Success, true);
                            } else if (TextUtils.equals(resultStatus, "8000")
                                    || TextUtils.equals(resultStatus, "6004")) {
                                finishHandler(ResponseStatusCode.Error, false);
                            } else if (TextUtils.equals(resultStatus, "6001")) {
                                finishHandler(ResponseStatusCode.Cancel, false);
                            } else {
                                finishHandler(ResponseStatusCode.Fail, false);
                            }
                        }
                    });

                } catch (Exception  e) {
                    // Any exception while parsing, encoding or starting the payment is answered as
                    // Error, and execute then returns null.
                    finishHandler(ResponseStatusCode.Error, false);
                    e.printStackTrace();
                }

                return null;
            }
        };
    }

    /**
     * 支付是否安装
     * @return
     */
    public static MessageHandler alipay_is_installed(){
        // Always answers Success, with the installed flag as the payload. When the app is missing,
        // execute also shows a confirm dialog on the current activity before returning.
        return new MessageHandler() {

            @Override
            public Object execute() {
                super.execute();
                boolean isInstalled = AlipayApi.generate(CorpContextHolder.getContext()).isInstalled();
                if(!isInstalled){
                    try {
                        // The dialog is built on the activity at the top of ActivityStack.
                        // Failures while building or showing it are only printed and do not change
                        // the result.
                        Activity currentActivity = ActivityStack.Instance().curr();
                        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(currentActivity);
                        builder.setMessage(MyContextWrapper.getContextWrapper().getString(R.string.tips_install_alipay));

                        builder.setPositiveButton(MyContextWrapper.getContextWrapper().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The positive button starts an ACTION_VIEW intent for the
                                // download page through CorpContextHolder's context and then
                                // dismisses the dialog.
                                Uri uri = Uri.parse("https://d.alipay.com");
                                CorpContextHolder.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton(MyContextWrapper.getContextWrapper().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        ConfirmDialog dialog = builder.createConfirm();

                        // The dialog cannot be cancelled, so back-press or an outside touch does
                        // not close it; only its two buttons do.
                        dialog.setCancelable(false);
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returned at once, without waiting for the user's choice in the dialog.
                return finishHandler(ResponseStatusCode.Success, isInstalled);
            }
        };
    }

    /**
     * APP 退出
     * @return
     */
    public static MessageHandler app_terminate() {
        // Posts the exit confirmation to the UI thread and returns null without calling
        // finishHandler, so this handler never answers the request.
        return new MessageHandler() {
            @Override
            public String execute() {
                super.execute();
                CorpTaskDispatcher.runOnUIThread( new Runnable() {
                    @Override
                    public void run() {
                        // The current activity is looked up when the runnable runs, not when
                        // execute is called.
                        DialogUtils.showConfirmExitAppDialog(CorpEngine.currentActivity());
                    }
                });
                return null;
            }
        };
    }

    /**
     * 读取设备通讯录
     *
     * @return
     */
    public static MessageHandler device_contacts() {
        // Returns the whole device contact map when both permissions are held. If they are not
        // held, it asks for them, and on grant it hands the same request back to Leoma so it is
        // dispatched again.
        return new MessageHandler() {
            @Override
            public String execute() {
                super.execute();
                // Both READ_CONTACTS and READ_PHONE_STATE must be granted; if either one is
                // missing, the permission branch runs.
                if(AppUtils.checkPermission(Manifest.permission.READ_CONTACTS) && AppUtils.checkPermission(Manifest.permission.READ_PHONE_STATE)){
                    // The contact map is read inside CorpTaskDispatcher's background runnable, and
                    // finishHandler is called from that runnable, after execute has returned null.
                    CorpTaskDispatcher.runBackGround(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, StringBuilder> contacts = ContactUtil.getFormatContactMap();
                            // A null or empty map is answered as Fail, and the map itself (null or
                            // empty) is still passed as the payload.
                            if(contacts == null || contacts.size() <= 0){
                                finishHandler(ResponseStatusCode.Fail, contacts);
                            }else{
                                finishHandler(ResponseStatusCode.Success, contacts);
                            }
                        }
                    });
                }else{
                    // If either permission was already marked as checked by an earlier denial, the
                    // request is answered as Deny without prompting again.
                    if(Leoma.getInstance().isPermissionChecked(Manifest.permission.READ_CONTACTS) || Leoma.getInstance().isPermissionChecked(Manifest.permission.READ_PHONE_STATE)){
                        finishHandler(ResponseStatusCode.Deny, null);
                        return null;
                    }
                    // Requests both permissions together, with the CONTACTS rationale, from the
                    // activity at the top of ActivityStack.
                    PermissionUtil.requestPermissions(ActivityStack.Instance().curr(),
                            new IPermissionCallBack() {
                                @Override
                                public void onPermissionsGranted(boolean allGranted, List<String> deniedPermissions) {
                                    if (allGranted) {
                                        // On a full grant, passes the same interactionData and
                                        // webView to Leoma's dispatcher, so the request is
                                        // dispatched again, now with the permissions held.
                                        Leoma.getInstance().LeomaInterActionDispatcher(interactionData, webView);
                                    } else {
                                        // Denying either permission marks both as checked, so the
                                        // next call without them takes the Deny shortcut above.
                                        Leoma.getInstance().addCheckedPermission(Manifest.permission.READ_CONTACTS);
                                        Leoma.getInstance().addCheckedPermission(Manifest.permission.READ_PHONE_STATE);
                                        finishHandler(ResponseStatusCode.Deny, null);
                                    }
                                }
                            }, new RationaleType[]{RationaleType.CONTACTS},
                            new String[]{Manifest.permission.READ_CONTACTS,Manifest.permission.READ_PHONE_STATE});
                }

                return null;
            }
        };
    }

    /**
     * Calls the page's JavaScript callback with the arguments 0, 2 and the data as a quoted
     * string. Null data becomes empty, and an empty or null callback skips the call. Example:
     * callback cb with data x runs cb(0,2,"x").
     */
    private static void onAppNotInstalled(WebViewOperationDelegate delegate, String data, String callback) {
        if (data == null) {
            data = "";
        }
        if (!TextUtils.isEmpty(callback)) {
            String callbackScript = callback + "(" + 0 + ","+ 2+",\"" + data + "\")";
            delegate.executeJS(callbackScript, null);
        }
    }

    /**
     * 打开链接
     * @return
     */
    public static MessageHandler open_url() {
        // Opens a URL taken from the request data in an external app chosen by the user, then
        // answers Success.
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                // Uses toString on the data, so interactionData and its data are expected to be
                // non-null here.
                String urlScheme = interactionData.getData().toString();
                if (TextUtils.isEmpty(urlScheme)) {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }
                if (!urlScheme.startsWith("http") && !urlScheme.startsWith("https")) {
                    urlScheme = CorpEngine.homeLocation().getScheme() + "://" + urlScheme;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urlScheme));
                // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
                // Success is answered as soon as the chooser starts, whatever the user picks.
                CorpConfig.appContext.startActivity(Intent.createChooser(intent, "请选择浏览器").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    /**
     * 第三方分享 (微信,微博,QQ，微信Work)
     * @return
     */
    public static MessageHandler platform_share() {
        // Reads a ShareOpenApp from the request. If it has content (image, info or URL), a share
        // is started through ShareManager; otherwise the app chosen by platform is only opened.
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                try {
                    // Serialises the data into an org.json object. A JSONException, including one
                    // raised when the data is not a JSON object, is answered as Fail.
                    JSONObject  jsonObject = new JSONObject(JsonUtils.toJson(interactionData.getData()));

                    // Without a platform key the request is answered as Error.
                    if(jsonObject != null && jsonObject.has("platform")){
                        ShareOpenApp shareOpenApp = JsonUtils.fromJson(jsonObject.toString(), ShareOpenApp.class);
                        // Any one of image, info or URL being non-empty is enough to start a
                        // share; the title alone is not.
                        if(!TextUtils.isEmpty(shareOpenApp.getShareImg()) || !TextUtils.isEmpty(shareOpenApp.getShareInfo()) ||!TextUtils.isEmpty(shareOpenApp.getShareUrl())){
                            ShareManager shareManger = new ShareManager(CorpEngine.currentActivity());
                            // ShareModel takes title, info, URL and image in that order. The share
                            // type comes from the request, and the result listener only removes
                            // the handler entry.
                            shareManger.doOneShare(new ShareModel(shareOpenApp.getShareTitle(), shareOpenApp.getShareInfo(),
                                    shareOpenApp.getShareUrl(), shareOpenApp.getShareImg()), shareOpenApp.getShareType(),
                                    new ShareManager.CTShareResultListener() {
                                        @Override
                                        public void onShareResultBlock(ShareResult shareResult, ShareType shareType,
                                                                       String channel) {
                                            Leoma.getInstance().removeHandlerFromMap("Business.platform_share");
                                        }
                                    });
                            // For platform 1 the entry is also removed right after the share
                            // starts, without waiting for the listener.
                            if(shareOpenApp.getPlatform() == 1){
                                Leoma.getInstance().removeHandlerFromMap("Business.platform_share");
                            }
                        }else{
                            // Platform codes: 0 and 2 both open the WeChatApi app, 1 opens
                            // WeiboApi, 3 opens QQApi and 6 opens WXWorkApi. Any other value opens
                            // nothing but is still answered as Success.
                            switch (shareOpenApp.getPlatform()) {
                                case 0://微信
                                    WeChatApi api = WeChatApi.generate(CorpEngine.currentActivity());
                                    api.openAPP();
                                    break;
                                case 2://朋友圈
                                    WeChatApi weChatApi = WeChatApi.generate(CorpEngine.currentActivity());
                                    weChatApi.openAPP();
                                    break;
                                case 1://微博
                                    // Only this branch catches its own exceptions, so a failure
                                    // here is printed and the handler still goes on to answer
                                    // Success.
                                    try{
                                        WeiboApi weiboApi = WeiboApi.generate(CorpEngine.currentActivity());
                                        weiboApi.openApp();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    break;
                                case 3://QQ
                                    QQApi qqApi = QQApi.generate(CorpEngine.currentActivity());
                                    qqApi.openAPP();
                                    break;
                                case 6://企业微信
                                    WXWorkApi workApi = WXWorkApi.generate(CorpEngine.currentActivity());
                                    workApi.openAPP();
                                    break;
                                default:
                                    break;
                            }
                            // In open-only mode no listener follows, so the entry is removed right
                            // away.
                            Leoma.getInstance().removeHandlerFromMap("Business.platform_share");
                        }
                    }else{
                        return finishHandler(ResponseStatusCode.Error, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return finishHandler(ResponseStatusCode.Fail, null);
                }
                // Both the share path and the open path answer Success once started, not when the
                // share or app finishes.
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    /**
     * 选择系统通讯录
     * @return
     */
    public static MessageHandler system_contacts() {
        // Lets the user pick one contact with the system picker, started for
        // REQUEST_DEVICE_CONTACTS on the current BaseCorpActivity; the pick comes back through the
        // OnPickListener set here. Execute always returns null.
        return new MessageHandler() {
            @Override
            public String execute() {
                super.execute();
                if(AppUtils.checkPermission(Manifest.permission.READ_CONTACTS) && AppUtils.checkPermission(Manifest.permission.READ_PHONE_STATE)){
                    Activity currentActivity = CorpEngine.currentActivity();
                    // setPickListener exists only on BaseCorpActivity, so any other current
                    // activity is answered as Fail.
                    if (currentActivity instanceof BaseCorpActivity) {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        // Starts the picker and sets the listener before execute returns.
                        currentActivity.startActivityForResult(intent, BaseCorpActivity.REQUEST_DEVICE_CONTACTS);
                        ((BaseCorpActivity) currentActivity).setPickListener(new OnPickListener() {
                            @Override
                            public void onPickFinish(Contact contact) {
                                // Only a finished pick removes the handler entry; a cancel answers
                                // Cancel and leaves the entry in place.
                                Leoma.getInstance().removeHandlerFromMap("Business.system_contacts");
                                finishHandler(ResponseStatusCode.Success, contact);
                            }

                            @Override
                            public void onPickCancel() {
                                finishHandler(ResponseStatusCode.Cancel, null);
                            }
                        });

                    } else {
                        finishHandler(ResponseStatusCode.Fail, null);
                    }
                }else{
                    // The same Deny shortcut as in device_contacts: a permission marked as checked
                    // earlier answers Deny at once.
                    if(Leoma.getInstance().isPermissionChecked(Manifest.permission.READ_CONTACTS) || Leoma.getInstance().isPermissionChecked(Manifest.permission.READ_PHONE_STATE)){
                        finishHandler(ResponseStatusCode.Deny, null);
                        return null;
                    }
                    final Activity currentActivity = CorpEngine.currentActivity();
                    // The activity type is checked before asking, because the grant callback casts
                    // the captured activity to set the pick listener.
                    if (currentActivity instanceof BaseCorpActivity) {
                        PermissionUtil.requestPermissions(CorpEngine.currentActivity(),
                                new IPermissionCallBack() {
                                    @Override
                                    public void onPermissionsGranted(boolean allGranted, List<String> deniedPermissions) {
                                        CorpLog.e("onPermissionsGranted",allGranted+"");
                                        // On a full grant the picker starts right away, with no
                                        // second dispatch through Leoma.
                                        if (allGranted) {
                                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                            currentActivity.startActivityForResult(intent, BaseCorpActivity.REQUEST_DEVICE_CONTACTS);
                                            ((BaseCorpActivity) currentActivity).setPickListener(new OnPickListener() {
                                                @Override
                                                public void onPickFinish(Contact contact) {
                                                    Leoma.getInstance().removeHandlerFromMap("Business.system_contacts");
                                                    finishHandler(ResponseStatusCode.Success, contact);
                                                }

                                                @Override
                                                public void onPickCancel() {
                                                    finishHandler(ResponseStatusCode.Cancel, null);
                                                }
                                            });
                                        }else{
                                            finishHandler(ResponseStatusCode.Deny, null);
                                        }
                                        // Both permissions are marked as checked after either
                                        // outcome, so a later call without them goes straight to
                                        // Deny.
                                        Leoma.getInstance().addCheckedPermission(Manifest.permission.READ_CONTACTS);
                                        Leoma.getInstance().addCheckedPermission(Manifest.permission.READ_PHONE_STATE);
                                    }
                                }, new RationaleType[]{RationaleType.CONTACTS},
                                new String[]{Manifest.permission.READ_CONTACTS,Manifest.permission.READ_PHONE_STATE});

                    } else {
                        finishHandler(ResponseStatusCode.Fail, null);
                    }
                }
                return null;
            }
        };
    }

    /**
     * 设置未完成订单数量
     *
     * @return
     */
    public static MessageHandler unhandle_order_count() {
        // Sets the launcher badge count from the request data on one device maker only, and always
        // answers Success, whatever the device.
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                // The outer test excludes one manufacturer string and the inner one selects
                // another, both compared ignoring case. Only the inner match sets a badge; every
                // other device does nothing.
                if (!"Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                    if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
                        // The data must be a Double, or the cast throws; intValue truncates, so
                        // 3.0 gives 3 and 2.9 gives 2.
                        BadgeUtils.setHWBadge(((Double) interactionData.getData()).intValue());
                    }
                }
                return finishHandler(ResponseStatusCode.Success, null);

            }
        };
    }
}
