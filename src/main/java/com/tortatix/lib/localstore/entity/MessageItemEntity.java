package com.tortatix.lib.localstore.entity;

/**
 * A cached message list entry: its id and the MessageInfo as JSON.
 */
public class MessageItemEntity {
    private String id;
    private String content;

    public MessageItemEntity(String id, String content) {
        this.id = id;
        this.content = content;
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
}
