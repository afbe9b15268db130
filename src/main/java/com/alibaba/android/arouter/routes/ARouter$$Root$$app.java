/*
 * Tells ARouter which group class to load for each group name, the first segment of a route path.
 * A group's routes enter the route table only when one of its paths is first used.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The route groups of the app's modules, as ARouter's annotation processor writes them.
 */
public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("discovery", ARouter$$Group$$discovery.class);
    routes.put("sns", ARouter$$Group$$sns.class);
    routes.put("mail", ARouter$$Group$$mail.class);
    routes.put("user", ARouter$$Group$$user.class);
    routes.put("calendar", ARouter$$Group$$calendar.class);
    routes.put("cooperate", ARouter$$Group$$cooperate.class);
    routes.put("common", ARouter$$Group$$common.class);
  }
}
