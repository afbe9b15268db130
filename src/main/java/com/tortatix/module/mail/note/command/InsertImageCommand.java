/*
 * Builds an "InsertImage" request. Its param stays null until setImage stores a map with "src" and
 * "thumbnail" entries, which replaces any earlier map.
 */
package com.tortatix.module.mail.note.command;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 插入图片
 * ====================================================
 */
public class InsertImageCommand extends Command {
    public InsertImageCommand() {
        super("InsertImage", null);
    }

    public void setImage(String src, String thumbnail) {
        Map<String, String> p = new HashMap<>();
        p.put("src", src);
        p.put("thumbnail", thumbnail);
        this.param = p;
    }
}
