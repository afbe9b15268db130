/*
 * Builds a "SetContent" request that carries the given string under key "content". It serializes
 * the same way as SetContentCommand.
 */
package com.tortatix.module.mail.note.command;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 初始化传递html
 * ====================================================
 */
public class GetInitContentCommand extends Command {
    public GetInitContentCommand(String content) {
        super("SetContent", null);
        Map<String, String> p = new HashMap<>();
        p.put("content", content);
        this.param = p;
    }
}
