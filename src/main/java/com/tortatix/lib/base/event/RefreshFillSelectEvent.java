/*
 * Empty marker event with no fields; only its type carries meaning.
 */
package com.tortatix.lib.base.event;

public class RefreshFillSelectEvent {
}
