package com.tortatix.lib.base.model.mail;

import java.io.Serializable;

/**
 * One body part of a message (html or text) as the server returns it.
 */
public class MessageBody implements Serializable {
    public String content;
}
