/*
 * Maps four shared base-library activities to paths under the common group: web view, image
 * preview, attachment preview and photo gallery. Each has no declared parameter types.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tortatix.lib.base.ui.BaseWebViewActivity;
import com.tortatix.lib.base.ui.page.AttachmentPreviewActivity;
import com.tortatix.lib.base.ui.page.ImagePreviewAct;
import com.tortatix.lib.base.ui.page.PhotoGalleryActivity;

import java.util.Map;

/**
 * The routes of group "common", as ARouter's annotation processor writes them from @Route.
 */
public class ARouter$$Group$$common implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/common/baseWebViewActivity", RouteMeta.build(RouteType.ACTIVITY, BaseWebViewActivity.class, "/common/baseWebViewActivity", "common", null, -1, -2147483648));
    atlas.put("/common/ImagePreviewAct", RouteMeta.build(RouteType.ACTIVITY, ImagePreviewAct.class, "/common/ImagePreviewAct", "common", null, -1, -2147483648));
    // The path says AttachPreviewAct but opens AttachmentPreviewActivity. The mail group keeps its
    // own /mail/attachPreviewActivity with a different target class.
    atlas.put("/common/AttachPreviewAct", RouteMeta.build(RouteType.ACTIVITY, AttachmentPreviewActivity.class, "/common/AttachPreviewAct", "common", null, -1, -2147483648));
    atlas.put("/common/photoGalleryActivity", RouteMeta.build(RouteType.ACTIVITY, PhotoGalleryActivity.class, "/common/photoGalleryActivity", "common", null, -1, -2147483648));
  }
}
