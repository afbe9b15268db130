package com.tortatix.lib.localstore.entity;

/**
 * A cached read message: its id and the MessageContent as JSON.
 */
public class MessageTextEntity {
    private String id;
    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
