package com.tortatix.lib.localstore.entity;

import java.io.Serializable;

/**
 * A note as stored on the device: id is the local row id, netId the server's id (0 until the
 * server has it), changed is 1 while the local copy is not yet synced.
 */
public class NoteEntity implements Serializable {
    public long id;
    public long netId;
    public String title;
    public String content;
    public String summary;
    public String imageUrl;
    public int top;
    public int changed;
    public long updateTime;
    public String email;
}
