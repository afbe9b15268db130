// Stand-in for the OPPO (HeyTap) push SDK (not served by any registry here): a message the push
// service hands to the app's PushService.
package com.heytap.mcssdk.mode;

public class AppMessage {
    private String messageID;
    private String title;
    private String content;

    public String getMessageID() {
        return messageID;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "AppMessage{messageID=" + messageID + ", content=" + content + "}";
    }
}
