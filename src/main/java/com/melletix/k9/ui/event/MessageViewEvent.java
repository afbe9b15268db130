/*
 * Carries one message id string, stored exactly as the constructor receives it.
 */
package com.melletix.k9.ui.event;

public class MessageViewEvent {

    public String msgId;

    public MessageViewEvent(String msgId) {
        this.msgId = msgId;
    }
}
