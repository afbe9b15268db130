/*
 * Holds a folder id and its unread message count, both public fields set by the constructor.
 */
package com.melletix.k9.ui.event;

public class FolderStatusEvent {

    public FolderStatusEvent(String folderId, int unreadMessageCount) {
        this.folderId = folderId;
        this.unreadMessageCount = unreadMessageCount;
    }

    public String folderId;
    public int unreadMessageCount;
}
