/*
 * Holds a parsed JavaScript reply: an id, a code, and a data object whose content field carries
 * HTML text, as in the sample below.
 */
package com.tortatix.module.mail.note;

public class OnGetJsonBean {


    /**
     * id : 1
     * data : {"content":"<div>11</div>"}
     * code : 0
     */

    public int id;
    public DataBean data;
    public int code;

    public static class DataBean {
        /**
         * content : <div>11</div>
         */

        public String content;

    }
}
