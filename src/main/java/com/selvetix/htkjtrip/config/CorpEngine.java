/*
 * Holds the portal's process-wide state and works out where each site package is loaded from. The
 * singleton's constructor runs on the first getInstance call. It sets the web resource folder and
 * compares the stored app version to tell a new install, an update or a normal start. The static
 * helpers parse the site table in CorpConfig.CORPSITES on every call. They pick a downloaded copy
 * under that folder or a remote location for a site, then hand the version, site, and home host
 * and scheme to Leoma to build the site's inject scripts.
 */
package com.selvetix.htkjtrip.config;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selvetix.htkjtrip.corpfoundation.base.ActivityStack;
import com.selvetix.htkjtrip.corpfoundation.utils.DeviceUtils;
import com.selvetix.htkjtrip.leoma.Leoma;
import com.selvetix.htkjtrip.leoma.model.CorpSite;
import com.selvetix.htkjtrip.leoma.model.HomeLocationBean;
import com.selvetix.htkjtrip.model.dto.AppStatus;
import com.selvetix.htkjtrip.model.navigator.CorpBusinessNavigator;
import com.selvetix.htkjtrip.ui.activity.BaseCorpWebActivity;
import com.selvetix.htkjtrip.ui.fragment.WebViewComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The portal's runtime state: home location, the current activity and web view, how the app was
 * started, and the entrances of the site packages in CorpConfig.CORPSITES.
 */
public class CorpEngine {
    /**
     * Fallback home location, used when CorpConfig has no home location setting.
     */
    private static final String HOME_LOCATION = "https://trip.example/travel/";
    private static final String PREF_ENGINE = "corp_engine";
    private static final String KEY_VERSION = "app_version";
    private static CorpEngine instance;

    public String noteUploadUrl;
    private final AppStatus appStatus;

    /**
     * Reads CorpConfig.appContext, so that context must be set before the first getInstance call.
     */
    private CorpEngine() {
        Context context = CorpConfig.appContext;
        // The entrance lookups build their local paths from this folder, so they depend on this
        // constructor having run.
        CorpConfig.WEBRESOURCE_FILE_PATH = context.getFilesDir().getAbsolutePath() + File.separator + "webresource";
        // Compared with the version seen on the previous start, then replaced by this one.
        SharedPreferences preferences = context.getSharedPreferences(PREF_ENGINE, Context.MODE_PRIVATE);
        String lastVersion = preferences.getString(KEY_VERSION, null);
        String version = DeviceUtils.getVersionName();
        // Example: no stored version gives NewInstall, a stored "1.2" with a current "1.3" gives
        // Update, and equal strings give Normal.
        if (lastVersion == null) {
            appStatus = AppStatus.NewInstall;
        } else if (!lastVersion.equals(version)) {
            appStatus = AppStatus.Update;
        } else {
            appStatus = AppStatus.Normal;
        }
        // The current version is stored at once, so Update is reported only on the first start
        // after a version change; later starts see equal versions and get Normal.
        preferences.edit().putString(KEY_VERSION, version).apply();
    }

    /**
     * Synchronized so two threads calling at once cannot both run the constructor and write the
     * stored version twice.
     */
    public static synchronized CorpEngine getInstance() {
        if (instance == null) {
            instance = new CorpEngine();
        }
        return instance;
    }

    public AppStatus appStatus() {
        return appStatus;
    }

    public static Activity currentActivity() {
        return ActivityStack.Instance().curr();
    }

    /** The current activity when it is a web activity, else null. */
    public static BaseCorpWebActivity currentWebActivity() {
        Activity activity = currentActivity();
        return activity instanceof BaseCorpWebActivity ? (BaseCorpWebActivity) activity : null;
    }

    public WebViewComponent currentWebView() {
        return CorpBusinessNavigator.getInstance().currentWV();
    }

    public static HomeLocationBean homeLocation() {
        // The setting is read on every call, so a changed home location applies to the next
        // lookup.
        return HomeLocationBean.generateLocation(CorpConfig.setting(CorpConfig.KEY_HOME_LOCATION, HOME_LOCATION));
    }

    /** The home location and the remote location of every site package. */
    public static List<String> getLocations() {
        List<String> locations = new ArrayList<>();
        // The home location always comes first; site locations follow in the key order of the
        // parsed table.
        locations.add(homeLocation().toString());
        JSONObject sites = corpSites();
        Iterator<String> keys = sites.keys();
        while (keys.hasNext()) {
            CorpSite site = corpSite(sites, keys.next());
            // Sites without a remote location are skipped, and each remote location is added once;
            // for example, two sites sharing one remote location add a single entry.
            if (site != null && !TextUtils.isEmpty(site.getRemoteSite()) && !locations.contains(site.getRemoteSite())) {
                locations.add(site.getRemoteSite());
            }
        }
        return locations;
    }

    /**
     * Entrance of the site package siteKey: its downloaded copy when present, else its remote
     * location (by default under the home location). Leoma gets the site's inject scripts.
     */
    public static String getCorpSiteEntranceAndGenerateSiteInjectJs(String siteKey, String data, int frameIndex) {
        CorpSite site = corpSite(corpSites(), siteKey);
        // A site missing from the table, or one with no page, gives an empty page, so the path and
        // URLs end at the site folder.
        String page = site == null || TextUtils.isEmpty(site.getSite()) ? "" : site.getSite();
        String version = site == null ? "" : site.getVersion();
        File local = new File(CorpConfig.WEBRESOURCE_FILE_PATH + File.separator + siteKey, page);
        // The downloaded copy wins whenever its file exists; remote tells Leoma that the page was
        // not found locally.
        boolean remote = !local.exists();
        String entrance;
        // Example with siteKey "hotel" and page "index.html": an existing file
        // webresource/hotel/index.html gives a file: entrance. Otherwise the entrance is the
        // site's remote location plus "index.html". Failing that, it is the home location text
        // followed by "hotel" and then "index.html", with no separator added between them.
        if (!remote) {
            entrance = "file://" + local.getAbsolutePath();
        } else if (site != null && !TextUtils.isEmpty(site.getRemoteSite())) {
            entrance = site.getRemoteSite() + page;
        } else {
            entrance = homeLocation().toString() + siteKey + page;
        }
        // Scripts are generated for local and remote entrances alike, before the entrance is
        // returned.
        generateSiteInjectJs(version, siteKey, remote, frameIndex, data);
        return entrance;
    }

    /** Inject scripts for a page given by its path under the home location; it is always remote. */
    public static void getCorpSiteEntranceByUrlAndGenerateSiteInjectJs(String path, String data, int frameIndex) {
        JSONObject sites = corpSites();
        String version = "";
        Iterator<String> keys = sites.keys();
        // The first key, in the table's key order, that is a prefix of the path supplies the
        // version; with no match the version stays empty.
        while (keys.hasNext()) {
            String key = keys.next();
            CorpSite site = corpSite(sites, key);
            if (path != null && path.startsWith(key) && site != null) {
                version = site.getVersion();
                break;
            }
        }
        // The path itself is passed as the site name, and remote is always true.
        generateSiteInjectJs(version, path, true, frameIndex, data);
    }

    private static void generateSiteInjectJs(String version, String site, boolean remote, int frameIndex, String data) {
        HomeLocationBean home = homeLocation();
        Leoma.getInstance().generateSiteInjectJs(version, site, remote, home.getHost(), home.getScheme(), frameIndex, data);
    }

    private static JSONObject corpSites() {
        try {
            // An empty setting and malformed JSON both give an empty table, so callers see no
            // sites rather than an exception.
            return new JSONObject(TextUtils.isEmpty(CorpConfig.CORPSITES) ? "{}" : CorpConfig.CORPSITES);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    private static CorpSite corpSite(JSONObject sites, String key) {
        JSONObject site = sites.optJSONObject(key);
        // An entry whose value is not a JSON object gives null, which every caller checks.
        return site == null ? null : new Gson().fromJson(site.toString(), CorpSite.class);
    }
}
