/*
 * Base request sent to the editor page. Each instance takes the next id from the shared static
 * counter sId. toString uses Gson to serialize the instance fields name, param and id into a
 * javascript: URL that calls window.bridge.onRequest. Static fields such as sId and the fixed ids
 * are not serialized.
 */
package com.tortatix.module.mail.note.command;

import com.google.gson.Gson;

/**
 * @Description: 指令
 * ====================================================
 */
public class Command {

    protected String name;
    protected Object param;
    protected int id;
    protected static int sId = 1;

    /**
     * Fixed ids that some subclasses use in place of the counter value.
     */
    public static final int SAVE_CONTENT = 20000;
    public static final int SAVE_CONTENT_AND_EXIT = 20001;
    public static final int EXTRACT_TITLE = 20002;
    public static final int EXTRACT_HTML_CONTENT = 20003;


    public Command(String name, Object param) {
        this.name = name;
        this.id = sId++;
        this.param = param;
    }

    @Override
    public String toString() {
        // Backslashes are doubled so the JSON keeps its escapes inside the single-quoted
        // JavaScript string literal.
        return String.format("javascript:window.bridge.onRequest('%s')", new Gson().toJson(this).replace("\\", "\\\\"));
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParam(Object param) {
        this.param = param;
    }

    //是否是响应的Id
    public void setId(int id) {
        this.id = id;
    }
}
