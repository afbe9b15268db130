/*
 * Data shape for a list of folder items, each with an id and flags holding one pop boolean.
 */
package com.tortatix.module.mail.accounts.bean;

import java.util.List;

public class UpdateAccountFolderItems {
    public List<FolderItem> items;

    public static class FolderItem {
        public long id;
        public FolderItemFlag flags;
    }

    public static class FolderItemFlag {
        public boolean pop;
    }

}
