/*
 * Pairs a title string with an int resId, both set by the only constructor.
 */
package com.melletix.k9.mail.store.http;

public class ShareBean {
    public String title;
    public int resId;

    public ShareBean(String title,int resId){
        this.title=title;this.resId=resId;
    }
}
