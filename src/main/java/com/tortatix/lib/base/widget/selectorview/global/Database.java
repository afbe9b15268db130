/*
 * Shared name and version constants for the database called area.
 */
package com.tortatix.lib.base.widget.selectorview.global;

public class Database {
	public static final String NAME = "area";

	public static final int VERSION = 1;
}
