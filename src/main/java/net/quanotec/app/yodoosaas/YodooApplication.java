/*
 * Starts the app's SDKs when the process is created, in this order: the speech SDK, push
 * registration, the global Universal Image Loader, and then the shared UserController. Most
 * account data, such as username, token, password, user, contacts, groups, cities and area codes,
 * is forwarded to that static controller, and several calls cast it to AppContext first. Login
 * state, the push device id, the bank card and the country list are kept only in this instance's
 * fields. The static instance and appContext are set at the start of onCreate, so getInstance
 * returns null until the platform has created the application.
 */
package net.quanotec.app.yodoosaas;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.easemob.EMCallBack;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.controller.UserController;
import net.quanotec.app.yodoosaas.domain.EasemobUser;
import net.quanotec.app.yodoosaas.entity.BankCardInfo;
import net.quanotec.app.yodoosaas.entity.Country;
import net.quanotec.app.yodoosaas.entity.CountryAreaCode;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.InternationalCity;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;

/**
 * 应用程序
 */
public class YodooApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate and never cleared afterwards.
     */
    private static YodooApplication instance;
    public static Context appContext;
    public static String emptyText = "";

    public static boolean debugMode;

    public static UserController controller;

    static {
        // Built in the static initializer, before onCreate runs, but only initialized by
        // controller.init at the end of onCreate. Many wrappers below cast this public field to
        // AppContext, so any value assigned to it must be an AppContext for them to work.
        controller = new AppContext();
    }

    /**
     * Kept only in memory and not persisted, so it is false again after the process restarts.
     */
    private boolean loggedIn;
    /**
     * Filled asynchronously by the push registration callback; it stays null until registration
     * succeeds.
     */
    private String deviceId;
    private HashMap<String, Boolean> featureFlags;
    private int retryCount;
    private BankCardInfo bankCard;
    private int unreadCount;
    private String currentAccount;
    /**
     * Kept in memory only, unlike area codes, which go through the controller.
     */
    private List<Country> countries;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = this;

        // One try covers every setup step. If an earlier step throws, the later ones, including
        // ImageLoader.init and controller.init, are skipped and the exception is only printed, so
        // the app still starts.
        try {

            // The speech SDK's app id is read from app configuration and passed to it as an
            // "appid=" parameter string.
            SpeechUtility.createUtility(this, "appid=" + AppUtils2.getConfigValue(this, "SPEECH_APPID"));

            initPush(instance);

            File cacheDir = StorageUtils.getOwnCacheDirectory(this, "brightdesk/Cache");// 获取到缓存的目录地址
            // 创建配置ImageLoader(所有的选项都是可选的,只使用那些你真的想定制)，这个可以设定在APPLACATION里面，设置为全局的配置参数
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .memoryCacheExtraOptions(480, 800) // 内存缓存文件的最大长宽
                    .threadPoolSize(3)//线程池内加载的数量
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 内存缓存的最大值
                    .memoryCacheSize(2 * 1024 * 1024)
                    .discCacheSize(50 * 1024 * 1024)// 50 Mb sd卡(本地)缓存的最大值
                    .tasksProcessingOrder(QueueProcessingType.LIFO)//设置加载显示图片队列进程
                    .discCacheFileCount(100) //缓存的文件数量
                    .discCache(new UnlimitedDiscCache(cacheDir))// 自定义缓存路径
                    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                    .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
                    .writeDebugLogs()
                    .build();//开始构建
            // The global ImageLoader singleton has to be initialized before other code displays
            // images with it.
            ImageLoader.getInstance().init(config);
            // Passes the application context, which outlives every activity, to the controller.
            controller.init(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registration is asynchronous: the callback fires later, so the device id is not yet
     * available when onCreate returns.
     */
    private void initPush(Context applicationContext) {
        PushServiceFactory.init(applicationContext);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("alipush onSuccess==", "pushService deviceID==:" + pushService.getDeviceId());
                // The id is read from the push service again rather than taken from the response
                // string.
                setDeviceId(pushService.getDeviceId());
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // On failure the device id stays null, and no retry is made here.
                Log.e("alipush  onFailed=====", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    public static YodooApplication getInstance() {
        return instance;
    }

    /**
     * These map accessors go through the AppContext type rather than the UserController interface,
     * so they depend on the cast succeeding.
     */
    public Map<String, EasemobUser> getEasemobUsers() {
        return ((AppContext) controller).getEasemobUsers();
    }

    public Map<String, User> getContactUsers() {
        return ((AppContext) controller).getContactUsers();
    }

    public Map<String, User> getFriendUsers() {
        return ((AppContext) controller).getFriendUsers();
    }

    public Map<String, Group> getGroups() {
        return ((AppContext) controller).getGroups();
    }

    public void setContactUsers(Map<String, User> contacts) {
        ((AppContext) controller).setContactUsers(contacts);
    }

    public void setGroups(Map<String, Group> groups) {
        ((AppContext) controller).setGroups(groups);
    }

    /**
     * Plain pass-throughs: where each value is actually stored is decided by the controller.
     */
    public String getUsername() {
        return controller.getUsername();
    }

    public void setUsername(String username) {
        controller.setUsername(username);
    }

    public void setToken(String token) {
        controller.setToken(token);
    }

    public String getToken() {
        return controller.getToken();
    }

    public String getPassword() {
        return controller.getPassword();
    }

    public void setUser(User user) {
        controller.setUser(user);
    }

    public User getLoginUser() {
        return controller.getUser();
    }

    public void setPassword(String password) {
        controller.setPassword(password);
    }

    public String getIdentityUsername() {
        return controller.getIdentityUsername();
    }

    public boolean getLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getPushDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public HashMap<String, Boolean> getFeatureFlags() {
        return featureFlags;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Hands the callback to the controller, then clears the controller's stored password by
     * passing null.
     */
    public void setChatCallback(EMCallBack emCallBack) {
        controller.setChatCallback(emCallBack);
        setPassword(null);
    }

    public BankCardInfo getBankCard() {
        return bankCard;
    }

    public void setBankCard(BankCardInfo bankCard) {
        this.bankCard = bankCard;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Keeps the value in memory and also writes it to preferences under "service_url", so the
     * value survives a restart even though the field does not.
     */
    public void setCurrentAccount(String currentAccount) {
        this.currentAccount = currentAccount;
        PreferenceHelper.getInstance(this).put("service_url", currentAccount);
    }

    /**
     * The controller keeps cities per language key; this method only forwards the call.
     */
    public List<InternationalCity> getInternationalCities(String currentLanguage) {
        return ((AppContext) controller).getInternationalCities(currentLanguage);
    }

    public void setInternationalCities(String currentLanguage, List<InternationalCity> cities) {
        ((AppContext) controller).setInternationalCities(currentLanguage, cities);
    }

    /**
     * The controller keeps the list as a JSON string. A null or empty string yields null.
     * Otherwise Gson's TypeToken supplies the generic List<User> type, which a plain class literal
     * cannot express.
     */
    public List<User> getUserList() {
        String json = controller.getUserListJson();
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<List<User>>() {
            }.getType();
            return JsonUtils.fromJson(json, type);
        }
        return null;
    }

    public void setUserList(List<User> users) {
        // A null list is passed to the controller as null JSON instead of being serialized.
        String json = users != null ? JsonUtils.toJson(users) : null;
        controller.setUserListJson(json);
    }

    public List<Country> getCountries() {
        return countries;
    }

    public void setCountries(List<Country> countries) {
        this.countries = countries;
    }

    public void setCountryAreaCodes(List<CountryAreaCode> areaCodeList) {
        controller.setCountryAreaCodes(areaCodeList);
    }

    public List<CountryAreaCode> getCountryAreaCodes() {
        return controller.getCountryAreaCodes();
    }


}
