/*
 * Registers the discovery module's routes under the discovery group: one fragment and six
 * activities. The activities cover team work, its message search, and resume creation, preview,
 * renaming and listing. ARouter loads them on the first navigation to a /discovery path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tortatix.module.discovery.DiscoveryFragment;
import com.tortatix.module.discovery.resume.ResumeListActivity;
import com.tortatix.module.discovery.resume.activity.CreateResumeActivity;
import com.tortatix.module.discovery.resume.activity.PreviewResumeActivity;
import com.tortatix.module.discovery.resume.activity.UpdateResumeNameActivity;
import com.tortatix.module.discovery.teamwork.TeamWorkActivity;
import com.tortatix.module.discovery.teamwork.search.TeamWorkSearchMessageActivity;

import java.util.Map;

/**
 * The routes of group "discovery", as ARouter's annotation processor writes them from @Route.
 */
public class ARouter$$Group$$discovery implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // A FRAGMENT route: ARouter's navigation() returns a new DiscoveryFragment instance for the
    // caller to attach instead of starting an activity, so callers cast its result.
    atlas.put("/discovery/discoveryFragment", RouteMeta.build(RouteType.FRAGMENT, DiscoveryFragment.class, "/discovery/discoveryFragment", "discovery", null, -1, -2147483648));
    atlas.put("/discovery/teamWorkActivity", RouteMeta.build(RouteType.ACTIVITY, TeamWorkActivity.class, "/discovery/teamWorkActivity", "discovery", null, -1, -2147483648));
    // From here on the paths keep the class name's capital first letter, unlike the two lines
    // above, and keys are matched exactly.
    atlas.put("/discovery/TeamWorkSearchMessageActivity", RouteMeta.build(RouteType.ACTIVITY, TeamWorkSearchMessageActivity.class, "/discovery/TeamWorkSearchMessageActivity", "discovery", null, -1, -2147483648));
    atlas.put("/discovery/CreateResumeActivity", RouteMeta.build(RouteType.ACTIVITY, CreateResumeActivity.class, "/discovery/CreateResumeActivity", "discovery", null, -1, -2147483648));
    atlas.put("/discovery/PreviewResumeActivity", RouteMeta.build(RouteType.ACTIVITY, PreviewResumeActivity.class, "/discovery/PreviewResumeActivity", "discovery", null, -1, -2147483648));
    atlas.put("/discovery/UpdateResumeNameActivity", RouteMeta.build(RouteType.ACTIVITY, UpdateResumeNameActivity.class, "/discovery/UpdateResumeNameActivity", "discovery", null, -1, -2147483648));
    // ResumeListActivity comes from a different package than the other resume screens but shares
    // their group and path prefix.
    atlas.put("/discovery/ResumeListActivity", RouteMeta.build(RouteType.ACTIVITY, ResumeListActivity.class, "/discovery/ResumeListActivity", "discovery", null, -1, -2147483648));
  }
}
