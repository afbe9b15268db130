/*
 * Registers the calendar module's eleven screens with ARouter under the calendar group. On the
 * first navigation to a /calendar path, ARouter loads this group and copies each entry into its
 * route table. From then on the map key is the string callers must pass to build(path). Every
 * entry here is an activity route with no declared parameter types, priority -1 and the same extra
 * value.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tortatix.module.calendar.CalendarActivity;
import com.tortatix.module.calendar.detail.AgendaDetailActivity;
import com.tortatix.module.calendar.group.GroupEditActivity;
import com.tortatix.module.calendar.group.GroupListActivity;
import com.tortatix.module.calendar.group.GroupSetColorActivity;
import com.tortatix.module.calendar.group.GroupSetRoleActivity;
import com.tortatix.module.calendar.group.SelectMemberActivity;
import com.tortatix.module.calendar.schedule.AddAndEditDataActivity;
import com.tortatix.module.calendar.schedule.CalendarListActivity;
import com.tortatix.module.calendar.schedule.CreateScheduleActivity;
import com.tortatix.module.calendar.schedule.SelectParticipantActivity;

import java.util.Map;

/**
 * The routes of group "calendar", as ARouter's annotation processor writes them from @Route.
 */
public class ARouter$$Group$$calendar implements IRouteGroup {
  /**
   * Only adds to atlas, and Map.put replaces an existing key, so a path written again keeps the
   * last RouteMeta put under it.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Arguments in order: route type; target class; path, equal to the key; group, equal to the
    // path's first segment, which ARouter uses to find this group; parameter-type map, null for
    // none; priority -1; and extra -2147483648, which is Integer.MIN_VALUE.
    atlas.put("/calendar/calendarListActivity", RouteMeta.build(RouteType.ACTIVITY, CalendarListActivity.class, "/calendar/calendarListActivity", "calendar", null, -1, -2147483648));
    atlas.put("/calendar/groupListActivity", RouteMeta.build(RouteType.ACTIVITY, GroupListActivity.class, "/calendar/groupListActivity", "calendar", null, -1, -2147483648));
    atlas.put("/calendar/groupEditActivity", RouteMeta.build(RouteType.ACTIVITY, GroupEditActivity.class, "/calendar/groupEditActivity", "calendar", null, -1, -2147483648));
    // The path names a member-adding screen while the target is SelectMemberActivity, and callers
    // reach it only by the path string.
    atlas.put("/calendar/addGroupMemberActivity", RouteMeta.build(RouteType.ACTIVITY, SelectMemberActivity.class, "/calendar/addGroupMemberActivity", "calendar", null, -1, -2147483648));
    atlas.put("/calendar/setGroupRoleActivity", RouteMeta.build(RouteType.ACTIVITY, GroupSetRoleActivity.class, "/calendar/setGroupRoleActivity", "calendar", null, -1, -2147483648));
    atlas.put("/calendar/setGroupColorActivity", RouteMeta.build(RouteType.ACTIVITY, GroupSetColorActivity.class, "/calendar/setGroupColorActivity", "calendar", null, -1, -2147483648));
    atlas.put("/calendar/calendarActivity", RouteMeta.build(RouteType.ACTIVITY, CalendarActivity.class, "/calendar/calendarActivity", "calendar", null, -1, -2147483648));
    atlas.put("/calendar/createScheduleActivity", RouteMeta.build(RouteType.ACTIVITY, CreateScheduleActivity.class, "/calendar/createScheduleActivity", "calendar", null, -1, -2147483648));
    // Keys are matched as exact strings, so this capitalised path must be used as written:
    // /calendar/AgendaDetailActivity works, /calendar/agendaDetailActivity does not.
    atlas.put("/calendar/AgendaDetailActivity", RouteMeta.build(RouteType.ACTIVITY, AgendaDetailActivity.class, "/calendar/AgendaDetailActivity", "calendar", null, -1, -2147483648));
    atlas.put("/calendar/selectParticipantActivity", RouteMeta.build(RouteType.ACTIVITY, SelectParticipantActivity.class, "/calendar/selectParticipantActivity", "calendar", null, -1, -2147483648));
    atlas.put("/calendar/AddAndEditDataActivity", RouteMeta.build(RouteType.ACTIVITY, AddAndEditDataActivity.class, "/calendar/AddAndEditDataActivity", "calendar", null, -1, -2147483648));
  }
}
