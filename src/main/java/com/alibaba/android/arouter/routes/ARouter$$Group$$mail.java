/*
 * Registers the mail module's twenty-eight routes under the mail group. They are the main screen,
 * an inbox fragment, and activities for folders, photo and video picking, composing, queued sends,
 * encryption, attachments, tags, search, thread reading, accounts and notes. ARouter reads them
 * into its route table on the first navigation to a /mail path. After that the key string alone
 * picks the target class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.tortatix.module.mail.accounts.AccountDeleteAct;
import com.tortatix.module.mail.accounts.AccountDetailAct;
import com.tortatix.module.mail.accounts.AccountManageAct;
import com.tortatix.module.mail.accounts.AccountServerSettingAct;
import com.tortatix.module.mail.accounts.AddAccountAct;
import com.tortatix.module.mail.accounts.AddAccountSuccessAct;
import com.tortatix.module.mail.accounts.SelectAccountListAct;
import com.tortatix.module.mail.attachment.AttachPreviewActivity;
import com.tortatix.module.mail.attachment.ChooseVideoActivity;
import com.tortatix.module.mail.attachment.PhotoActivity;
import com.tortatix.module.mail.attachment.PreviewPhotoActivity;
import com.tortatix.module.mail.attachment.ReadAttachPreviewActivity;
import com.tortatix.module.mail.compose.ComposeMessageActivity;
import com.tortatix.module.mail.compose.MessageEncryptActivity;
import com.tortatix.module.mail.main.MainActivity;
import com.tortatix.module.mail.note.ui.NoteListActivity;
import com.tortatix.module.mail.note.ui.SearchNoteActivity;
import com.tortatix.module.mail.note.ui.WriteNoteActivity;
import com.tortatix.module.mail.read.AttachMentDownloadActivity;
import com.tortatix.module.mail.read.ReadThreadActivity;
import com.tortatix.module.mail.receive.ReceiveMessageFragment;
import com.tortatix.module.mail.search.SearchMessageActivity;
import com.tortatix.module.mail.tag.CreateFolderActivity;
import com.tortatix.module.mail.tag.CreateTagActivity;
import com.tortatix.module.mail.tag.ManageTagActivity;
import com.tortatix.module.mail.tag.ManagerFolderActivity;
import com.tortatix.module.mail.tag.SelectTagActivity;
import com.tortatix.module.mail.wait.WaitSendMessageListActivity;

import java.util.Map;

/**
 * The routes of group "mail", as ARouter's annotation processor writes them from @Route.
 */
public class ARouter$$Group$$mail implements IRouteGroup {
  /**
   * Each put keys a RouteMeta by the same path it carries. All but one are ACTIVITY routes, with
   * priority -1, no declared parameter types and extra Integer.MIN_VALUE.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Other modules open MainActivity through this string without importing the class.
    atlas.put("/mail/mainActivity", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/mail/mainActivity", "mail", null, -1, -2147483648));
    // The only FRAGMENT route in this group: navigation() returns a ReceiveMessageFragment
    // instance, which the caller must attach itself.
    atlas.put("/mail/receiveFragment", RouteMeta.build(RouteType.FRAGMENT, ReceiveMessageFragment.class, "/mail/receiveFragment", "mail", null, -1, -2147483648));
    atlas.put("/mail/createFolderActivity", RouteMeta.build(RouteType.ACTIVITY, CreateFolderActivity.class, "/mail/createFolderActivity", "mail", null, -1, -2147483648));
    atlas.put("/mail/managerFolderActivity", RouteMeta.build(RouteType.ACTIVITY, ManagerFolderActivity.class, "/mail/managerFolderActivity", "mail", null, -1, -2147483648));
    // The path says choosePhoto but the target is PhotoActivity. Renaming the class keeps this
    // path working, while renaming the path breaks every caller that uses the old string.
    atlas.put("/mail/choosePhotoActivity", RouteMeta.build(RouteType.ACTIVITY, PhotoActivity.class, "/mail/choosePhotoActivity", "mail", null, -1, -2147483648));
    atlas.put("/mail/previewPhotoActivity", RouteMeta.build(RouteType.ACTIVITY, PreviewPhotoActivity.class, "/mail/previewPhotoActivity", "mail", null, -1, -2147483648));
    atlas.put("/mail/chooseVideoActivity", RouteMeta.build(RouteType.ACTIVITY, ChooseVideoActivity.class, "/mail/chooseVideoActivity", "mail", null, -1, -2147483648));
    atlas.put("/mail/composeMessageActivity", RouteMeta.build(RouteType.ACTIVITY, ComposeMessageActivity.class, "/mail/composeMessageActivity", "mail", null, -1, -2147483648));
    atlas.put("/mail/waitSendMessageListActivity", RouteMeta.build(RouteType.ACTIVITY, WaitSendMessageListActivity.class, "/mail/waitSendMessageListActivity", "mail", null, -1, -2147483648));
    // encryptMailActivity opens MessageEncryptActivity, so the path and class names differ.
    atlas.put("/mail/encryptMailActivity", RouteMeta.build(RouteType.ACTIVITY, MessageEncryptActivity.class, "/mail/encryptMailActivity", "mail", null, -1, -2147483648));
    // The capital M in attachMent is part of the key and must be matched letter for letter.
    atlas.put("/mail/attachMentDownloadActivity", RouteMeta.build(RouteType.ACTIVITY, AttachMentDownloadActivity.class, "/mail/attachMentDownloadActivity", "mail", null, -1, -2147483648));
    // There are two attachment preview routes with different targets: AttachPreviewActivity here
    // and ReadAttachPreviewActivity on the next line.
    atlas.put("/mail/attachPreviewActivity", RouteMeta.build(RouteType.ACTIVITY, AttachPreviewActivity.class, "/mail/attachPreviewActivity", "mail", null, -1, -2147483648));
    atlas.put("/mail/readAttachPreviewActivity", RouteMeta.build(RouteType.ACTIVITY, ReadAttachPreviewActivity.class, "/mail/readAttachPreviewActivity", "mail", null, -1, -2147483648));
    atlas.put("/mail/createTagActivity", RouteMeta.build(RouteType.ACTIVITY, CreateTagActivity.class, "/mail/createTagActivity", "mail", null, -1, -2147483648));
    atlas.put("/mail/manageTagActivity", RouteMeta.build(RouteType.ACTIVITY, ManageTagActivity.class, "/mail/manageTagActivity", "mail", null, -1, -2147483648));
    atlas.put("/mail/selectTagActivity", RouteMeta.build(RouteType.ACTIVITY, SelectTagActivity.class, "/mail/selectTagActivity", "mail", null, -1, -2147483648));
    // Searches messages. Notes have their own search route at /mail/SearchNoteActivity.
    atlas.put("/mail/searchMessageActivity", RouteMeta.build(RouteType.ACTIVITY, SearchMessageActivity.class, "/mail/searchMessageActivity", "mail", null, -1, -2147483648));
    atlas.put("/mail/readThreadActivity", RouteMeta.build(RouteType.ACTIVITY, ReadThreadActivity.class, "/mail/readThreadActivity", "mail", null, -1, -2147483648));
    // Account routes follow. Their paths mix lower-case first letters (addAccountAct,
    // selectAccountListAct) with capitalised ones (AddAccountSuccessAct and the others), and each
    // must be used exactly as written.
    atlas.put("/mail/addAccountAct", RouteMeta.build(RouteType.ACTIVITY, AddAccountAct.class, "/mail/addAccountAct", "mail", null, -1, -2147483648));
    atlas.put("/mail/AddAccountSuccessAct", RouteMeta.build(RouteType.ACTIVITY, AddAccountSuccessAct.class, "/mail/AddAccountSuccessAct", "mail", null, -1, -2147483648));
    atlas.put("/mail/AccountDetailAct", RouteMeta.build(RouteType.ACTIVITY, AccountDetailAct.class, "/mail/AccountDetailAct", "mail", null, -1, -2147483648));
    atlas.put("/mail/AccountDeleteAct", RouteMeta.build(RouteType.ACTIVITY, AccountDeleteAct.class, "/mail/AccountDeleteAct", "mail", null, -1, -2147483648));
    atlas.put("/mail/AccountServerSettingAct", RouteMeta.build(RouteType.ACTIVITY, AccountServerSettingAct.class, "/mail/AccountServerSettingAct", "mail", null, -1, -2147483648));
    // selectAccountListAct differs from its class name SelectAccountListAct only in the first
    // letter.
    atlas.put("/mail/selectAccountListAct", RouteMeta.build(RouteType.ACTIVITY, SelectAccountListAct.class, "/mail/selectAccountListAct", "mail", null, -1, -2147483648));
    atlas.put("/mail/AccountManageAct", RouteMeta.build(RouteType.ACTIVITY, AccountManageAct.class, "/mail/AccountManageAct", "mail", null, -1, -2147483648));
    // These note paths end in Act while their targets end in Activity: /mail/NoteListAct opens
    // NoteListActivity.
    atlas.put("/mail/NoteListAct", RouteMeta.build(RouteType.ACTIVITY, NoteListActivity.class, "/mail/NoteListAct", "mail", null, -1, -2147483648));
    atlas.put("/mail/WriteNoteAct", RouteMeta.build(RouteType.ACTIVITY, WriteNoteActivity.class, "/mail/WriteNoteAct", "mail", null, -1, -2147483648));
    // Unlike the two note paths above, this path keeps the full class name.
    atlas.put("/mail/SearchNoteActivity", RouteMeta.build(RouteType.ACTIVITY, SearchNoteActivity.class, "/mail/SearchNoteActivity", "mail", null, -1, -2147483648));
  }
}
