/*
 * Mutable holder for how one tag is shown: drawable and colour resource ids, display text, lookup
 * key, unread count and item type. It implements Parcelable so it can be passed in an Intent or
 * Bundle, and cloneMe makes a field-by-field copy. unreadCount is not written to the parcel or
 * copied by cloneMe, so both kinds of copy start at 0.
 */
package com.tortatix.lib.base.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 1.类名称：MessageTagStyle
 * <p/>
 * 2.内容摘要：显示标签的样式
 */
public class MessageTagStyle implements Parcelable {

    //标签circle背景
    public int circleBackground;

    // 标签背景颜色
    public int backGround;

    // 标签文字颜色
    public int textColor;

    // 标签名称
    public String text;

    /**
     * MessageTagManager uses this as the map key and the raw tag name; text holds the label shown.
     */
    public String key;

    // 该标签下的未读数
    public long unreadCount;

    // tag的类型 一级分组 二级分组
    public int itemType = 0;

    public MessageTagStyle() {
    }

    /**
     * Leaves key null and circleBackground 0.
     */
    public MessageTagStyle(int backGround, int textColor, String text) {
        this.backGround = backGround;
        this.textColor = textColor;
        this.text = text;
    }

    /**
     * Reads in exactly the order writeToParcel writes: three ints, two strings, one int.
     * Reordering either side mixes up the fields.
     */
    protected MessageTagStyle(Parcel in) {
        circleBackground = in.readInt();
        backGround = in.readInt();
        textColor = in.readInt();
        text = in.readString();
        key = in.readString();
        itemType = in.readInt();
    }

    public MessageTagStyle cloneMe() {
        MessageTagStyle tagStyle = new MessageTagStyle();
        tagStyle.circleBackground = circleBackground;
        tagStyle.backGround = backGround;
        tagStyle.textColor = textColor;
        // new String throws NullPointerException when text or key is null, for example on a style
        // made with the three-argument constructor.
        tagStyle.text = new String(text);
        tagStyle.key = new String(key);
        tagStyle.itemType = itemType;
        return tagStyle;
    }

    public static final Creator<MessageTagStyle> CREATOR = new Creator<MessageTagStyle>() {
        @Override
        public MessageTagStyle createFromParcel(Parcel in) {
            return new MessageTagStyle(in);
        }

        @Override
        public MessageTagStyle[] newArray(int size) {
            return new MessageTagStyle[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // This order must stay in step with the Parcel constructor.
        parcel.writeInt(circleBackground);
        parcel.writeInt(backGround);
        parcel.writeInt(textColor);
        parcel.writeString(text);
        parcel.writeString(key);
        parcel.writeInt(itemType);
    }
}
