/*
 * Holds a serializable reply whose var carries FutureBean entries in data, plus the integers
 * lastIndex and statistics; isOk is true only for "S_OK".
 */
package com.melletix.k9.mail.store.http;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 解析的未来信列表信息
 */

public class FutureListResult implements Serializable{
    public String code;
    public String message;
    public FutureData var;

    /**
     * 是否是一个正确的请求
     *
     * @return true:正确
     */
    public boolean isOk() {
        return HttpConstants.HTTP_CODE_SUCCESS.equals(code);
    }

    public class FutureData {
        public ArrayList<FutureBean> data;
        public int lastIndex;
        public int statistics;
    }
}
