/*
 * An empty public class with no fields or methods.
 */
package com.tortatix.lib.base.util.msgtag;

public class TagViewUtil {
}
