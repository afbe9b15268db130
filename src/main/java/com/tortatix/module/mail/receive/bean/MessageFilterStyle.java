/*
 * Plain holder of two int style values and one text string, filled once by the constructor and
 * exposed as public mutable fields.
 */
package com.tortatix.module.mail.receive.bean;

public class MessageFilterStyle {

    public int backGround;
    public int textColor;
    public String text;

    public MessageFilterStyle(int backGround, int textColor, String text) {
        this.backGround = backGround;
        this.textColor = textColor;
        this.text = text;
    }
}
