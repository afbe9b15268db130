/*
 * One search condition, naming the field to test, the operator, the operand and whether case is
 * ignored; the only constructor sets all four.
 */
package com.tortatix.lib.base.model.filecenter;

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
