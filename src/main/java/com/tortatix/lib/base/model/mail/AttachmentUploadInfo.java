/*
 * Attachment upload record with one derived check for large files.
 */
package com.tortatix.lib.base.model.mail;

import android.text.TextUtils;

public class AttachmentUploadInfo {

	public String contentType;
	public String displayName;
	public String name;
	public String _mid;
	public int id;
	public boolean deleted;
	public String _enfUid;
	public long size;
	public String _part;
	public String type;

	public int from;


	public boolean isBigFile(){
		// 50 * 1024 * 1024 is 52,428,800 bytes, so a "trs" file of that size with a non-empty _mid
		// counts as big, and one byte less does not.
		return size >= 50 * 1024 * 1024 && !TextUtils.isEmpty(_mid) && (type.equals("trs") || type.equals("netfolder"));
	}
}
