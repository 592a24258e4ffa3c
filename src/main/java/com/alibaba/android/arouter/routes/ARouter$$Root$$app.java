/*
 * Maps each group name to the class whose loadInto fills that group's routes; each key matches the
 * group string its routes carry, such as "Business" for ARouter$$Group$$Business.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/** The route groups of the @Route screens, as ARouter's annotation processor writes them. */
public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("Business", ARouter$$Group$$Business.class);
    routes.put("UIComponent", ARouter$$Group$$UIComponent.class);
  }
}
