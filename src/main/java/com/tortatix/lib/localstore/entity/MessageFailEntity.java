/*
 * Holds one row of the messageFailItem table, the outbox entry of a mail that failed to send, as
 * plain fields with getters and setters; getDisplayBean turns the stored display JSON into the
 * bean the outbox list shows.
 */
package com.tortatix.lib.localstore.entity;

import com.google.gson.Gson;
import com.tortatix.lib.base.model.mail.WaitSendDisplayBean;

/**
 * A mail that could not be sent and waits in the outbox: content is the request to send again,
 * display the JSON of what the outbox list shows (WaitSendDisplayBean).
 */
public class MessageFailEntity {
    private String id;
    private String content;
    private int type;
    private String onlineEmail;
    private String display;
    private String errorCode;
    private String extra1;
    private String extra2;
    private String extra3;

    /**
     * Only id and content are set here; type starts at 0 and the other text fields at null until
     * their setters run.
     */
    public MessageFailEntity(String id, String content) {
        this.id = id;
        this.content = content;
    }

    /**
     * Parses display with a new Gson on each call, so a change made through setDisplay shows up in
     * the next result; the bean is not cached or kept in step with this entity.
     */
    public WaitSendDisplayBean getDisplayBean() {
        return new Gson().fromJson(display, WaitSendDisplayBean.class);
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOnlineEmail() {
        return onlineEmail;
    }

    public void setOnlineEmail(String onlineEmail) {
        this.onlineEmail = onlineEmail;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getExtra3() {
        return extra3;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }
}
