package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tortatix.module.mail.attachment.ChooseVideoActivity;
import com.tortatix.module.mail.attachment.PhotoActivity;
import com.tortatix.module.mail.attachment.PreviewPhotoActivity;
import com.tortatix.module.mail.compose.MessageEncryptActivity;
import com.tortatix.module.mail.tag.CreateTagActivity;
import com.tortatix.module.mail.wait.WaitSendMessageListActivity;

import java.util.Map;

/**
 * The routes of group "mail", as ARouter's annotation processor writes them from @Route.
 */
public class ARouter$$Group$$mail implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/mail/choosePhotoActivity", RouteMeta.build(RouteType.ACTIVITY, PhotoActivity.class, "/mail/choosePhotoActivity", "mail", null, -1, -2147483648));
    atlas.put("/mail/previewPhotoActivity", RouteMeta.build(RouteType.ACTIVITY, PreviewPhotoActivity.class, "/mail/previewPhotoActivity", "mail", null, -1, -2147483648));
    atlas.put("/mail/chooseVideoActivity", RouteMeta.build(RouteType.ACTIVITY, ChooseVideoActivity.class, "/mail/chooseVideoActivity", "mail", null, -1, -2147483648));
    atlas.put("/mail/waitSendMessageListActivity", RouteMeta.build(RouteType.ACTIVITY, WaitSendMessageListActivity.class, "/mail/waitSendMessageListActivity", "mail", null, -1, -2147483648));
    atlas.put("/mail/encryptMailActivity", RouteMeta.build(RouteType.ACTIVITY, MessageEncryptActivity.class, "/mail/encryptMailActivity", "mail", null, -1, -2147483648));
    atlas.put("/mail/createTagActivity", RouteMeta.build(RouteType.ACTIVITY, CreateTagActivity.class, "/mail/createTagActivity", "mail", null, -1, -2147483648));
  }
}
