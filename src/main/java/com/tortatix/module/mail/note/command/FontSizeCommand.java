/*
 * Builds a "SetFontSize" request whose param is a one-entry map under "fontSize", set to 18 by the
 * constructor. setFontSize replaces that map with the given integer.
 */
package com.tortatix.module.mail.note.command;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 字体大小
 * ====================================================
 */
public class FontSizeCommand extends Command {
    public FontSizeCommand() {
        super("SetFontSize", null);
        Map<String, Integer> p = new HashMap<>();
        p.put("fontSize", 18);
        this.param = p;
    }

    public void setFontSize(int fontSize) {
        Map<String, Integer> p = new HashMap<>();
        p.put("fontSize", fontSize);
        this.param = p;
    }

}
