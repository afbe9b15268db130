/*
 * Plain holder for a list of folders, each with numeric id and name.
 */
package com.tortatix.module.mail.tag.bean;

import java.util.List;

public class UpdateFolderItems {
    public List<FolderItem> items;

    public static class FolderItem {
        public long id;
        public String name;
    }
}
