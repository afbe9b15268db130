/*
 * Builds a "SetContent" request whose param maps "content" to the given string. Gson escapes that
 * string when Command serializes it.
 */
package com.tortatix.module.mail.note.command;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 设置content
 * ====================================================
 */
public class SetContentCommand extends Command {

    public SetContentCommand(String content) {
        super("SetContent", null);
        Map<String, String> p = new HashMap<>();
        p.put("content", content);
        this.param = p;
    }
}
