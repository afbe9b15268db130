/*
 * Bridges an EditText and HTML strings: the getters render the text as HTML with newlines turned
 * into <br>, and the setters turn CRLF into LF before setting text. getHtmlContent also restores
 * numeric character references and non-breaking spaces.
 */
package com.tortatix.lib.base.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EolConvertingEditText extends AppCompatEditText {
    public EolConvertingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getCharacters() {
        // The Editable goes in directly, so its styling spans show up as HTML tags.
        return Html.toHtml(getText()).replace("\n", "<br>");
    }

    public String getHtmlContent() {
        Editable editable = getText();
        // Wrapping the plain string drops all spans, so only text and escaped characters reach the
        // HTML.
        String content = Html.toHtml(new SpannableString(editable.toString())).replace("\n", "<br>");
        content = parseUnicodeToStr(content);
        content = content.replace("&nbsp;", " ");
        return content;
    }

    public void setCharacters(CharSequence characters) {
        setText(characters.toString().replace("\r\n", "\n"));
    }

    public void setHtmlContent(CharSequence content) {
        // Null or empty input leaves the current text unchanged.
        if (!TextUtils.isEmpty(content)) {
            content = content.toString().replace("\r\n", "\n");
            setText(Html.fromHtml(content.toString()));
        }
    }

    // Replaces numeric character references (&#NNN;) with the characters they stand for.
    public String parseUnicodeToStr(String html) {
        Pattern p = Pattern.compile("&#\\d*;");
        Matcher m = p.matcher(html);
        StringBuffer strBuf = new StringBuffer();
        while(m.find()) {
            String value =  m.group(0);
            // For example, "&#65;" becomes "65" and then 'A'; an empty digit run makes parseInt
            // throw.
            value = value.replaceAll("(&#)|;", "");
            int intValue = Integer.parseInt(value);
            // Code points above 0xFFFF become a surrogate pair, so &#128512; yields two chars.
            m.appendReplacement(strBuf, new String(Character.toChars(intValue)));
        }
        // Copies the text after the last match, which would otherwise be lost.
        m.appendTail(strBuf);
        return strBuf.toString();
    }
}
