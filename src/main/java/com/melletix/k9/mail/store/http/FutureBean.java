/*
 * Holds one future-letter entry with sender, subject, content, links, delivery info and expireTime
 * as a long.
 */
package com.melletix.k9.mail.store.http;

public class FutureBean {
    public int id;
    public String content;
    public String senderEmail;
    public String subject;
    public String shareUrl;
    public String deliverInfo;
    public String postageUrl;
    public long expireTime;
    public boolean expanded;//是否展开邮寄步骤
}
