/*
 * Answers a request from the editor page. toString builds a map holding the request id, code 0 and
 * data.content, serializes it with Gson, and wraps it in a javascript: call to
 * window.bridge.onResponse. Non-empty content is first turned from JSON into a map, so it is
 * embedded as an object rather than a quoted string.
 */
package com.tortatix.module.mail.note.command.response;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tortatix.lib.base.util.JsonToMapUtil;
import com.tortatix.module.mail.note.command.Command;

import java.util.HashMap;
import java.util.Map;

public class OnResponseCommand extends Command {

    protected String content;

    public OnResponseCommand(int id, String content) {
        super(null, null);
        this.content = content;
        this.id = id;
    }

    @Override
    public String toString() {
        try {
            Map<String, Object> resp = new HashMap<>(4);
            resp.put("id", id);
            resp.put("code", 0);
            Map<String,Object> contentResp = new HashMap<>();
            // Null or empty content is passed through unchanged and is never parsed.
            if (TextUtils.isEmpty(content)){
                contentResp.put("content",content);
            }else {
                contentResp.put("content",JsonToMapUtil.toMap(content));
            }
            resp.put("data",contentResp);
            Gson gson = new Gson();
            String json = gson.toJson(resp);
            return String.format("javascript:window.bridge.onResponse(JSON.stringify(%s))", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If any step above throws, the trace is printed and an empty string is returned.
        return "";
    }

}
