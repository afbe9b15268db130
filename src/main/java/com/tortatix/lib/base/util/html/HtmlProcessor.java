/*
 * Turns an HTML fragment into a full page for a web view. The fragment is wrapped in a head with
 * viewport and CSS rules, stripped of newlines and sanitized into a jsoup Document. The body then
 * gets inline spacing and wrapping rules, and each image is resized, made clickable or given a
 * session id. The result is serialized without pretty-printing. Clickable images call openImage on
 * a script object named imageOnClickListener, which must exist in the page for a click to do
 * anything.
 */
package com.tortatix.lib.base.util.html;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.config.EnvConfig;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.util.NumberUtil;
import com.tortatix.lib.base.util.ScreenUtil;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Document.OutputSettings;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlProcessor {
    private static final int CLICK_MIN_IMAGE_WIDTH = 100;
    private static HtmlSanitizer htmlSanitizer = null;

    public static void init() {
        htmlSanitizer = new HtmlSanitizer();
    }

    /**
     * input must not be null, since replaceAll is called on it; user may be null, and the image
     * step then uses the default account.
     */
    public static String processForDisplay(Context context, Account user, String input) {

        String htmlHead = "<html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1, user-scalable=1\"/>"
                + prepareCssStyle()
                + "</head><body>";
        String htmlFoot = "</body></html>";
        StringBuilder output = new StringBuilder();
        // Newlines are removed rather than turned into spaces, so words separated only by a line
        // break are joined.
        output.append(htmlHead).append(input.replaceAll("\n", "")).append(htmlFoot);

        Document document = HtmlSanitizer.sanitize(output.toString());

        addBodyStyle(document);
        resetContentStyle(context, user, document);

        return toCompactString(document);
    }

    private static void addBodyStyle(Document document) {
        Element body = document.body();
        // This replaces any style the body already had; its break-all is overridden by
        // word-break:normal from the CSS for p, pre and div.wmmail.
        body.attr("style", "font-size:16px; word-wrap:break-word; word-break:break-all; margin: 16px 16px;");
    }

    private static void resetContentStyle(Context context, Account user, Document document) {
        // reset each image style
        Elements images = document.getElementsByTag("img");
        int[] screen = ScreenUtil.getScreenSize(context);
        // A non-positive width falls back to 500, giving a resize threshold of 166 pixels after
        // integer division.
        int screenWidth = screen[0] > 0 ? screen[0] : 500;

        for (Element image : images) {
            String src = image.attr("src");

            // resize and onclick the image: have width attribute
            String width = image.attr("width");
            width = width.replace("px", "").trim();

            // With a 1080-pixel screen the threshold is 360: width="400px" gives 400, so the image
            // is stretched to 100% with auto height and, being over 100, made clickable;
            // width="300" is only made clickable.
            if (!TextUtils.isEmpty(width) && NumberUtil.isNumber(width)) {
                int widthValue = NumberUtil.pauseInt(width);
                if (widthValue > screenWidth * 1 / 3) {
                    image.attr("width", "100%");
                    image.attr("height", "auto");
                }
                if (widthValue > CLICK_MIN_IMAGE_WIDTH) {
                    image.attr("onclick", "imageOnClickListener.openImage(this.src)");
                }
            }

            // resize and onclick the image : have style attribute, with width
            String style = image.attr("style");
            if (!TextUtils.isEmpty(style)) {
                String[] array = style.split(";");
                for (String item : array) {
                    // Only the first declaration starting with width is read, taking the text
                    // between the first and second colon, so "width: 250px" yields 250.
                    if (item.trim().startsWith("width")) {
                        String[] subArray = item.split(":");
                        String itemValue = subArray[1];
                        String widthValuePx = itemValue.replace("px", "").trim();
                        if (NumberUtil.isNumber(widthValuePx)) { // px
                            int widthValue = NumberUtil.pauseInt(widthValuePx);
                            if (widthValue > screenWidth * 1 / 3) {
                                // This overwrites the whole style attribute, dropping the image's
                                // other declarations.
                                image.attr("style", "width:100%;height:auto");
                            }
                            if (widthValue > CLICK_MIN_IMAGE_WIDTH) {
                                image.attr("onclick", "imageOnClickListener.openImage(this.src)");
                            }
                            break;
                        } else {
                            // A value without px that contains in is read as inches: "width:4in"
                            // gives 4, above 3 so the style is replaced, and above 2 so the image
                            // becomes clickable.
                            if (widthValuePx.contains("in")) { // in
                                String widthValueInString = subArray[1];
                                widthValueInString = widthValueInString.replace("in", "").trim();
                                if (NumberUtil.isNumber(widthValueInString)) {
                                    int widthValueInInt = NumberUtil.pauseInt(widthValueInString);
                                    if (widthValueInInt > 3) { // 3in
                                        image.attr("style", "width:100%;height:auto");
                                    }
                                    if (widthValueInInt > 2) { // 2in
                                        image.attr("onclick", "imageOnClickListener.openImage(this.src)");
                                    }
                                }
                            }
                        }
                        // only the first width declaration is considered
                        break;
                    }
                }
            }

            // The session id is appended with &, so src is expected to carry a query string
            // already; the passed user is preferred over the default account.
            if (!TextUtils.isEmpty(src) && src.contains("getMessageData")) {
                Account tempAccount = user;
                if (tempAccount == null) {
                    tempAccount = AccountStore.getDefaultAccount();
                }
                // The session goes only to the account's own server, never to another host.
                if (tempAccount != null && tempAccount.userSession != null
                        && TextUtils.equals(Uri.parse(src).getHost(), Uri.parse(EnvConfig.getAPIBaseURL(tempAccount)).getHost())) {
                    image.attr("src", src.concat("&sid=" + tempAccount.userSession.sid));
                }
            }
        }
    }

    /**
     * Changes the document's own output settings, so later html calls on this document also
     * produce output without indentation or added line breaks.
     */
    public static String toCompactString(Document document) {
        OutputSettings outputSettings = document.outputSettings();
        outputSettings = outputSettings.prettyPrint(false);
        outputSettings.indentAmount(0);

        return document.html();
    }

    /**
     * The img rule caps every image at the view width even without a width attribute or style,
     * covering images resetContentStyle leaves unchanged.
     */
    private static String prepareCssStyle() {
        return "<style type=\"text/css\">"
                + " div.wmmail ,p ,pre"
                + "{"
                + "word-break:normal; "
                + "font-family:sans-serif; "
                + "font-size:16px;"
                + "} "
                + "img"
                + "{"
                + "max-width:100%; "
                + "width:auto; "
                + "height:auto;"
                + "} "
                + "a:link"
                + "{"
                + "text-decoration:none;"
                + "}"
                + "</style>";
    }
}
