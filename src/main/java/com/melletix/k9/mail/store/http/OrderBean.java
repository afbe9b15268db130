/*
 * Pairs a field name with a desc flag, both set by the constructor; code and message start null.
 */
package com.melletix.k9.mail.store.http;

public class OrderBean {
    public String field;
    public boolean desc;
    public String code;
    public String message;

    public OrderBean(String field, boolean desc) {
        this.field = field;
        this.desc = desc;
    }
}
