package com.tortatix.lib.base.model.mail;

import java.io.Serializable;

/**
 * One folder of a FolderListResult; the app reads none of its fields.
 */
public class Folder implements Serializable {
}
