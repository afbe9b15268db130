package com.tortatix.lib.base.model.mail;

import java.io.Serializable;

/**
 * The html or text part of a read message.
 */
public class MessageBody implements Serializable {
    public String content;
}
