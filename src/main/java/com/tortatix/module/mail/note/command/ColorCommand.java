/*
 * Builds a "SetColor" request whose param is a one-entry map under key "color". The constructor
 * sets a default, and setColor replaces the whole map with the given value.
 */
package com.tortatix.module.mail.note.command;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 字体颜色
 * ====================================================
 */
public class ColorCommand extends Command {
    public ColorCommand() {
        super("SetColor", null);
        Map<String, String> p = new HashMap<>(4);
        p.put("color", "#ffaadd");
        this.param = p;
    }

    public void setColor(String color) {
        Map<String, String> p = new HashMap<>(4);
        p.put("color", color);
        this.param = p;
    }

}
