/*
 * Message detail model: address arrays, subject, flags, headers, HTML and text bodies, calendar
 * data and three attachment lists, with helpers that parse the raw address strings into Address
 * objects and test for an encrypted attachment.
 */
package com.tortatix.lib.base.model.mail;

import android.text.TextUtils;

import com.tortatix.lib.base.model.contact.Address;

import java.io.Serializable;
import java.util.List;

public class MessageContent implements Serializable {
    /**
     * 发信人
     */
    public String[] from;
    public String subject;
    /**
     * 抄送
     */
    public String[] cc;
    /**
     * 收信人
     */
    public String[]  to;
    /**
     * 密送
     */
    public String[] bcc;
    public MessageFlags flags;
    /**
     * 发送时间
     */
    public String sentDate;
    /**
     * 优先级
     */
    public int priority;

    public boolean requestReadReceipt;

    public boolean isManualDisposition;

    public MessageHeaders headers;
    public MessageBody html;
    public MessageBody text;
    public CalendarInfo calendar;
    //普通附件列表
    public List<Attachment> attachments;
    // 内联附件列表
    public List<Attachment> inlineAttachments;

    /**
     * Third attachment list, kept apart from attachments and inlineAttachments and not consulted
     * by isEncryptContent.
     */
    public List<Attachment> trsAttachments;

    /**
     * Accessors for the arrays and lists return and store the same references, so changes made
     * through them affect this object.
     */
    public String[] getFrom() {
        return from;
    }

    public void setFrom(String[] from) {
        this.from = from;
    }

    public String[] getTo() {
        return to;
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    public String[] getCc() {
        return cc;
    }

    public void setCc(String[] cc) {
        this.cc = cc;
    }

    public MessageFlags getFlags() {
        return flags;
    }

    public void setFlags(MessageFlags flags) {
        this.flags = flags;
    }

    public boolean isRequestReadReceipt() {
        return requestReadReceipt;
    }

    public void setRequestReadReceipt(boolean requestReadReceipt) {
        this.requestReadReceipt = requestReadReceipt;
    }

    public boolean isManualDisposition() {
        return isManualDisposition;
    }

    public void setManualDisposition(boolean manualDisposition) {
        isManualDisposition = manualDisposition;
    }
    /**
     * Scans only the normal attachments list, not the inline or trs lists, and returns true at the
     * first contentType equal to "application/x-cm-encrypted"; a null or empty list gives false.
     */
    public boolean isEncryptContent() {
        if(attachments == null || attachments.size() <= 0){
            return false;
        }
        for(Attachment attachment : attachments){
            if("application/x-cm-encrypted".equals(attachment.contentType)){
                return true;
            }
        }
        return false;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSentDate() {
        return sentDate;
    }

    public void setSentDate(String sentDate) {
        this.sentDate = sentDate;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public MessageHeaders getHeaders() {
        return headers;
    }

    public void setHeaders(MessageHeaders headers) {
        this.headers = headers;
    }

    public MessageBody getHtml() {
        return html;
    }

    public void setHtml(MessageBody html) {
        this.html = html;
    }

    public MessageBody getText() {
        return text;
    }

    public void setText(MessageBody text) {
        this.text = text;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public List<Attachment> getInlineAttachments() {
        return inlineAttachments;
    }

    public void setInlineAttachments(List<Attachment> inlineAttachments) {
        this.inlineAttachments = inlineAttachments;
    }



    /**
     * Returns "" when from is null or empty or parsing yields null; otherwise it returns the
     * personal part of the first address after all from entries are joined and parsed together.
     */
    public String getFromName() {
        if (from == null || from.length <= 0) {
            return "";
        }
        Address[] addresses = getFromAddress();
        if (addresses == null) {
            return "";
        }
        return addresses[0].getPersonal();
    }

    /**
     * Same guards and parse as getFromName, but returns the address part of the first entry.
     */
    public String getFromEmail() {
        if (from == null || from.length <= 0) {
            return "";
        }
        Address[] addresses = getFromAddress();
        if (addresses == null) {
            return "";
        }
        return addresses[0].getAddress();
    }

    public Address[] getFromAddress(){
        String join = TextUtils.join(",", from);
        return Address.parseUnencoded(join);
    }

    /**
     * A null to gives an empty array instead of parsing; cc and bcc below follow the same rule.
     */
    public Address[] getToAddress(){
        if(to == null){
            return new Address[0];
        }
        String join = TextUtils.join(",", to);
        return Address.parseUnencoded(join);
    }

    public Address[] getCcAddress(){
        if(cc == null){
            return new Address[0];
        }
        String join = TextUtils.join(",", cc);
        return Address.parseUnencoded(join);
    }

    public Address[] getBccAddress(){
        if(bcc == null){
            return new Address[0];
        }
        String join = TextUtils.join(",", bcc);
        return Address.parseUnencoded(join);
    }

    public String getStringAddress(Address[] addresses) {
        StringBuilder sb = new StringBuilder();
        if (addresses != null && addresses.length > 0) {
            for (int i = 0; i < addresses.length; i++) {
                String address = addresses[i].getAddress();
                String personal = addresses[i].getPersonal();
                sb.append(personal + "<" + address + ">");
                // Skips the comma after the last entry, so the string has no trailing separator.
                if (i != addresses.length - 1) {
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }

}
