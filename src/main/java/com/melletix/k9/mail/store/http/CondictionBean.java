/*
 * One search condition made of a field, an operator, an operand and a case flag; the only
 * constructor needs all four values.
 */
package com.melletix.k9.mail.store.http;

import java.io.Serializable;

/**
 * 搜索条件
 */

public class CondictionBean implements Serializable {
    public String field;
    public String operator;
    public String operand;
    public boolean ignoreCase;


    public CondictionBean(String field, String operator, String operand, boolean ignoreCase) {
        this.field = field;
        this.operator = operator;
        this.operand = operand;
        this.ignoreCase = ignoreCase;
    }
}
