/*
 * Keeps the library's settings as string key/value pairs in the shared "ubt_settings" preferences
 * and refreshes them from a remote JSON endpoint on a background thread. startLoadConfig runs
 * run() on "LoadConfig-Thread"; in the main process run() calls loadRemoteConfig, which builds the
 * request URL from the stored "ver", "env" and "rev" values. downConfig then turns the reply into
 * a flat map, and commit(Map) writes that map back to the same preferences. The getters read those
 * preferences and fall back to the caller's default on a missing, blank or unparsable value. The
 * static helpers reach the same file through any Context without needing an instance.
 */
package com.ctrip.ubt.mobile.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.util.ConnectionIPByPing;
import com.ctrip.ubt.mobile.util.HttpDownUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;

import java.util.HashMap;
import java.util.Map;

public class ConfigService implements Runnable {
    private static final String LOG_TAG = "UBTMobileAgent-ConfigService";
    private SharedPreferences settings = null;
    private String config_update_url = null;
    private Thread loadConfigThread;
    
    /**
     * A null context leaves settings null, so every instance getter returns its default and every
     * instance write does nothing. The thread is only created here; nothing is loaded until
     * startLoadConfig is called.
     */
    public ConfigService(Context context, String remoteconfigUrl) {
        super();
        if(context != null){
            // MODE_MULTI_PROCESS is used only above API level 9, so other processes of the app see
            // values written here.
            settings = context.getSharedPreferences("ubt_settings", Build.VERSION.SDK_INT > 9 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        }
        config_update_url = remoteconfigUrl;
        loadConfigThread = new Thread(this,"LoadConfig-Thread");
        loadConfigThread.setPriority(Thread.MAX_PRIORITY);
    }
    
    public static String getSettings(Context context, String key, String defaultvalue){
        String getstring = defaultvalue;
        if(context == null || TextUtils.isEmpty(key))
            return getstring;
        SharedPreferences settings = context.getSharedPreferences("ubt_settings", Build.VERSION.SDK_INT > 9 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        if(settings != null){
            String tmp = settings.getString(key, getstring);
            // A stored empty string counts as missing, so the caller's default is returned instead
            // of "".
            if(!TextUtils.isEmpty(tmp))
                getstring = tmp;
        }
        return getstring;
    }
    
    public static void updateSettings(Context context, String key, String newvalue){
        // An empty value is ignored, so this helper cannot clear a key by writing "".
        if(context == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(newvalue))
            return;
        SharedPreferences settings = context.getSharedPreferences("ubt_settings", Build.VERSION.SDK_INT > 9 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        if(settings != null){
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, newvalue);
            editor.commit();
        }
    }
    
    /**
     * apply() queues the write asynchronously, while the commit overloads write synchronously. A
     * blank key is rejected, but an empty value is stored.
     */
    public void apply(String key, String value){
        if(key != null && key.trim().length() >= 1 && value !=null){                                 
            if(settings == null)
                return;
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }
    
    public void commit(String key, String value){
        if(key != null && key.trim().length() >= 1 && value !=null){                                
            if(settings == null)
                return;
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }
    
    public void commit(Map<String, String> configs){
        if(settings == null || configs == null || configs.isEmpty())
            return;
        // All entries go into one editor and one synchronous commit, so the whole downloaded map
        // is written together.
        SharedPreferences.Editor editor = settings.edit();
        for(Map.Entry<String, String> entry : configs.entrySet()){
            editor.putString(entry.getKey(), entry.getValue());
        }   
        editor.commit();
    }
    
    public Map<String, String> downConfig(String url){
        String res = HttpDownUtil.downloadConfig(url);
        Map<String, String> ret = null;
        if(res == null || res.trim().length() < 1){
            LogCatUtil.w(LOG_TAG, String.format("http download config from %s return empty.", url));
            return ret;                 
        }
        // Result arrives as a JSON string inside the envelope, so it is parsed a second time. Only
        // an Ack of exactly "Success" yields a map; any other reply returns null.
        JSONObject rootobj = JSON.parseObject(res);
        JSONObject status = rootobj.getJSONObject("ResponseStatus");
        if(status != null &&  "Success".equals(status.getString("Ack"))){
            String result = rootobj.getString("Result");
            if(result != null && result.trim().length() >= 1){              
                Map<String, Object> resultmap = JSON.parseObject(result);
                ret = new HashMap<String, String>();
                for(Map.Entry<String, Object> vobj : resultmap.entrySet()){
                    String key = vobj.getKey();
                    if(key == null || key.trim().length() < 1)
                        continue;
                    // nested "properties" entries are flattened into the top-level map
                    if("properties".equals(key)){
                        // A key found both at top level and inside properties keeps whichever
                        // value is put last.
                        Map<String, Object> propobjmap = JSON.parseObject(String.valueOf(vobj.getValue()));
                        for(Map.Entry<String, Object> obj : propobjmap.entrySet()){
                            String k = obj.getKey();
                            if(k == null || k.trim().length() < 1)
                                continue;
                            String v = (obj.getValue() == null ? "" : String.valueOf(obj.getValue()));
                            ret.put(k, v);
                        }
                    }else{
                        // Null values are stored as "", and non-string values through
                        // String.valueOf, so every entry becomes a string.
                        String v = (vobj.getValue() == null ? "" : String.valueOf(vobj.getValue()));
                        ret.put(key, v);
                    }
                }
            }
        }
        return ret;
               
    }
    
    public Map getAllConfig(){
        if(settings != null)
            return settings.getAll();
        return null;
    }
    
    public int getIntProperty(String key, int defaultvalue){
      int value = defaultvalue;
      try{
          // A stored value such as "abc" throws NumberFormatException, which is logged, and the
          // default is returned. A blank value already falls back to the default string in
          // getStringProperty.
          value = Integer.parseInt(getStringProperty(key, String.valueOf(defaultvalue)));
      } catch(Throwable e){
          LogCatUtil.e(LOG_TAG, e.getMessage());
      }
      return value;
    }
    
    public long getLongProperty(String key, long defaultvalue){
        long value = defaultvalue;
        try{
            value = Long.parseLong(getStringProperty(key, String.valueOf(defaultvalue)));
        } catch(Throwable e){
            LogCatUtil.e(LOG_TAG, e.getMessage());
         }
        return value;
    }
    
    public String getStringProperty(String key, String defaultvalue){
        String value = defaultvalue;
        try{
            if(settings != null){
                String tmp = settings.getString(key, defaultvalue);
                if(tmp != null && tmp.trim().length() >= 1)
                    value = tmp;
            }
        }catch (Throwable e){
            LogCatUtil.e(LOG_TAG, e.getMessage());
        }
        return value;
    }
    
    public void loadRemoteConfig(){
        StringBuilder  sb = new StringBuilder(config_update_url);
        // A base URL ending in "?" takes the parameters directly; any other base gets "&" first.
        // For example, "cfg?" becomes "cfg?ver=3.0&rev=-1&format=json".
        if(!config_update_url.endsWith("?"))
            sb.append("&");
        String ver = getStringProperty("ver", "-1");
        String env = getStringProperty("env", "");
        String rev = "-1";
        // the stored revision is only reused for the same version and environment
        if("3.0".equals(ver) && env.equals(UBTMobileAgent.getInstance().getCurrentEnv().toString())){
            rev = getStringProperty("rev", "-1");
        }
        sb.append("ver=").append("3.0").append("&rev=").append(rev).append("&format=json");
        String url = sb.toString();
        Map<String, String> config = downConfig(url);
        LogCatUtil.d(LOG_TAG, "MainProcess: " + Process.myPid() + " loadRemoteConfig from " +  url);
        if(config != null && !config.isEmpty()){
            // Downloaded keys, including "ver" and "rev" if the server sends them, overwrite the
            // stored ones. An empty or failed download leaves the stored settings untouched.
            commit(config);
        }else
            LogCatUtil.w(LOG_TAG, "MainProcess: " + Process.myPid() + " loadRemoteConfig return empty.");
    }
    
    @Override
    public void run() {
    	try{
    		// Only the main process downloads; other processes read the shared preferences it
    		// writes.
    		if(UBTMobileAgent.getInstance().isRunInMainProcess()){
    			loadRemoteConfig();
    			ConnectionIPByPing.getInstance().getConfigServerIPList();
    			// "env" is written after loadRemoteConfig has compared against it, so the next
    			// load checks against the environment recorded by this run. Any exception is
    			// logged and ends the thread.
    			commit("env",UBTMobileAgent.getInstance().getCurrentEnv().toString());
    		}	
    	}catch(Throwable e){
			LogCatUtil.e(LOG_TAG, e.getMessage(), e);
		}
    }
    
    public void startLoadConfig(){
        // A Thread can be started only once, so a finished one is replaced by a new thread before
        // starting again.
        if(loadConfigThread.getState() == Thread.State.TERMINATED){
            loadConfigThread = new Thread(this,"LoadConfig-Thread");
            loadConfigThread.setPriority(Thread.MAX_PRIORITY);
        }
        // A thread that is still running is left alone, so repeated calls never start a second
        // concurrent load.
        if(!loadConfigThread.isAlive()) 
            loadConfigThread.start();
    }
}
