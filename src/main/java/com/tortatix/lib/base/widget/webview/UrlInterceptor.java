/*
 * Decides whether a URL clicked in a web view is handled by the app instead of being loaded.
 * interceptor tries three static handlers in order and stops at the first that claims the URL:
 * signed in-app actions under the account's mobile base plus "go/", then mailto: and tel: links,
 * then http or https links. Each handler returns true when it has taken over. The mailto, tel and
 * web handlers open a bottom-sheet dialog whose option ids "0" to "3" select a case in its click
 * listener. No state is kept between calls.
 */
package com.tortatix.lib.base.widget.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.config.EnvConfig;
import com.tortatix.lib.base.dialog.WebviewBottomSheetDialog;
import com.tortatix.lib.base.model.mail.DialogBean;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.UserContact;
import com.tortatix.lib.base.util.AppUtil;
import com.tortatix.lib.base.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import mlxy.utils.MD5;

public class UrlInterceptor {

  /**
   * Action name that, once its signature matches, routes to the future-write compose screen.
   */
  private static final String ACTION_FUTURE_WRITE = "future-write";

  /**
   * Order matters: if the mobile base is an http(s) address, a go/ URL would also match
   * processCommonUrl, so signed actions must be tried first. A go/ URL whose check fails or whose
   * action is unknown still falls through to the later handlers.
   */
  public static boolean interceptor(Context context, Account account, String url) {
    if (processInternalAction(account, url)) {
      return true;
    } else if (processSpecialUrl(context, url)) {
      return true;
    } else if (processCommonUrl(context, url)) {
      return true;
    }
    return false;
  }

  public static boolean processInternalAction(Account account, String url) {
    // The prefix is a plain string, not a regular expression; it is used with both startsWith and
    // replace.
    String regex = EnvConfig.getMobileURL(account) + "go/";
    if (!TextUtils.isEmpty(url) && url.contains("?") && url.startsWith(regex)) {
      // Keeps the text between the prefix and the query, e.g. base + "go/future-write?c=..." gives
      // "future-write". replace removes every occurrence of the prefix, not only the leading one.
      String actionAndParam = url.substring(0, url.indexOf("?")).replace(regex, "");
      String c = UrlUtil.getParamValue(url, "c").toLowerCase();
      // The c parameter must equal the first six lowercase hex characters of the MD5 of "/go/"
      // plus the action; otherwise the URL is left for the later handlers.
      if (!MD5.encode("/go/" + actionAndParam).toLowerCase().substring(0, 6).equals(c)) {
        return false;
      }
      String action = actionAndParam;
      // Only future-write is recognised; any other verified action returns false.
      switch (action) {
        case ACTION_FUTURE_WRITE:
          goFutureWrite();
          return true;
        default:
          break;
      }
    }
    return false;
  }

  /**
   * 处理特殊的url
   */
  public static boolean processSpecialUrl(Context context, String url) {
    if (TextUtils.isEmpty(url)) {
      return false;
    }
    // Only the check is lower-cased, so MAILTO: or Tel: also match, while the original url is
    // passed on unchanged.
    String lowerCaseUrl = url.toLowerCase();
    if (lowerCaseUrl.startsWith("mailto:")) {
      showOpenMailToDialog(context, url);
      return true;
    } else if (lowerCaseUrl.startsWith("tel:")) {
      showOpenTelDialog(context, url);
      return true;
    } else {
      return false;
    }
  }

  private static boolean processCommonUrl(Context context, String url) {
    if (!TextUtils.isEmpty(url) && (url.startsWith("http://")
        || url.startsWith("https://")
        || url.startsWith("HTTP://")
        || url.startsWith("HTTPS://"))) {
      showOpenURLDialog(context, url);
      return true;
    }
    return false;
  }

  /**
   * Navigates without a context, so no calling activity or transition is supplied.
   */
  private static void goFutureWrite() {
    ARouter.getInstance()
        .build("/sns/composeFutureActivity")
        .navigation();
  }

  /**
   * Offers open (id "0") or copy (id "1"); the URL serves as both the dialog title and the page
   * title.
   */
  private static void showOpenURLDialog(Context context, String url) {
    List<DialogBean> items = new ArrayList<>();
    items.add(new DialogBean("0", "打开链接"));
    items.add(new DialogBean("1", "复制链接"));

    WebviewBottomSheetDialog dialog = new WebviewBottomSheetDialog(context);
    dialog
        .setData(items)
        .setTitle(url)
        .setOnClickListener(
            id -> {
              switch (id) {
                case "0":
                  // Opens the link through the /common/baseWebViewActivity route inside the app.
                  ARouter.getInstance().build("/common/baseWebViewActivity")
                      .withString("k_title", url)
                      .withString("k_url", url)
                      .navigation(context);
                  break;
                case "1":
                  AppUtil.copyToClipboard(context, url);
                  break;
                default:
                  break;
              }
              // The dialog is dismissed after every choice, including unknown ids.
              dialog.dismiss();
            })
        .show();
  }

  private static void showOpenTelDialog(Context context, String url) {
    // Takes everything after the first colon, e.g. "tel:10086" gives "10086"; anything after the
    // number stays in it.
    String tel = url.substring(url.indexOf(":") + 1);
    List<DialogBean> items = new ArrayList<>();
    items.add(new DialogBean("0", "呼叫"));
    items.add(new DialogBean("1", "发送短信"));
    items.add(new DialogBean("2", "复制"));
    items.add(new DialogBean("3", "添加到手机通讯录"));

    WebviewBottomSheetDialog dialog = new WebviewBottomSheetDialog(context);
    dialog
        .setData(items)
        .setTitle(tel)
        .setOnClickListener(
            id -> {
              switch (id) {
                case "0":
                  // Dials with the original tel: URL, leaving the system to resolve the
                  // ACTION_VIEW intent for that scheme.
                  Intent intent0 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                  context.startActivity(intent0);
                  break;
                case "1":
                  // Builds an smsto: URI from the stripped number so a messaging app opens
                  // addressed to it.
                  Uri uri = Uri.parse("smsto:" + tel);
                  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                  context.startActivity(intent);
                  break;
                case "2":
                  AppUtil.copyToClipboard(context, tel);
                  break;
                case "3":
                  AppUtil.add2Contact(context, tel);
                  break;
                default:
                  break;
              }
              dialog.dismiss();
            })
        .show();
  }

  private static void showOpenMailToDialog(Context context, String url) {
    String email = url.substring(url.indexOf(":") + 1);
    List<DialogBean> items = new ArrayList<>();
    items.add(new DialogBean("0", "写邮件"));
    items.add(new DialogBean("1", "复制"));

    // 添加当前联系人中不存在此邮箱才允许添加联系人
    UserContact contact = AccountStore.getDefaultAccount().getUserContact();
    // Contacts come from the default account, not from any passed-in account; when that account
    // has no contact data, the add option is not offered.
    if (contact != null && !contact.isExistInContacts(email)) {
      items.add(new DialogBean("2", "添加联系人"));
    }

    WebviewBottomSheetDialog dialog = new WebviewBottomSheetDialog(context);
    dialog
        .setData(items)
        .setTitle(email)
        .setOnClickListener(
            id -> {
              switch (id) {
                case "0":
                  ARouter.getInstance()
                      .build("/mail/composeMessageActivity")
                      .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                      .withString("msg_email", email)
                      .navigation(context);
                  break;
                case "1":
                  AppUtil.copyToClipboard(context, email);
                  break;
                case "2":
                  ARouter.getInstance()
                      .build("/user/contactEditActivity")
                      .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                      .withString("email", email)
                      .withInt("action_type", 1)
                      .navigation(context);
                  break;
                default:
                  break;
              }
              dialog.dismiss();
            })
        .show();
  }
}
