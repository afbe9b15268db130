package com.tortatix.lib.base.model.mail;

/**
 * One tag of a message list or search filter: the text shown, the EnTagType id it filters by
 * (type), the EnTagType name (id), and whether it is the selected one.
 */
public class MessageTagBean {
    private String id;
    private String name;
    private int type;
    private boolean selected;

    public MessageTagBean() {
    }

    public MessageTagBean(String name, int type, String id) {
        this.name = name;
        this.type = type;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
