/*
 * Plain holder for a message being composed: recipient lists, subject, body and attachment data as
 * a string.
 */
package com.tortatix.lib.base.model.mail;

import java.util.List;

public class MessagePendingBean {
	public List<String> to;
	public List<String> cc;
	public List<String> bcc;
	public String subject;
	public String content;
	public String attachmentJson;
}
