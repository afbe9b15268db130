/*
 * Parses the string with Jsoup and deletes every element of the listed tag types with its
 * contents. It then walks each remaining element and strips any attribute whose name starts with
 * "on" or whose value starts with "javascript:", and returns the edited Document, not a string.
 */
package com.tortatix.lib.base.util.html;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes mail HTML safe to show: scripts, frames and embedded objects are dropped, and so are
 * event handler attributes and javascript: links.
 */
public class HtmlSanitizer {

    private static final String REMOVED_TAGS = "script, iframe, frame, frameset, object, embed, applet, base";

    public static Document sanitize(String html) {
        Document document = Jsoup.parse(html);
        document.select(REMOVED_TAGS).remove();
        for (Element element : document.getAllElements()) {
            List<String> unsafe = new ArrayList<>();
            for (Attribute attribute : element.attributes()) {
                String key = attribute.getKey().toLowerCase();
                // Characters 0 to 32 (controls and space) are removed and the value is lower-cased
                // before the check, so a value written as " JavaScript:x", with a leading space,
                // becomes "javascript:x" and is caught.
                String value = attribute.getValue().replaceAll("[\\x00-\\x20]", "").toLowerCase();
                if (key.startsWith("on") || value.startsWith("javascript:")) {
                    unsafe.add(attribute.getKey());
                }
            }
            // Names are gathered first and removed here, so the attribute collection is not
            // changed while it is being iterated.
            for (String key : unsafe) {
                element.removeAttr(key);
            }
        }
        return document;
    }
}
