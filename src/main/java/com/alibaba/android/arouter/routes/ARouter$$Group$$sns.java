/*
 * Registers three routes under the sns group, all for classes in the
 * com.tortatix.mail.module.sns.future package: one fragment and two activities.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tortatix.mail.module.sns.future.ComposeFutureActivity;
import com.tortatix.mail.module.sns.future.FutureMessageFragment;
import com.tortatix.mail.module.sns.future.SelectPostageActivity;

import java.util.Map;

/**
 * The routes of group "sns", as ARouter's annotation processor writes them from @Route.
 */
public class ARouter$$Group$$sns implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // A FRAGMENT route: navigation() returns a FutureMessageFragment instance rather than starting
    // a screen. The key futureFragment differs from the class name, so only this path string
    // reaches it.
    atlas.put("/sns/futureFragment", RouteMeta.build(RouteType.FRAGMENT, FutureMessageFragment.class, "/sns/futureFragment", "sns", null, -1, -2147483648));
    atlas.put("/sns/selectPostageActivity", RouteMeta.build(RouteType.ACTIVITY, SelectPostageActivity.class, "/sns/selectPostageActivity", "sns", null, -1, -2147483648));
    atlas.put("/sns/composeFutureActivity", RouteMeta.build(RouteType.ACTIVITY, ComposeFutureActivity.class, "/sns/composeFutureActivity", "sns", null, -1, -2147483648));
  }
}
