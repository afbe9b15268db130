/*
 * Paged list response: var holds a lastIndex, a statistics count and the FutureBean items.
 * FutureData is a non-static inner class, so creating it directly needs an outer instance.
 */
package com.tortatix.lib.base.model.sns;

import com.tortatix.lib.base.http.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;

public class FutureListResult extends BaseResult implements Serializable {


    public FutureData var;

    public class FutureData {
        public int lastIndex;
        public int statistics;
        public ArrayList<FutureBean> data;
    }
}
