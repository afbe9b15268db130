/*
 * Plain record for one item returned in FutureListResult. It holds message text, sender, expiry
 * time, share and postage URLs, and UI flags for ads and expansion.
 */
package com.tortatix.lib.base.model.sns;

public class FutureBean {

    public int id;
    public String subject;
    public String content;
    public String senderEmail;
    public long expireTime;
    public String mailCount;
    public String shareUrl;
    public String postageUrl;
    public String deliverInfo;
    public boolean isShowAd;
    public boolean expanded;
}
