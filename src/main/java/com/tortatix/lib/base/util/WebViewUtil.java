package com.tortatix.lib.base.util;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.util.html.HtmlProcessor;

public class WebViewUtil {

    /**
     * A message body as a page for a WebView: the HTML sanitized and fitted to the screen, plain
     * text escaped with its line breaks kept. Images of the mail get the account's session.
     */
    public static String wrapMessageContent(Context context, Account account, String content, boolean isHtml) {
        String html = content == null ? "" : content;
        if (!isHtml) {
            html = TextUtils.isEmpty(html) ? "" : Html.escapeHtml(html).replace("\r\n", "<br>").replace("\n", "<br>");
        }
        return HtmlProcessor.processForDisplay(context, account, html);
    }
}
