package com.tortatix.lib.base.widget.richeditor;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;

import com.tortatix.lib.base.config.EnvConfig;
import com.tortatix.lib.base.model.common.MailAddress;
import com.tortatix.lib.base.model.user.Account;

import java.util.List;

/**
 * The HTML editor of the compose screen: the library's WebView editor plus the note toolbar's
 * actions and the insertion of contacts as "@name" mentions.
 */
public class RichEditor extends jp.wasabeef.richeditor.RichEditor {

    /**
     * The actions of the note editor's bottom toolbar.
     */
    public enum NoteType {
        BOLD,
        FONT_SIZE_SMALL,
        FONT_SIZE_NORMAL,
        FONT_SIZE_BIG,
        COLOR_BLACK,
        COLOR_GREY,
        COLOR_RED,
        COLOR_BLUE,
        COLOR_GREEN,
        INSERT_IMAGE,
        LIST_UNORDER,
        LIST_ORDER
    }

    public RichEditor(Context context) {
        super(context);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows html with the account's session cookies set, so the inline images it links on the
     * mail server load.
     */
    public void setHtml(Account account, String contents) {
        if (account != null && account.userSession != null) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String url = EnvConfig.getAPIBaseURL(account);
            String attributes = ";Domain=" + EnvConfig.getAPIDomain(account) + ";Path=/";
            cookieManager.setCookie(url, "ssid=" + account.userSession.getSsid() + attributes);
            cookieManager.setCookie(url, "Coremail.sid=" + account.userSession.sid + attributes);
            cookieManager.setCookie(url, "Coremail=" + account.userSession.coremail + attributes);
        }
        setHtml(contents);
    }

    /**
     * Inserts "@name " for each contact at the cursor, the name linked to the address.
     */
    public void insertContacts(List<MailAddress> addressList) {
        if (addressList == null || addressList.isEmpty()) {
            return;
        }
        StringBuilder html = new StringBuilder();
        for (MailAddress address : addressList) {
            html.append("<a href=\"mailto:").append(TextUtils.htmlEncode(address.getAddress())).append("\">@")
                    .append(TextUtils.htmlEncode(address.getDisplayName())).append("</a>&nbsp;");
        }
        exec("javascript:RE.prepareInsert();");
        exec("javascript:RE.insertHTML('" + html.toString().replace("\\", "\\\\").replace("'", "\\'") + "');");
    }
}
