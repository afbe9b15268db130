/*
 * Plain int constants numbered one to three; LEVEL_n always equals n.
 */
package com.tortatix.lib.base.constant;

public class BuriedPointLevelConstant {
    /** 统计日志等级 */
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
}
