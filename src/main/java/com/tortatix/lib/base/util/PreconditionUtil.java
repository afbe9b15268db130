package com.tortatix.lib.base.util;

import com.tortatix.lib.base.config.EnvConfig;

public class PreconditionUtil {

    /**
     * 向调用方法法抛出一个<code>NullPointerException</code>（仅调试模式抛出）。
     *
     * @param reference     判断对象
     * @param errorMessage  错误信息
     * @param <T>           判断对象类型
     * @return
     */
    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (EnvConfig.isDebug() && reference == null) {
            // 如果表达式值为 null ,抛出异常,否则继续
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    /**
     * 向调用方法法抛出一个<code>IllegalArgumentException</code>（仅调试模式抛出）
     * @param expression 判断表达式
     * @param errorMessage 错误信息
     */
    public static void checkArgument(boolean expression, String errorMessage) {
        if (EnvConfig.isDebug() && !expression) {
            // 如果表达式值为 false ,抛出异常,否则继续
            throw new IllegalArgumentException(errorMessage);
        }
    }

}
