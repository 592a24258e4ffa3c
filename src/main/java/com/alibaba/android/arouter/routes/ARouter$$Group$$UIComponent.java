/*
 * Registers the one UIComponent-group screen: loadInto puts the ImagePickerActivity ACTIVITY route
 * into the atlas under its path, with no parameter map and the same priority and extra values as
 * the Business routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.selvetix.htkjtrip.ui.activity.ImagePickerActivity;

import java.util.Map;

public class ARouter$$Group$$UIComponent implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/UIComponent/ImagePickerActivity", RouteMeta.build(RouteType.ACTIVITY, ImagePickerActivity.class, "/UIComponent/ImagePickerActivity", "UIComponent", null, -1, -2147483648));
  }
}
