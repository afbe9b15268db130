/*
 * Empty marker event with no data; its type alone carries the meaning.
 */
package com.tortatix.lib.base.event;

public class CloseModifyPwdPageEvent {
}
