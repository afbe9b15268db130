/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.tortatix.lib.base.model.mail;

public class WaitSendMessageBean {
}
