/*
 * Rewrites the bridge request into location options that force the navi location type and keep
 * only the page's showTips flag, then lets GeoLocationHandler do the rest.
 */
package com.selvetix.htkjtrip.model.handler;

import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.maplocation.location.LocationManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** DeviceApp.amap_location: a geo location that always asks the AMap backend. */
public class AMapLocationHandler extends GeoLocationHandler {

    @Override
    public Object execute() {
        boolean showTips = false;
        Object data = interactionData.getData();
        // Missing or numeric data leaves showTips false; other data is turned back into JSON to
        // read the flag, and JSON that cannot be parsed also leaves it false.
        if (data != null && !(data instanceof Double)) {
            try {
                showTips = new JSONObject(JsonUtils.toJson(data)).optBoolean("showTips", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Map<String, Object> options = new LinkedHashMap<>();
        options.put("GPSType", LocationManager.LOCATION_NAVI);
        options.put("showTips", showTips);
        interactionData.setData(options);
        return super.execute();
    }
}
