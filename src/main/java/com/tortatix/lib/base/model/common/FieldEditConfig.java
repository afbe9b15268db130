/*
 * Serializable settings for a text-edit screen: title, starting text, hint, input type and limits,
 * plus modifyWhat to tell email editing from phone editing. Getters and setters cover only some
 * fields; inputType and modifyWhat are read and written directly.
 */
package com.tortatix.lib.base.model.common;

import java.io.Serializable;

public class FieldEditConfig implements Serializable {

    public static final String MODIFY_TYPE_EMAIL = "email";

    public static final String MODIFY_TYPE_PHONE = "phone";

    public String pageTitle;

    public String inputText;

    public String inputTips;

    public int inputType = 0x00020000;

    /**
     * Defaults allow up to 5000 characters over 100 lines unless a caller sets other limits.
     */
    public int inputMaxLength = 5000;

    public int inputMaxLine = 100;

    /**
     * 值为 email, phone，用于区分是编辑邮箱还是编辑电话号码界面
     */
    public String modifyWhat;

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getInputTips() {
        return inputTips;
    }

    public void setInputTips(String inputTips) {
        this.inputTips = inputTips;
    }

    public int getInputMaxLength() {
        return inputMaxLength;
    }

    public void setInputMaxLength(int inputMaxLength) {
        this.inputMaxLength = inputMaxLength;
    }

    public int getInputMaxLine() {
        return inputMaxLine;
    }

    public void setInputMaxLine(int inputMaxLine) {
        this.inputMaxLine = inputMaxLine;
    }

    public String getInputText() {
        return inputText;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }
}
