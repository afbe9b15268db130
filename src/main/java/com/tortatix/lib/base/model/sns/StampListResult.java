/*
 * Stamp list response: var wraps a list of the nested StampResult items, each with an id, image
 * URL, title, description and a selection flag.
 */
package com.tortatix.lib.base.model.sns;

import com.tortatix.lib.base.http.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;

public class StampListResult extends BaseResult {


    public StampData var;

    public class StampData implements Serializable {
        public ArrayList<StampResult> stampList;
    }

    /**
     * This nested StampResult is a different type from the top-level
     * com.tortatix.lib.base.model.sns.StampResult.
     */
    public class StampResult implements Serializable {

        public long id;
        /**
         * String fields start as empty strings and isSelected starts false until assigned.
         */
        public String imgUrl = "";
        public String title = "";
        public String desc = "";
        public boolean isSelected = false;

    }
}
