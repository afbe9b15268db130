/*
 * Builds a "SetUpdateTime" request that maps "updateTime" to the current time, formatted by
 * DateTimeUtil.getTimeForNote. The time is taken once, at construction. Calling updateTime
 * rebuilds the map with a fresh timestamp before the request is sent again.
 */
package com.tortatix.module.mail.note.command;

import com.tortatix.lib.base.util.DateTimeUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 更新时间戳
 * ====================================================
 */
public class UpdateTimeCommand extends Command {

    public UpdateTimeCommand() {
        super("SetUpdateTime", null);
        Map<String, String> p = new HashMap<>(4);
        p.put("updateTime",formatTime());
        this.param = p;
    }

    public void updateTime() {
        Map<String, String> p = new HashMap<>(4);
        p.put("updateTime", formatTime());
        this.param = p;
    }

    private String formatTime() {
        return DateTimeUtil.getTimeForNote(new Date().getTime());
    }

}
