/*
 * Tag list reply with a code and untyped rows, each a list of Objects.
 */
package com.tortatix.lib.base.model.mail;

import java.util.List;

public class MessageTagListResult {
    public String code;
    public List<List<Object>> var;
}
