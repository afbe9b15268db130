/*
 * Folder list response whose FolderBean items form a tree through subFolderList and also serve as
 * typed rows, with ITEM_ constants naming the row kinds; helpers turn nested flags, stats and
 * subfolders into JSON strings.
 */
package com.tortatix.lib.base.model.mail;

import com.google.gson.Gson;
import com.tortatix.lib.base.http.BaseResult;

import java.util.List;

public class MailFolderResult extends BaseResult {
	public static final int ITEM_TYPE_HEADER = 0;
	public static final int ITEM_TYPE_LABEL = 1;
	public static final int ITEM_TYPE_FOLDER = 2;
	/**
	 * Values 3 to 7 extend the three item types documented on FolderBean.itemType.
	 */
	public static final int ITEM_BOTTOM_LAYER = 3;
	public static final int ITEM_ACCOUNT = 4;
	public static final int ITEM_ADD_ACCOUNT = 5;
	public static final int ITEM_AD_BANNER = 6;
	public static final int ITEM_POP_ACCOUNT = 7;
	public List<FolderBean> var;

	public static class FolderBean {
		/**
		 * Prints only the name, so two beans with equal names log identically.
		 */
		@Override
		public String toString() {
			return "FolderBean{" +
					"name='" + name + '\'' +
					'}';
		}

		/**
		 * 所属账户 邮箱地址
		 */
		public String accountId ;

		public int teamId ;
		public String teamName;
		public int labelId ;
		public String labelName ;

		public int keepPeriod;
		public String name;
		public int id;
		//itemType 0表示顶部，1表示标签，2表示文件夹
		public int itemType = MailFolderResult.ITEM_TYPE_FOLDER;
		public int parentId = -1;
		public int level;
		public int isFolder;
		public int opened;
		// 是否已认证
		public int authStatus;
		// 判断标记文件夹 图标
		public int selectedResId ;
		public int unSelectedResId;

		public int emailType;
		public FlagsBean flags;
		public StatsBean stats;
		public List<FolderBean> subFolderList;
		public int role;

		/**
		 * Returns "" for a null list but "[]" for an empty one; Gson also serializes each entry's
		 * own subFolderList, so the whole subtree ends up in one string.
		 */
		public String getSubFolderListJson() {
			if (subFolderList == null) {
				return "";
			}
			return new Gson().toJson(subFolderList);
		}

		/**
		 * Same null-to-empty rule; a new Gson instance is built on every call.
		 */
		public String getFlagsJson() {
			if (flags == null) {
				return "";
			}
			return new Gson().toJson(flags);
		}

		public String getStatsJson() {
			if (stats == null) {
				return "";
			}
			return new Gson().toJson(stats);
		}

	}

	public static class FlagsBean {
		/**
		 * 是否系统文件夹，默认 false
		 */
		public boolean system;


		public boolean pop;


		/**
		 * Prints only system, e.g. {system:true}, so pop never appears.
		 */
		@Override
		public String toString() {
			return "{" +
				"system:" + system +
				'}';
		}
	}

	public static class StatsBean {
		/**
		 * Counts and sizes are long, so totals beyond the int range fit.
		 */
		public long messageCount;
		public long messageSize;
		public long unreadMessageCount;
		public long unreadMessageSize;
		public long threadCount;
		public long unreadThreadCount;

		@Override
		public String toString() {
			return "StatsBean{" +
				"messageCount=" + messageCount +
				", messageSize=" + messageSize +
				", unreadMessageCount=" + unreadMessageCount +
				", unreadMessageSize=" + unreadMessageSize +
				", threadCount=" + threadCount +
				", unreadThreadCount=" + unreadThreadCount +
				'}';
		}
	}


}
