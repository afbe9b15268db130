package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tortatix.module.user.login.SplashActivity;

import java.util.Map;

/**
 * The routes of group "user", as ARouter's annotation processor writes them from @Route.
 */
public class ARouter$$Group$$user implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/user/splashActivity", RouteMeta.build(RouteType.ACTIVITY, SplashActivity.class, "/user/splashActivity", "user", null, -1, -2147483648));
  }
}
