package com.tortatix.lib.localstore.entity;

/**
 * A mail folder as stored in the folders table; flags, stats and children hold the server's
 * JSON.
 */
public class FolderEntity {
    public int id;
    public String name;
    public String flags;
    public int keepPeriod;
    public String stats;
    public String children;
    public int parentId;
    public int level;
    public int isFolder;
    public int system;
    public long messageCount;
    public long messageSize;
    public long unreadMessageCount;
    public long unreadMessageSize;
    public long threadCount;
    public long unreadThreadCount;

    public int getId() {
        return id;
    }
}
