/*
 * Registers the cooperate module's four activity routes: common approval, leave approval, task and
 * weekly report. ARouter loads them on the first navigation to a /cooperate path. Each path is the
 * group followed by the target's class name with a lower-case first letter.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tortatix.module.cooperate.commonapproval.CooperateCommonApprovalActivity;
import com.tortatix.module.cooperate.leaveapproval.CooperateLeaveApprovalActivity;
import com.tortatix.module.cooperate.taskmail.CooperateTaskActivity;
import com.tortatix.module.cooperate.weeklyreport.CooperateWeeklyReportActivity;

import java.util.Map;

/**
 * The routes of group "cooperate", as ARouter's annotation processor writes them from @Route.
 */
public class ARouter$$Group$$cooperate implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group string "cooperate" must match both the path's first segment and the key under
    // which ARouter$$Root$$app lists this class, or lookups by path miss this entry.
    atlas.put("/cooperate/cooperateCommonApprovalActivity", RouteMeta.build(RouteType.ACTIVITY, CooperateCommonApprovalActivity.class, "/cooperate/cooperateCommonApprovalActivity", "cooperate", null, -1, -2147483648));
    atlas.put("/cooperate/cooperateLeaveApprovalActivity", RouteMeta.build(RouteType.ACTIVITY, CooperateLeaveApprovalActivity.class, "/cooperate/cooperateLeaveApprovalActivity", "cooperate", null, -1, -2147483648));
    atlas.put("/cooperate/cooperateTaskActivity", RouteMeta.build(RouteType.ACTIVITY, CooperateTaskActivity.class, "/cooperate/cooperateTaskActivity", "cooperate", null, -1, -2147483648));
    atlas.put("/cooperate/cooperateWeeklyReportActivity", RouteMeta.build(RouteType.ACTIVITY, CooperateWeeklyReportActivity.class, "/cooperate/cooperateWeeklyReportActivity", "cooperate", null, -1, -2147483648));
  }
}
