/*
 * Registers the Business-group screens with the router: loadInto adds one RouteMeta per screen to
 * the atlas it is handed. Each entry is keyed by the same path string its meta carries, and each
 * is an ACTIVITY route in group "Business" with priority -1 and extra Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.selvetix.htkjtrip.ui.activity.CarServiceActivity;
import com.selvetix.htkjtrip.ui.activity.LocationActivity;
import com.selvetix.htkjtrip.ui.activity.WebViewActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$Business implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/Business/CarServiceActivity", RouteMeta.build(RouteType.ACTIVITY, CarServiceActivity.class, "/Business/CarServiceActivity", "Business", null, -1, -2147483648));
    atlas.put("/Business/LocationActivity", RouteMeta.build(RouteType.ACTIVITY, LocationActivity.class, "/Business/LocationActivity", "Business", null, -1, -2147483648));
    // Only this route passes a parameter map, giving url and guidePages each a type code; the
    // other routes pass null and declare no parameters.
    atlas.put("/Business/WebViewActivity", RouteMeta.build(RouteType.ACTIVITY, WebViewActivity.class, "/Business/WebViewActivity", "Business", new HashMap<String, Integer>(){{put("url", 8); put("guidePages", 9); }}, -1, -2147483648));
  }
}
