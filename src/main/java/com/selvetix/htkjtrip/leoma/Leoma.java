/*
 * Holds the native side of a JavaScript bridge. At construction it reads LeomaAPI.js from assets,
 * registers one MessageHandler per listed name and builds a rights table. It then serves injection
 * scripts made from asset templates, with markers replaced by environment or rights text. Each
 * page call reaches LeomaInterActionDispatcher, which drops repeat calls to guarded handlers or
 * repeat forward frame opens, binds the registered handler to the current delegate and request,
 * and runs it. nativeMap and recordWebView are shared with MessageHandler, whose finishHandler
 * clears them on any non-success result.
 */
package com.selvetix.htkjtrip.leoma;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;
import com.selvetix.htkjtrip.corpfoundation.base.Env;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.logger.LeomaLogInfo;
import com.selvetix.htkjtrip.corpfoundation.utils.AppInfoUtil;
import com.selvetix.htkjtrip.corpfoundation.utils.IOUtils;
import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.leoma.model.InitFrame;
import com.selvetix.htkjtrip.leoma.model.LeomaInteractionBean;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Leoma {

    /**
     * Created lazily by getInstance, and all state below lives on this one object.
     */
    private static Leoma instance;
    private String injectFunction;
    public static final String SYSTEM_CONTACTS = "Business.system_contacts";
    public static final String PLATFORM_SHARE = "Business.platform_share";
    public static final String REMITTANCE_INFO = "NativeScene.remittance_info";
    public static final String INIT_FRAME = "AppNavigator.init_frame";
    public static final String MAP = "NativeScene.map";
    public static final String LOGIN = "NativeScene.login";
    public static final String SHARE = "NativeComponent.share";
    public static final String CHOOSE_FILE = "NativeComponent.choose_file";
    public static final String PICKUP_LOCATION = "NativeScene.pickup_location";
    public static final String ALI_PAY_DEAL = "Business.alipay_deal";
    public static final String IMAGE_PICKER = "NativeScene.image_picker";
    public static final String PHOTO_GALLERY = "NativeScene.photo_gallery";
    public static final String VOIP_CALL = "Business.voip_call";
    public static final String EASY_RIDE_MAP= "NativeScene.easyride_map";
    public static final String CONVERSATION_START= "CorpConversation.conversation_start";
    /**
     * Maps a handler name such as Business.alipay_deal to the instance its static factory
     * returned. One instance is reused for every call to that name.
     */
    private HashMap<String, MessageHandler> messageHandlers = new HashMap<>();
    /**
     * Adding never checks for duplicates, so the same permission can be stored twice, and lookups
     * scan the list.
     */
    private ArrayList<String> checkedPermission = new ArrayList<>();
    private String currentSiteInjectJs;

    private String currentSiteEnvironmentJs;

    /**
     * Maps each right key from LeomaAPI.js to a boolean. getInjectJs splices its members, without
     * braces, into the inject script.
     */
    private JSONObject rights = new JSONObject();
    private String leomaInjectJS;
    /**
     * Created only in debug builds and filled only by record, which is also called only in debug
     * builds.
     */
    private List<String> initFrameParamsList;
    /**
     * Holds the site of the last forward INIT_FRAME that was let through. An empty string means
     * none, so the next one is accepted.
     */
    private String recordWebView;
    /**
     * Holds guarded handler names that are currently claimed. While a name is present, further
     * calls to it are refused until removeHandlerFromMap drops it.
     */
    private HashMap<String,String> nativeMap;
    /**
     * hasOpen guards only the names in this list. Arrays.asList gives a fixed-size list, so
     * entries cannot be added later.
     */
    private List<String> idempotencyFunction;

    private String generateInjectFunctionJs() {
        // Read once in the constructor and cached in injectFunction.
        return IOUtils.readStringFromAssets(CorpContextHolder.getContext(), "injectFunction.js");
    }

    private Leoma() {
        // Fills messageHandlers and rights from LeomaAPI.js, so both are complete by the time
        // getInstance returns.
        registerHandlers();
        injectFunction = generateInjectFunctionJs();
        leomaInjectJS = IOUtils.readStringFromAssets(CorpContextHolder.getContext(), "LeomaInject.js");
        if (Env.isDebug) {
            initFrameParamsList = new ArrayList<>();
        }
        nativeMap=new HashMap<>();
        //幂等性方法包括：支付接口,唤醒界面接口
        idempotencyFunction= Arrays.asList(ALI_PAY_DEAL,VOIP_CALL,SYSTEM_CONTACTS, EASY_RIDE_MAP,
                MAP,IMAGE_PICKER,REMITTANCE_INFO,PICKUP_LOCATION,LOGIN,PHOTO_GALLERY,SHARE,PLATFORM_SHARE,
                CONVERSATION_START,CHOOSE_FILE
        );
    }

    /**
     * 生成website Inject JS
     */
    public void generateSiteInjectJs(String version, String site, boolean remote,String host,String scheme,int frameIndex,String data) {
        // The data member is put last. If data is not valid JSON, the JSONException is printed and
        // only that member is missing from the environment.
        JSONObject environmentObject = new JSONObject();
        try {
            environmentObject.put("site", site);
            environmentObject.put("version", version);
            environmentObject.put("remote", remote);
            environmentObject.put("host",host);
            environmentObject.put("scheme",scheme);
            environmentObject.put("frameIndex",frameIndex);
            environmentObject.put("nativeLogin",false);
            environmentObject.put("channel", AppInfoUtil.getMarketChannel());
            if(!TextUtils.isEmpty(data)){
                JSONObject dataEnvironment=new JSONObject(data);
                environmentObject.put("data",dataEnvironment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Keeps the full JSON text, braces included, for getCurrentSiteEnvironmentJs.
        currentSiteEnvironmentJs = environmentObject.toString();
        String siteJS = IOUtils.readStringFromAssets(CorpContextHolder.getContext(), "SiteInject.js");
        String[] components = siteJS.split("/\\*\\*/");
        //去除js对象的{}
        String env = environmentObject.toString().substring(1, environmentObject.toString().length() - 1);
        // env has the outer braces stripped, so for example {"site":"a","remote":true} becomes
        // "site":"a","remote":true and sits inside the template's own object literal.
        currentSiteInjectJs = components[0].concat(env).concat(components[1]);
    }


    /**
     * 从JS的字符串中获取Handler和Right信息，生成Right字符串提供给次级Web使用
     */
    private void generateRights(String key, String handlerName) {
        try {
            // The key arrives as Key:value, for example DeviceInfo:true, and both halves are
            // expected.
            String[] pair = key.split(":");
            String realKey = pair[0];
            String realValue = pair[1];

            // A repeated key keeps the value from its first occurrence.
            if (rights.has(realKey)) {
                //Key存在
                if (rights.has("Handlers")) {
                    rights.getJSONArray("Handlers").put(handlerName);
                }
            } else {
                //新Key
                JSONObject right = new JSONObject();
                right.put("Key", realKey);
                right.put("Platform", "Android");
                right.put("FromVersion", "6.0");
                JSONArray handlers = new JSONArray();
                handlers.put(handlerName);
                right.put("Handlers", handlers);
                // Any value other than the exact text false counts as granted, so DeviceInfo:False
                // stores true.
                rights.put(realKey, !realValue.equals("false"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean getBackward(LeomaInteractionBean interactionData) {
        String handler = interactionData.getHandler();
        // Defaults to true. Only an INIT_FRAME call whose data has backward false or missing
        // counts as forward, since optBoolean returns false for an absent member.
        boolean backward = true;
        if (!TextUtils.isEmpty(handler) && handler.equals(INIT_FRAME)) {
            Object data = interactionData.getData();
            if (data != null) {
                JSONObject jsonObject = null;
                try {
                    // data is a model object, so it is serialised and parsed again to read members
                    // by name.
                    jsonObject = new JSONObject(JsonUtils.toJson(data));
                    backward = jsonObject.optBoolean("backward");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return backward;
    }

    private String getFrameSite(LeomaInteractionBean interactionData) {

        String handler = interactionData.getHandler();
        // Stays null unless this is an INIT_FRAME call with a frame object. A frame without a site
        // gives an empty string, which callers treat like null.
        String site = null;
        if (!TextUtils.isEmpty(handler) && handler.equals(INIT_FRAME)) {
            Object data = interactionData.getData();
            if (data != null) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(JsonUtils.toJson(data));
                    JSONObject jsonObjectFrame = jsonObject.optJSONObject("frame");
                    if (jsonObjectFrame != null) {
                        site = jsonObjectFrame.optString("site");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return site;
    }

    /**
     * Checking and claiming happen in one step: the first call to a guarded name records it and
     * returns false. Example: a second Business.alipay_deal call while the first is still recorded
     * returns true and is dropped.
     */
    private boolean hasOpen(String handler) {
        if (needPreventRepeat(handler)) {
            // The constructor already creates the map; this only re-creates it if it is null.
            if (nativeMap == null) {
                nativeMap = new HashMap<>();
            }
            if (nativeMap.get(handler) != null) {
                return true;
            } else {
                nativeMap.put(handler, handler);
            }
        }
        return false;
    }

    /**
     * Refuses a forward INIT_FRAME to the same site as the last accepted one. Example: two forward
     * calls for site a in a row; the first records a and passes, and the second returns true. A
     * call for site b replaces the record. Backward calls and calls without a site never touch it.
     */
    private boolean hasOpenWebView(LeomaInteractionBean interactionData) {
        if (recordWebView == null) {
            recordWebView = "";
        }
        String webViewSite = getFrameSite(interactionData);
        if (!TextUtils.isEmpty(webViewSite) && !getBackward(interactionData)) {
            if (webViewSite.equals(recordWebView)) {
                return true;
            } else {
                recordWebView = webViewSite;
            }
        }
        return false;
    }

    public void resetRecordWebView() {
        recordWebView = "";
    }

    private void record(LeomaInteractionBean interactionData) {

        Object data = interactionData.getData();
        String handler = interactionData.getHandler();
        if (!TextUtils.isEmpty(handler) && handler.equals(INIT_FRAME) && data != null) {
            Gson gson = new Gson();
            initFrameParamsList.add(gson.toJson(data));
        }
    }

    private void logHandler(String handler, LeomaInteractionBean interactionData) {

        // The handler parameter is not read; the name comes from interactionData.
        LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.INVOKEHANDLER, interactionData.getHandler(), interactionData.getData() == null ? null : interactionData.getData().toString());
    }



    private boolean needPreventRepeat(String handler) {
        if (!TextUtils.isEmpty(handler) && idempotencyFunction != null && idempotencyFunction.size() != 0) {
            if (idempotencyFunction.contains(handler)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 注册给定的HandlerName对应的handler到MessageHandlerMap中
     *
     * @param name    xx.xx
     */
    private void registerHandler(String name) {
        try {
            // Business.alipay_deal, for example, gives the class part Business and the method part
            // alipay_deal.
            String[] parts = name.split("\\.");
            if (parts.length != 2) {
                Log("Error:Handler Name Must be like <XX.XX>,such as app.login");
                return;
            }
            String handlerType = parts[0];
            if (TextUtils.isEmpty(handlerType)) {
                Log("no such HandlerType");
                return;
            }
            //Leoma.messageHandlers包含了HandlerMap信息，缺少HandlerRights信息
            Method method_execute_1 = Class.forName("com.selvetix.htkjtrip.model.handler." + handlerType).getMethod(parts[1]);
            registerHandler(name, (MessageHandler) method_execute_1.invoke(null));
        } catch (Exception e) {
            // A reflection or cast failure is only logged. The name stays unregistered, so later
            // calls to it get Illegal from the dispatcher.
            Log("error occurred " + name);
        }
    }


    /**
     * 注册自定义Handler到messageHandlers中
     *
     * @param name     xx.xx
     * @param handler  handler实例
     */
    private void registerHandler(String name, MessageHandler handler) {
        messageHandlers.put(name, handler);
    }

    /**
     * 注册Assets文件夹中的LeomaAPI.js中的所有HandlerName和nativeHandler到MessageHandlerMap和Rights中
     */
    private void registerHandlers() {
        String apis = IOUtils.readStringFromAssets(CorpContextHolder.getContext(), "LeomaAPI.js");
        // Accepts \n, \r\n or \r line endings, and each line must read Name#Key:value.
        String[] lines = apis.split("\n|\r\n|\r");
        for (String line : lines) {
            String[] pair = line.split("#");
            // Blank lines and lines with zero or several # are logged and skipped.
            if (pair.length != 2) {
                Log("Error:API Must be like xx#xx,such as DeviceApp.device_info#DeviceInfo:true");
                continue;
            }
            // generateRights runs whether or not registration of the handler succeeded.
            String handlerName = pair[0];
            //用nativeName注册handler
            registerHandler(pair[0]);
            //用name生成handlerRight信息
            generateRights(pair[1], handlerName);
        }
    }

    /**
     * 生成初始化navigator的Request请求
     */
    public LeomaInteractionBean generateNativeNavigatorRequest(Fragment fragment, int nav) {

        // Builds an INIT_FRAME request with interAction 1 that carries the navigation index, the
        // now flag and the fragment object itself.
        LeomaInteractionBean request = new LeomaInteractionBean();
        request.setHandler(INIT_FRAME);
        request.setInterAction(1);
        InitFrame data = new InitFrame();
        data.setNavi(nav);
        data.setNow(true);
        data.setFragment(fragment);
        request.setData(data);
        return request;
    }

    /**
     * 生成Leoma框架注入JS
     */
    public String getInjectJs() {
        String[] injectJSComponents = new String(leomaInjectJS).split("/\\*\\$1\\*/");

        // Core is fixed at 4, the other values come from Config, and the text ends with a comma.
        String env = "Platform:" + Config.Platform + ", Core:4, Async:" + Config.Async + ", Sync:" + Config.Sync + ",";
        String injectJS = injectJSComponents[0].concat(env).concat(injectJSComponents[1]);

        String[] temp = injectJS.split("/\\*\\$2\\*/");

        String rightString = rights.toString();

        // Strips the braces, so {"DeviceInfo":true} becomes "DeviceInfo":true.
        String right = rightString.substring(1, rightString.length() - 1);

        return temp[0].concat(right).concat(temp[1]);
    }

    public void addCheckedPermission(String permission) {
        checkedPermission.add(permission);
    }

    public boolean isPermissionChecked(String permission) {
        return checkedPermission.contains(permission);
    }

    /**
     * MessageHandler.finishHandler calls this on any non-success result, which lets the same
     * guarded handler run again.
     */
    public void removeHandlerFromMap(String handler) {
        if (nativeMap != null) {
            nativeMap.remove(handler);
        }
    }

    public String getInjectFunction() {
        return injectFunction;
    }

    /**
     * 内部方法
     *
     * @param message 日志内容
     */
    public void Log(String message) {
        CorpLog.i("Leoma", message);
    }


    /**
     * leoma框架中添加到window对象上的LeomaInterActionDispatcher提供入口调用
     *
     * @param interactionData 用户交互数据
     * @param wv              操作WebView的接口
     * @return 交互响应
     */
    public Object LeomaInterActionDispatcher(LeomaInteractionBean interactionData, WebViewOperationDelegate wv) {


        // A null request is ignored and yields null.
        if (interactionData != null) {
            if (Env.isDebug) {
                // Debug builds keep every INIT_FRAME payload for getInitFrameParamsList.
                record(interactionData);
            }
            String handler = interactionData.getHandler();
            // hasOpen claims the name before the lookup below, so even an unknown guarded name is
            // recorded. The Illegal finish then releases it again.
            if (hasOpen(handler)) {
                LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.INVOKEHANDLERREPEAT, null, LeomaLogInfo.Status.INVOKEHANDLERREPEAT.name() + " " + interactionData.getRawData());
                return null;
            }
            if (hasOpenWebView(interactionData)) {
                LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.INVOKEHANDLERREPEAT, null, LeomaLogInfo.Status.INVOKEHANDLERREPEAT.name() + " " + interactionData.getRawData());
                return null;
            }
            MessageHandler messageHandler = messageHandlers.get(handler);
            if (messageHandler == null) {
                // a handler LeomaAPI.js does not name: the bridge answers Illegal
                messageHandler = new MessageHandler();
                messageHandler.initMessageHandler(wv, interactionData);
                // Any non-success finish also removes the name from nativeMap and resets
                // recordWebView.
                return messageHandler.finishHandler(ResponseStatusCode.Illegal, null);
            }
            // The registered instance is shared, so this overwrites the delegate and request left
            // from any earlier call before execute runs.
            messageHandler.initMessageHandler(wv, interactionData);
            //logInfo
            logHandler(handler, interactionData);

            // Whatever execute returns goes back to the bridge, and the base MessageHandler
            // returns null.
            Object response = messageHandler.execute();
            return response;
        }
        return null;
    }


    public  List<String> getInitFrameParamsList() {
        return initFrameParamsList;
    }

    public String getCurrentSiteEnvironmentJs() {
        return currentSiteEnvironmentJs;
    }

    public String getCurrentSiteInjectJs() {
        return currentSiteInjectJs;
    }

    public void setCurrentSiteEnvironmentJs(String currentSiteEnvironmentJs) {
        this.currentSiteEnvironmentJs = currentSiteEnvironmentJs;
    }

    public void setCurrentSiteInjectJs(String currentSiteInjectJs) {
        this.currentSiteInjectJs = currentSiteInjectJs;
    }

    /**
     * Created on first use. The constructor reads assets through CorpContextHolder.getContext(),
     * so that context must be available before the first call.
     */
    public static Leoma getInstance() {
        if (instance == null) {
            instance = new Leoma();
        }
        return instance;
    }

}
