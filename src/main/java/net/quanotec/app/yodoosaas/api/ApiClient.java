/*
 * Wraps the app's REST calls. Every public method turns its arguments into a path, a query string
 * or a JSON body and hands them to one send routine, which builds an HttpRequest, attaches the
 * caller's callback and picks GET, POST, PUT or DELETE. getInstance applies the stored base URL
 * again on each call, so a changed setting takes effect on the next request. applySession keeps
 * the shared client's token header in line with the current session. The static helpers are
 * package-visible so the other API classes build requests the same way.
 */
package net.quanotec.app.yodoosaas.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.controller.GroupController.GroupType;
import net.quanotec.app.yodoosaas.entity.BankCardInfo;
import net.quanotec.app.yodoosaas.entity.Country;
import net.quanotec.app.yodoosaas.entity.Device;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.InvoiceMsg;
import net.quanotec.app.yodoosaas.entity.InvoiceResult;
import net.quanotec.app.yodoosaas.entity.NoticeUser;
import net.quanotec.app.yodoosaas.entity.OrgInfoDTO;
import net.quanotec.app.yodoosaas.entity.PostFile;
import net.quanotec.app.yodoosaas.entity.QRCodeMsg;
import net.quanotec.app.yodoosaas.entity.SystemNotice;
import net.quanotec.app.yodoosaas.entity.TicketOpenInfo;
import net.quanotec.app.yodoosaas.entity.TravelPolicy;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.VersionMsg;
import net.quanotec.app.yodoosaas.entity.Work;
import net.quanotec.app.yodoosaas.util.AppUtils2;
import net.quanotec.app.yodoosaas.util.JsonUtils;

import org.apache.http.HttpEntity;

import net.quanotec.app.yodoosaas.api.HttpRequest.HttpMethod;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResultCallback;

/**
 * Account, company, notice and invoice calls; each sends one request through HttpRequest to a
 * path on the service URL stored under "service_url" (SplashActivity's base-URL field).
 */
public class ApiClient {
    /**
     * Preferences file and key read by applySettings; the stored value may lack a scheme or a
     * trailing slash, and applySettings adds them.
     */
    static final String PREFS_NAME = "yodoo_preferences";
    static final String KEY_SERVICE_URL = "service_url";
    /**
     * Used when no service URL is stored or the stored one is empty.
     */
    static final String DEFAULT_SERVICE_URL = "http://127.0.0.1:8080/";

    private Context context;

    private ApiClient(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new client and first applies the base URL to HttpRequest again. That URL
     * is a static setting shared by all requests, so no instance keeps its own.
     */
    public static ApiClient getInstance(Context context) {
        applySettings(context);
        return new ApiClient(context);
    }

    /** Points HttpRequest at the stored service URL and the statusCode/msg/data envelope. */
    static void applySettings(Context context) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String url = preferences.getString(KEY_SERVICE_URL, null);
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_SERVICE_URL;
        }
        url = url.trim();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        // Sets the base URL and the names of the reply's data and status fields. Every later
        // request reads them, so this must run before sending.
        HttpRequest.setKeyNames(url, "data", "statusCode");
    }

    /** Keeps the shared client's token header in step with the session (HttpRequest never removes it). */
    private void applySession() {
        applySettings(context);
        String token = YodooApplication.getInstance().getIdentityUsername();
        // An empty session removes the header, so the shared client sends no stale token.
        if (TextUtils.isEmpty(token)) {
            HttpRequest.getHttpClient().removeHeader("token");
        } else {
            HttpRequest.getHttpClient().addHeader("token", token);
        }
    }

    /**
     * init, refresh and onLoginSuccess only bring the URL and the token header up to date; call
     * one after the session changes so the next request carries the new token.
     */
    public void init() {
        applySession();
    }

    public void refresh() {
        applySession();
    }

    public void onLoginSuccess() {
        applySession();
    }

    // ---- transport helpers shared with BillApi and BookingApi ----

    static Type listOf(Type element) {
        // Builds the Gson type List<element>; for example, listOf(Device.class) gives List<Device>
        // for parsing a reply's data array.
        return TypeToken.getParameterized(List.class, element).getType();
    }

    /** The result type the callback declares (ResultCallback&lt;X&gt;), or fallback for raw callbacks. */
    static Type declaredType(Object callback, Type fallback) {
        if (callback == null) {
            return fallback;
        }
        // Walks the callback's class and its superclasses and checks the interfaces each one lists
        // itself. For an anonymous new ResultCallback<InvoiceMsg>() this finds InvoiceMsg. A raw
        // callback, a type-variable argument or ResultCallback reached only through another
        // interface yields the fallback.
        for (Class<?> c = callback.getClass(); c != null; c = c.getSuperclass()) {
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof ParameterizedType
                        && ((ParameterizedType) type).getRawType() == ResultCallback.class) {
                    Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                    if (argument instanceof Class || argument instanceof ParameterizedType) {
                        return argument;
                    }
                }
            }
        }
        return fallback;
    }

    static String encode(Object value) {
        try {
            // URLEncoder writes a space as +, so replacing + with %20 gives path-safe text; for
            // example, "a b" becomes a%20b. A real + in the value is already %2B, so the replace
            // only touches spaces.
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this fallback to the raw text is not expected to run.
            return String.valueOf(value);
        }
    }

    /** path plus a query string of the non-null name/value pairs. */
    static String query(String path, Object... pairs) {
        StringBuilder url = new StringBuilder(path);
        char separator = '?';
        // Pairs are read two at a time: an odd trailing name is ignored and a null value drops its
        // pair. Example: query("orgs", "parentCode", null) gives just orgs, while
        // query("invoices", "status", 1, "page", 2) gives invoices?status=1&page=2.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] == null) {
                continue;
            }
            // Names are appended as given and only values are encoded; the separator switches to &
            // after the first pair actually written.
            url.append(separator).append(pairs[i]).append('=').append(encode(pairs[i + 1]));
            separator = '&';
        }
        return url.toString();
    }

    /** name/value pairs as a JSON object body. */
    static Map<String, Object> body(Object... pairs) {
        // A LinkedHashMap keeps the fields in the given order in the JSON. Unlike query, this
        // keeps null values, and a repeated name overwrites the earlier value.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(String.valueOf(pairs[i]), pairs[i + 1]);
        }
        return map;
    }

    static <T> HttpRequest<T> newRequest(Context context, ResultCallback<T> callback) {
        HttpRequest<T> request = new HttpRequest<T>(context);
        request.setResultCallback(callback);
        return request;
    }

    /** Sends url with method; body (a JSON text, or an object written as JSON) goes with POST/PUT. */
    static <T> void send(Context context, HttpMethod method, String url, Object body, Type type,
                         ResultCallback<T> callback) {
        send(newRequest(context, callback), method, url, body, type);
    }

    static <T> void send(HttpRequest<T> request, HttpMethod method, String url, Object body, Type type) {
        HttpEntity entity = null;
        try {
            // A String body is sent as it is, taken to be JSON already; anything else is turned
            // into JSON with JsonUtils. If building the entity fails, the failure is only logged
            // and the request goes out without a body.
            if (body != null) {
                entity = request.createStringEntity(body instanceof String ? (String) body : JsonUtils.toJson(body));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        switch (method) {
            case POST:
                request.post2(url, entity, type);
                break;
            case PUT:
                request.put(url, entity, type);
                break;
            case DELETE:
                request.delete(url, entity, type);
                break;
            // GET and any other method end here, and the entity is passed along; every GET in this
            // class has a null body.
            default:
                request.get(url, entity, type);
                break;
        }
    }

    static <T> void get(Context context, String url, Type type, ResultCallback<T> callback) {
        send(context, HttpMethod.GET, url, null, type, callback);
    }

    private <T> void get(String url, Type type, ResultCallback<T> callback) {
        send(context, HttpMethod.GET, url, null, type, callback);
    }

    private <T> void post(String url, Object body, Type type, ResultCallback<T> callback) {
        send(context, HttpMethod.POST, url, body, type, callback);
    }

    private <T> void put(String url, Object body, Type type, ResultCallback<T> callback) {
        send(context, HttpMethod.PUT, url, body, type, callback);
    }

    private <T> void delete(String url, Type type, ResultCallback<T> callback) {
        send(context, HttpMethod.DELETE, url, null, type, callback);
    }

    /** Multipart upload of one file; the reply's data is a PostFile{url, etag}. */
    private void sendFile(String filePath, int maxSize, String category, ResultCallback<PostFile> callback) {
        HttpRequest<PostFile> request = newRequest(context, callback);
        RequestParams params = new RequestParams();
        try {
            // RequestParams checks here that the file exists. A missing file reports the 1280
            // error code with the exception's message, and nothing is sent.
            params.put("file", new File(filePath));
        } catch (FileNotFoundException e) {
            if (callback != null) {
                callback.onError2(1280, e.getMessage());
            }
            return;
        }
        params.put("maxSize", String.valueOf(maxSize));
        params.put("category", category);
        // The shared client carries a JSON Content-Type; the multipart entity must set its own.
        request.removeHeader("Content-Type");
        request.post4("files", params, PostFile.class);
    }

    // ---- account ----

    /** The whole reply body comes back; error callbacks get the body too, for its data and msg. */
    public void login(String countryAreaCode, String mobile, String password, final ResultCallback<User> callback) {
        // A raw String callback is wrapped around the caller's User callback, so the envelope can
        // be checked here first.
        HttpRequest<String> request = newRequest(context, new ResultCallback<String>() {
            @Override
            public void onSuccess2(String body) {
                // Status 200 with a parseable user is success. Any other code goes to onError2
                // with that code and the whole body, and 200 with no user goes there with code
                // 1280.
                int code = JsonUtils.getInt(body, "statusCode");
                if (code == 200) {
                    User user = JsonUtils.fromJson(JsonUtils.getValue(body, "data"), User.class);
                    if (user != null) {
                        // the session the login screens read: the token, the user, the chat id and this account
                        YodooApplication.getInstance().setPassword(user.getToken());
                        YodooApplication.getInstance().setUser(user);
                        YodooApplication.getInstance().setUsername(user.getEasemobId());
                        YodooApplication.getInstance().setToken(mobile);
                        callback.onSuccess2(user);
                    } else {
                        callback.onError2(1280, body);
                    }
                } else {
                    callback.onError2(code, body);
                }
            }

            @Override
            public void onError2(int errorCode, String errorMsg) {
                callback.onError2(errorCode, errorMsg);
            }
        });
        // Needed for the statusCode and data lookups above, which read the full envelope.
        request.setRawResponse(true);
        send(request, HttpMethod.POST, "users/login", body("countryAreaCode", countryAreaCode,
                "mobile", mobile, "password", password), String.class);
    }

    public void register(String countryAreaCode, boolean isForgetPwd, String mobile, String smsCode,
                         String password, ResultCallback<String> callback) {
        // The boolean is sent under forgetPassword, so one endpoint takes both cases.
        post("users/register", body("countryAreaCode", countryAreaCode, "forgetPassword", isForgetPwd,
                "mobile", mobile, "smsCode", smsCode, "password", password), String.class, callback);
    }

    public void sendVerifyCode(String countryAreaCode, String mobile, String type, ResultCallback<String> callback) {
        post("users/verify-codes", body("countryAreaCode", countryAreaCode, "mobile", mobile, "type", type),
                String.class, callback);
    }

    public void sendCaptcha(String phone, ResultCallback<String> callback) {
        post("users/captchas", body("mobile", phone), String.class, callback);
    }

    public void checkMobile(String phone, boolean showToast, ResultCallback<String> callback) {
        checkPhone(phone, showToast, callback);
    }

    public void checkPhone(String phone, boolean showToast, ResultCallback<String> callback) {
        HttpRequest<String> request = newRequest(context, callback);
        // Passes showToast to the request's toast setting; the other calls keep the request's
        // default.
        request.setToastEnabled(showToast);
        send(request, HttpMethod.GET, query("users/mobile-check", "mobile", phone), null, String.class);
    }

    public void addDevice(Device device, ResultCallback<String> callback) {
        post("users/devices", device, String.class, callback);
    }

    public void getDevices(ResultCallback<List<Device>> callback) {
        get("users/devices", listOf(Device.class), callback);
    }

    public void renameDevice(String deviceId, String name, ResultCallback<String> callback) {
        // The device id is URL-encoded because it becomes a path segment.
        put("users/devices/" + encode(deviceId), body("deviceName", name), String.class, callback);
    }

    /**
     * Both values go in the query string, and appType is always Android.
     */
    public void checkVersion(ResultCallback<VersionMsg> callback) {
        get(query("app/version", "appType", "Android", "versionCode", AppUtils2.getVersionCode(context)),
                VersionMsg.class, callback);
    }

    public void checkWebToken(String webToken, int action, ResultCallback<String> callback) {
        // action is sent as given; WebLoginFragment sends 1.
        post("users/web-logins", body("webToken", webToken, "action", action), String.class, callback);
    }

    public void completeUserInfo(String name, int sex, String idCard, String email, ResultCallback<String> callback) {
        put("users/me/profile", body("nickname", name, "sex", sex, "idCard", idCard, "email", email),
                String.class, callback);
    }

    public void getUserInfo(ResultCallback<User> callback) {
        get("users/me", User.class, callback);
    }

    public void updateUser(String name, String enName, String idCard, String countryCode, String passport,
                           String homeReturnNo, String mtpNo, String passportWork, int passportType, String email,
                           ResultCallback<String> callback) {
        // Every field is sent, nulls included, because body keeps null values; passportType goes
        // under defaultPassport.
        put("users/me", body("nickname", name, "email", email, "enUserName", enName, "idCard", idCard, "countryCode", countryCode,
                "passport", passport, "homeReturnNo", homeReturnNo, "mtpNo", mtpNo, "passportWork", passportWork,
                "defaultPassport", passportType), String.class, callback);
    }

    public void uploadPassportWork(String passportWork, ResultCallback<String> callback) {
        put("users/me/passport-work", body("passportWork", passportWork), String.class, callback);
    }

    /**
     * uploadAvatar, upload and uploadFile all send the same multipart request through sendFile.
     */
    public void uploadAvatar(String filePath, int maxSize, String category, ResultCallback<PostFile> callback) {
        sendFile(filePath, maxSize, category, callback);
    }

    public void saveAvatar(String etag, ResultCallback<String> callback) {
        put("users/me/avatar", body("etag", etag), String.class, callback);
    }

    public void getCountries(ResultCallback<List<Country>> callback) {
        get("countries", listOf(Country.class), callback);
    }

    public void sendFeedback(String email, String content, String mobile, ResultCallback<String> callback) {
        HttpRequest<String> request = newRequest(context, callback);
        request.setRawResponse(true);
        // Raw mode here too, so the callback receives the whole reply body rather than only its
        // data.
        send(request, HttpMethod.POST, "feedbacks", body("email", email, "content", content, "mobile", mobile),
                String.class);
    }

    // ---- bank cards ----

    public void loadBankCards(ResultCallback<List<BankCardInfo>> callback) {
        get("users/me/bank-cards", listOf(BankCardInfo.class), callback);
    }

    /** A card's JSON adds the card; a card id alone makes that card the default one. */
    public void submitBankCard(String bankCard, ResultCallback<String> callback) {
        // Example: a value that starts with { after trimming, such as a card's JSON, is POSTed as
        // the body, while "42" becomes a PUT to users/me/bank-cards/42/default with no body. Null
        // takes the second branch and is encoded as the text null.
        if (bankCard != null && bankCard.trim().startsWith("{")) {
            post("users/me/bank-cards", bankCard, String.class, callback);
        } else {
            put("users/me/bank-cards/" + encode(bankCard) + "/default", null, String.class, callback);
        }
    }

    public void deleteBankCard(String cardId, ResultCallback<String> callback) {
        delete("users/me/bank-cards/" + encode(cardId), String.class, callback);
    }

    // ---- organisation ----

    public void getOrgInfo(String parentOrgCode, ResultCallback<List<OrgInfoDTO>> callback) {
        get(query("orgs", "parentCode", parentOrgCode), listOf(OrgInfoDTO.class), callback);
    }

    public void applyJoinOrg(String orgCode, ResultCallback<String> callback) {
        // The org code is encoded into the path, and no body is sent.
        post("orgs/" + encode(orgCode) + "/join-requests", null, String.class, callback);
    }

    public void submitOrganizations(List<String> orgCodes, ResultCallback<String> callback) {
        // The list goes into the body as a JSON array.
        post("users/me/orgs", body("orgCodes", orgCodes), String.class, callback);
    }

    /** Success when the user belongs to a company (data: the company), error when not. */
    public void loadData(boolean showToast, ResultCallback<String> callback) {
        HttpRequest<String> request = newRequest(context, callback);
        request.setToastEnabled(showToast);
        send(request, HttpMethod.GET, "orgs/mine", null, String.class);
    }

    /** Success when staff may find and join the company, error when not. */
    public void loadAllowStatus(boolean showToast, ResultCallback<String> callback) {
        HttpRequest<String> request = newRequest(context, callback);
        request.setToastEnabled(showToast);
        send(request, HttpMethod.GET, "orgs/mine/allow-search", null, String.class);
    }

    public void updateAllowStatus(boolean allow, ResultCallback<String> callback) {
        put("orgs/mine/allow-search", body("allow", allow), String.class, callback);
    }

    public void updateOrgName(String orgName, ResultCallback<String> callback) {
        put("orgs/mine/name", body("orgName", orgName), String.class, callback);
    }

    public void dismissCompany(ResultCallback<String> callback) {
        delete("orgs/mine", String.class, callback);
    }

    public void getOpenTicketInfo(ResultCallback<List<TicketOpenInfo>> callback) {
        get("orgs/mine/ticket-infos", listOf(TicketOpenInfo.class), callback);
    }

    public void getTravelPolicy(String cityCode, ResultCallback<TravelPolicy> callback) {
        get(query("users/me/travel-policy", "cityCode", cityCode), TravelPolicy.class, callback);
    }

    public void inviteByPhone(String name, String phone, ResultCallback<String> callback) {
        post("orgs/mine/invitations", body("name", name, "mobile", phone), String.class, callback);
    }

    /** The company's invite code (data: the code text). */
    public void request(int location, ResultCallback<String> callback) {
        get(query("orgs/mine/invite-code", "location", location), String.class, callback);
    }

    /**
     * The two request overloads differ by argument count: one int fetches the invite code text,
     * while two ints fetch a QR code description parsed as QRCodeMsg.
     */
    public void request(int type, int location, ResultCallback<QRCodeMsg> callback) {
        get(query("orgs/mine/invite-qrcode", "type", type, "location", location), QRCodeMsg.class, callback);
    }

    public void createGroup(GroupType groupType, String billUuid, long groupId, List<Integer> userIds,
                            final ApiResponse.ResponseCallback callback) {
        // The group type is sent as its enum text, and the typed reply, errors included, is passed
        // on to the ResponseCallback.
        post("groups", body("type", String.valueOf(groupType), "billUuid", billUuid, "groupId", groupId,
                "userIds", userIds), Group.class, new ResultCallback<Group>() {
            @Override
            public void onSuccess2(Group group) {
                callback.onResponse(group);
            }

            @Override
            public void onError2(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
    }

    // ---- notices, search ----

    public void loadNotices(ResultCallback<List<SystemNotice>> callback, int page, int pageSize) {
        get(query("notices", "page", page, "pageSize", pageSize), listOf(SystemNotice.class), callback);
    }

    public void markAsRead(int noticeId, ResultCallback<SystemNotice> callback) {
        // The notice id is an int, so it goes into the path without encoding.
        put("notices/" + noticeId + "/read", null, SystemNotice.class, callback);
    }

    public void getNoticeUsers(int noticeId, ResultCallback<List<NoticeUser>> callback) {
        get("notices/" + noticeId + "/users", listOf(NoticeUser.class), callback);
    }

    public void search(String keyword, ResultCallback<Work> callback) {
        get(query("search", "keyword", keyword), Work.class, callback);
    }

    /**
     * contentType picks what is searched, and BillListFragment passes 7 for bills. The keyword is
     * always sent, even when empty, because query leaves out only null values.
     */
    public void searchWorks(int page, int pageSize, int contentType, String keyword, ResultCallback<Work> callback) {
        get(query("search/works", "page", page, "pageSize", pageSize, "contentType", contentType,
                "keyword", keyword), Work.class, callback);
    }

    // ---- invoices, files, travel ----

    public void getInvoices(int status, int page, int pageSize, ResultCallback<InvoiceResult> callback) {
        get(query("invoices", "status", status, "page", page, "pageSize", pageSize), InvoiceResult.class, callback);
    }

    public void getInvoiceDetail(int invoiceId, ResultCallback<InvoiceMsg> callback) {
        get("invoices/" + invoiceId, InvoiceMsg.class, callback);
    }

    /** Saves an invoice given as InvoiceMsg JSON. */
    public void post(String invoiceJson, ResultCallback<String> callback) {
        // This overload of post takes the invoice JSON as text, and send passes it through
        // unchanged.
        post("invoices", invoiceJson, String.class, callback);
    }

    /** url is absolute (made by the invoice page), so it is sent as it is. */
    public void sendInvoiceRequest(String url, ResultCallback<String> callback) {
        get(url, String.class, callback);
    }

    public void upload(String filePath, int maxSize, String category, ResultCallback<PostFile> callback) {
        sendFile(filePath, maxSize, category, callback);
    }

    public void uploadFile(String filePath, int maxSize, String category, ResultCallback<PostFile> callback) {
        sendFile(filePath, maxSize, category, callback);
    }

    public void syncBusinessTravel(String orderNo, ResultCallback<String> callback) {
        // The order number is encoded into the path, and the request has no body.
        post("bills/travel-applications/" + encode(orderNo) + "/sync", null, String.class, callback);
    }
}
