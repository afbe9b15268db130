/*
 * Response holder with a code, a message and a list of contacts in var.
 */
package com.melletix.k9.mail.store.http;

import java.util.List;

public class AddGroupResult {

    public List<ContactBean> var;
    public String code;
    public String message;
}
