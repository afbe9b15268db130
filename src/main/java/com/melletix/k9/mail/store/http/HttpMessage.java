/*
 * Represents one mail message fetched from an HTTP mail service as a MimeMessage, keeping the
 * service's fields directly instead of parsing MIME. The id field doubles as uid and message id.
 * Sender and recipients stay as raw strings and become Address arrays only when read, and read,
 * flagged and attachment state comes from a MessageFlags object. The three string date setters
 * share one lazily created SimpleDateFormat inherited from the base class. The html body, when
 * present, wins over text for type, body and full text, and setNewHeaders and updateNewContent
 * fold later server data into an existing instance.
 */
package com.melletix.k9.mail.store.http;

import android.text.TextUtils;

import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Body;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.internet.HttpTextBody;
import com.melletix.k9.mail.internet.MimeMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * T is the raw form of the from and to fields; getFrom and getTo accept only a String[] or a
 * comma-separated String, and any other type fails a cast when read.
 */
public class HttpMessage<T> extends MimeMessage {

    /**
     * Starts as an empty string, not null; the constructor, setUid, setMessageId and setId all
     * write it, and getUid and getMessageId both return it, so uid and message id always read back
     * the same value.
     */
    public String id = "";

    private HttpTextBody text;

    private HttpTextBody html;

    public HttpTextBody rtf;

    public List<HttpTextBody> attachments;

    public List<HttpTextBody> inlineAttachments;

    public String hmid = "";

    public String rootid = "";

    public MessageFlags flags;

    public long size;

    public T from;

    public String[] fromAttrs;

    public String[] cc;

    public String[] bcc;

    public T to;

    public String[] toAttrs;

    public String subject;

    public Date sentDate;

    public Date receivedDate;

    public Date modifiedDate;

    public String antiVirusStatus;

    public int label0;

    public int threadMessageCount;

    public String[] threadMessageIds;

    public String encpwd;

    public int backgroundColor; // 主题颜色
    public boolean recallable;  // 可召回邮件
    public int sendStatus;  // 发件状态
    public int rclStatus;   // 撤回状态
    public String memo;     // 备注
    public String expiryTime;   // 过期时间
    public String defer;        // 延迟发件时间

    public Object composeExtra;

    public String[] accounts;

    public String secEngine;

    private boolean requestReadReceipt;

    private boolean isManualDisposition;

    public List<HttpMessage> threadMessages;

    public String ref;

    /**
     * Sets both id and the inherited mUid, so getUid and any base-class code reading mUid start
     * from the same value.
     */
    public HttpMessage(String uid){
        id = uid;
        this.mUid = uid;
    }

    @Override
    public String getUid() {
        return id;
    }

    @Override
    public void setUid(String uid) {
        mUid = uid;
        id = uid;
    }

    /**
     * Writes only id, not mUid, so after this call getUid returns the new message id while mUid
     * keeps its old value.
     */
    @Override
    public void setMessageId(String messageId) {
        this.id = messageId;
    }

    @Override
    public String getMessageId() {
        return id;
    }

    public String getRef(){
        return ref;
    }
    
    public void setRef(String ref){
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHmid() {
        return hmid;
    }

    public void setHmid(String hmid) {
        this.hmid = hmid;
    }

    public String getRootid() {
        return rootid;
    }

    public void setRootid(String rootid) {
        this.rootid = rootid;
    }

    @Override
    public long getSize() {
        return size;
    }

    /**
     * Writes only size and leaves the inherited mSize untouched; getSize reads size, so it still
     * reflects this call.
     */
    public void setSize(long size) {
        this.size = size;
    }


    public void setFrom(T from) {
        this.from = from;
    }


    public void setCc(String[] cc) {
        this.cc = cc;
    }

    public void setBcc(String[] bcc) {
        this.bcc = bcc;
    }

    /**
     * Wraps each raw cc string in an Address, keeping order and length; a null array gives null
     * and an empty array gives an empty result.
     */
    @Override
    public Address[] getCc() {
        if (cc == null) return null;

        Address[] arrayAddr = new Address[cc.length];
        for (int i=0; i<cc.length; ++i) {
            arrayAddr[i] = new Address(cc[i]);
        }
        return arrayAddr;
    }

    @Override
    public Address[] getBcc() {
        if (bcc == null) return null;

        Address[] arrayAddr = new Address[bcc.length];
        for (int i=0; i<bcc.length; ++i) {
            arrayAddr[i] = new Address(bcc[i]);
        }
        return arrayAddr;
    }


    /**
     * Accepts from as a String[] or a comma-separated String; a single leading '-' or '+' is
     * removed from each entry before it becomes an Address, so "-abc" and "+abc" both yield "abc".
     */
    @Override
    public Address[] getFrom() {
        if (from == null) {
            return null;
        }
        String[] fromS;
        if(from instanceof String[]){
            fromS = (String[]) from;
        }else{
            // String.split drops trailing empty strings, so "a,b," gives two entries, while an
            // empty string yields one empty entry.
            fromS = ((String)from).split(",");
        }

        Address[] froms = new Address[fromS.length];
        for(int i = 0; i < fromS.length; i++){
            String fr = fromS[i];
            // Empty entries are skipped and leave null at their index, so "a,,b" returns three
            // slots with the middle one null.
            if (!TextUtils.isEmpty(fr)) {
                if (fr.startsWith("-")) {
                    fr = fr.replaceFirst("-", "");
                } else if (fr.startsWith("+")) {
                    // The plus sign is escaped because replaceFirst takes a regular expression,
                    // and a bare "+" is not a valid pattern.
                    fr = fr.replaceFirst("\\+", "");
                }
                froms[i] = new Address(fr);
            }
        }
        return froms;
    }

    public String[] getFromAttrs() {
        return fromAttrs;
    }

    public void setFromAttrs(String[] fromAttrs) {
        this.fromAttrs = fromAttrs;
    }

    public void setToAttrs(String[] toAttrs) {
        this.toAttrs = toAttrs;
    }


    /**
     * Same conversion as getFrom, except that an empty String returns null instead of an array.
     */
    @Override
    public Address[] getTo() {
        if (to == null) {
            return null;
        }
        String [] tous;
        if(to instanceof String[]){
            tous = (String[]) to;
        }else {
            if (TextUtils.isEmpty((String) to)) {
                return null;
            }
            tous = ((String) to).split(",");
        }
        Address[] tos = new Address[tous.length];
        for(int i = 0; i < tous.length; i++){
            String to = tous[i];
            if (!TextUtils.isEmpty(to)) {
                if (to.startsWith("+")) {
                    to = to.replaceFirst("\\+", "");
                } else if (to.startsWith("-")) {
                    to = to.replaceFirst("-", "");
                }
                tos[i] = new Address(to);
            }
        }
        return tos;
    }

    public void setTo(T to) {
        this.to = to;
    }


    @Override
    public String getSubject() {
        return subject;
    }


    @Override
    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public Date getSentDate() {
        return sentDate;
    }

    /**
     * Parses with the inherited mDateFormat, creating it with the pattern yyyy-MM-dd HH:mm:ss on
     * first use; an empty or unparsable string leaves sentDate at its previous value, and a parse
     * error is only printed.
     */
    public void setSentDate(String sentDate) {
        if(TextUtils.isEmpty(sentDate)){
            return;
        }
        if (this.mDateFormat == null) {
            this.mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        }

        try {
            this.sentDate = mDateFormat.parse(sentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }

    public Date getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(Date date ){
        receivedDate = date;
    }

    /**
     * Same parsing rules as setSentDate(String), using the same format object.
     */
    public void setReceivedDate(String receivedDate) {
        if(TextUtils.isEmpty(receivedDate)){
            return;
        }
        if (this.mDateFormat == null) {
            this.mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        }

        try {
            this.receivedDate = mDateFormat.parse(receivedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    /**
     * Same parsing rules as setSentDate(String); because all three setters share one format,
     * replacing it through setmDateFormat changes how each of them parses.
     */
    public void setModifiedDate(String modifiedDate) {
        if(TextUtils.isEmpty(modifiedDate)){
            return;
        }
        if (this.mDateFormat == null) {
            this.mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        }

        try {
            this.modifiedDate = mDateFormat.parse(modifiedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }


    public String getAntiVirusStatus() {
        return antiVirusStatus;
    }

    public void setAntiVirusStatus(String antiVirusStatus) {
        this.antiVirusStatus = antiVirusStatus;
    }

    public int getLabel0() {
        return label0;
    }

    public void setLabel0(int label) {
        this.label0 = label;
    }

    // 延迟发件
    public String getDefer() {
        return defer;
    }

    public void setDefer(String defer) {
        this.defer = defer;
    }

    // 邮件备注
    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    // 邮件过期
    public String getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

    // 邮件召回,是否可召回
    public boolean isRecallable() {
        return recallable;
    }

    public void setRecallable(boolean recallable) {
        this.recallable = recallable;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public int getRclStatus() {
        return rclStatus;
    }

    public void setRclStatus(int rclStatus) {
        this.rclStatus = rclStatus;
    }


    /**
     * Every flag-based answer in this class falls back to false while flags is null.
     */
    @Override
    public boolean hasAttachments() {
        if(flags == null)
            return false;
        return flags.attached;
    }


    @Override
    public boolean isRead() {
        if(flags == null)
            return false;
        return flags.read;
    }

    /**
     * SEEN and FLAGGED come from flags and other flags go to the base class, but only once flags
     * is set, since a null flags returns false for every flag.
     */
    @Override
    public boolean isSet(Flag flag) {
        if (flags == null) {
            return false;
        }
        if (flag == Flag.SEEN) {
            return flags.read;
        } else if (flag == Flag.FLAGGED) {
            return flags.flagged;
        }
        return super.isSet(flag);
    }

    @Override
    public boolean isFlagged(){
        if(flags == null)
            return false;
        return flags.flagged;
    }

    /**
     * The id array, when present, wins over the stored count: three ids and a stored count of five
     * return three.
     */
    @Override
    public int getThreadMessageCount() {
        if(threadMessageIds != null)
            return threadMessageIds.length;
        return threadMessageCount;
    }

    public void setThreadMessageCount(int threadMessageCount) {
        this.threadMessageCount = threadMessageCount;
    }

    /**
     * Never returns null; a missing array becomes an empty one.
     */
    @Override
    public String[] getThreadMessageIds() {
        if(threadMessageIds == null)
            return new String[0];
        return threadMessageIds;
    }

    public void setThreadMessageIds(String[] threadMessageIds) {
        this.threadMessageIds = threadMessageIds;
    }

    public String[] getAccounts() {
        return accounts;
    }

    public void setAccounts(String[] accounts) {
        this.accounts = accounts;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getEncpwd() {
        return encpwd;
    }

    public void setEncpwd(String encpwd) {
        this.encpwd = encpwd;
    }

    public Object getComposeExtra() {
        return composeExtra;
    }

    public void setComposeExtra(Object map) {
        this.composeExtra = map;
    }

    public String getSecEngine() {
        return secEngine;
    }

    public void setSecEngine(String secEngine) {
        this.secEngine = secEngine;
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

    public HttpTextBody getHtml() {
        return html;
    }

    public void setHtml(HttpTextBody html) {
        this.html = html;
    }

    public HttpTextBody getText() {
        return text;
    }

    /**
     * Picks html's content type first, then text's, and falls back to text/plain when neither body
     * is set; getContentType follows the same order.
     */
    @Override
    public String getMimeType() {
        if(html != null){
            return html.contentType;
        }else if(text != null){
            return text.contentType;
        }
        return "text/plain";
    }

    @Override
    public String getContentType() {
        if(html != null){
            return html.contentType;
        }else if(text != null){
            return text.contentType;
        }
        return "text/plain";
    }

    /**
     * Returns html when present, otherwise text, which is null when neither body was set.
     */
    @Override
    public Body getBody() {
        if(html == null)
            return text;
        return html;
    }

    /**
     * Returns an empty string, not null, when no body is set.
     */
    @Override
    public String getFullText() {
        if(html != null){
            return this.html.getContent();
        }
        if(text != null){
            return this.text.getContent();
        }
        return "";
    }

    public void setText(HttpTextBody text) {
        this.text = text;
    }


    public List<HttpMessage> getThreadMessages() {
        return threadMessages;
    }

    public void setThreadMessages(List<HttpMessage> threadMessages) {
        this.threadMessages = threadMessages;
    }


    public SimpleDateFormat getmDateFormat() {
        return mDateFormat;
    }

    public void setmDateFormat(SimpleDateFormat mDateFormat) {
        this.mDateFormat = mDateFormat;
    }

    public HttpTextBody getRtf() {
        return rtf;
    }

    public void setRtf(HttpTextBody rtf) {
        this.rtf = rtf;
    }

    @Override
    public List<HttpTextBody> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<HttpTextBody> attachments) {
        this.attachments = attachments;
    }

    @Override
    public List<HttpTextBody> getInlineAttachments() {
        return inlineAttachments;
    }

    public void setInlineAttachments(List<HttpTextBody> inlineAttachments) {
        this.inlineAttachments = inlineAttachments;
    }

    /**
     * An int argument binds to this overload rather than setSize(long); it writes both mSize and
     * size, so getSize() reflects it.
     */
    public void setSize(int size) {
        mSize = size;
        this.size = size;
    }

    /**
     * Copies headers in the order of the envelope's name list, looking each value up in the
     * envelope's map by name.
     */
    public void setNewHeaders(ParsedMessageEnvelope mEnvelope) throws MessagingException {
        String[] headers = mEnvelope.getHeaderList();
        Map<String, String> map = mEnvelope.getMessageHeaders();
        for (String name : headers) {
            String value = map.get(name);

            // A non-empty Content-Length value must parse as a decimal int or parseInt throws.
            if(name.equals("Content-Length") && !TextUtils.isEmpty(value)){
                setSize(Integer.parseInt(value));
            }
            // Null and empty values are skipped only after the Content-Length check, so the size
            // is recorded before the header itself is added through the base class.
            if(value == null || value.equals(""))
                continue;
            addHeader(name, value);
        }
    }
    /**
     * Text, html and both attachment lists are always replaced, even with null, while to, cc and
     * bcc are replaced only when the new message has them, so existing recipients are kept
     * otherwise.
     */
    public void updateNewContent(HttpMessage newMessage){
        this.text = newMessage.text;
        this.html = newMessage.html;
        this.attachments = newMessage.attachments;
        this.inlineAttachments = newMessage.inlineAttachments;
        if(newMessage.to != null)
            this.to = (T) newMessage.to;
        if(newMessage.cc != null)
            this.cc = newMessage.cc;
        if(newMessage.bcc != null)
            this.bcc = newMessage.bcc;
    }
}
