/*
 * Carries one push event or command result through the SDK: a Builder collects result code, sub
 * type, ids, text and extras, and build passes them to the constructor. The type field is filled
 * only by setType, so isCommand depends on a later call, and any field can still be changed
 * through setters after building. Instances are Serializable, and toString shows type, result
 * code, content and the extras as formatted by formatExtras.
 */
package com.tortatix.push.base.message;

import com.tortatix.push.base.exception.MissPropertyException;

import java.io.Serializable;
import java.util.Map;

public class PushCommand implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Same text as PushMessage.KEY_MSG_ID.
     */
    public static final String PUSH_EXTRA_KEY_MSG_ID = "msgId";
    /**
     * Default result code of every Builder; RESULT_ERROR is what HuaweiPushClient passes to
     * openFail.
     */
    public static final int RESULT_OK = 200;
    public static final int RESULT_ERROR = 400;

    /**
     * Command sub types run from 2021 to 2027 in order, and message sub types continue at 2028.
     */
    public static final int COMMAND_SUB_TYPE_REGISTER = 2021;
    public static final int COMMAND_SUB_TYPE_UNREGISTER = 2022;
    public static final int COMMAND_SUB_TYPE_ADD_TAG = 2023;
    public static final int COMMAND_SUB_TYPE_DEL_TAG = 2024;
    public static final int COMMAND_SUB_TYPE_BIND_ALIAS = 2025;
    public static final int COMMAND_SUB_TYPE_UNBIND_ALIAS = 2026;
    public static final int COMMAND_SUB_TYPE_UPDATE_TOKEN = 2027;

    public static final int MESSAGE_SUB_TYPE_PASSTHROUGH_MESSAGE = 2028;
    public static final int MESSAGE_SUB_TYPE_NOTIFICATION_CLICK = 2029;
    /**
     * Evaluates to 2027, the same value as COMMAND_SUB_TYPE_UPDATE_TOKEN, so a subType of 2027
     * compares equal to both constants.
     */
    public static final int MESSAGE_SUB_TYPE_NOTIFICATION = COMMAND_SUB_TYPE_UPDATE_TOKEN;

    /**
     * Values for the type field; isCommand compares against TYPE_COMMAND.
     */
    public static final int TYPE_MESSAGE = 3000;
    public static final int TYPE_COMMAND = 3001;

    private int type;
    private int resultCode;
    private int subType;
    private String notifyId;
    private String msgId;
    private String pkgName;
    private String title;
    private String content;
    private String alias;
    private String topic;
    private Map<String, String> extraMap;

    /**
     * Copies every Builder field except type, which the Builder does not have, so a built command
     * has type 0 and isCommand returns false until setType(TYPE_COMMAND) is called; extraMap keeps
     * the caller's map reference.
     */
    public PushCommand(Builder builder) {
        this.resultCode = builder.resultCode;
        this.msgId = builder.msgId;
        this.notifyId = builder.notifyId;
        this.pkgName = builder.pkgName;
        this.subType = builder.subType;
        this.title = builder.title;
        this.content = builder.content;
        this.alias = builder.alias;
        this.topic = builder.topic;
        this.extraMap = builder.extraMap;
    }

    /**
     * Writes each entry as key, " : ", value and a carriage return, in the map's iteration order,
     * and returns an empty string for null; a map holding only msgId=7 gives "msgId : 7" plus a
     * carriage return.
     */
    private String formatExtras(Map<String, String> map) {
        if (map == null) return "";

        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.append(entry.getKey()).append(" : ").append(entry.getValue()).append("\r");
        }

        return builder.toString();
    }

    private PushCommand() {
    }

    public boolean isCommand() {
        return TYPE_COMMAND == this.type;
    }

    @Override
    public String toString() {
        return "PushCommand{" +
                "type=" + type +
                ", resultCode=" + resultCode +
                ", content='" + content + '\'' +
                ", extraMap=" + formatExtras(extraMap) +
                '}';
    }

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public int getType() {
        return type;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public Map<String, String> getExtraMap() {
        return extraMap;
    }

    public void setExtraMap(Map<String, String> extraMap) {
        this.extraMap = extraMap;
    }

    /**
     * Sets fields by chained calls; notifyId and pkgName have no setter here, so they stay null
     * until set on the built command.
     */
    public static final class Builder {
        int resultCode = RESULT_OK;
        /**
         * -1 means the sub type was never set, and validate rejects it.
         */
        int subType = -1;
        String notifyId;
        String msgId;
        String pkgName;
        String title;
        String content;
        String alias;
        String topic;
        Map<String, String> extraMap;

        public Builder() {
        }

        public Builder resultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder subType(int subType) {
            this.subType = subType;
            return this;
        }


        public Builder msgId(String msgId) {
            this.msgId = msgId;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder topic(String topic) {
            this.topic = topic;
            return this;
        }

        public Builder alias(String alias) {
            this.alias = alias;
            return this;
        }


        public Builder content(String content) {
            this.content = content;
            return this;
        }

        private void validate() throws MissPropertyException {
            boolean valid = true;
            String message = "";
            // Sub type is the only required property; every other field may stay null.
            if (-1 == subType) {
                valid = false;
                message = "please set PushCommand subType !!!";
            }
            if (!valid) {
                throw new MissPropertyException(message);
            }
        }

        public Builder extraMap(Map<String, String> extraMap) {
            this.extraMap = extraMap;
            return this;
        }

        /**
         * The exception from validate is caught and printed, so build never throws for a missing
         * sub type and returns a command whose subType is still -1.
         */
        public PushCommand build() {
            try {
                validate();
            } catch (MissPropertyException e) {
                e.printStackTrace();
            }
            return new PushCommand(this);
        }
    }
}
