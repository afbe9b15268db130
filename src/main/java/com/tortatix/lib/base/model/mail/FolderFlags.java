/*
 * Folder flag holder whose only field, system, starts false.
 */
package com.tortatix.lib.base.model.mail;

public class FolderFlags {

    public boolean system = false;

}
