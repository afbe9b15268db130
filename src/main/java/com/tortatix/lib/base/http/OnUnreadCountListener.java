/*
 * Single callback that receives an unread count as an int.
 */
package com.tortatix.lib.base.http;

public interface OnUnreadCountListener {
    public void onUnreadCount(int unreadCount);
}
