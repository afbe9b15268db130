/*
 * Holds a parsed update message with an id, a name and a param. The param's json field is itself a
 * JSON string, as in the sample below, so reading its type and data takes a second parse.
 */
package com.tortatix.module.mail.note;

public class OnUpdateBean {


    /**
     * id : 1
     * name : note
     * param : {"json":"{\"type\":\"title\",\"data\":\"测试标题\"}"}
     */

    public int id;
    public String name;
    public ParamBean param;

    public static class ParamBean {
        /**
         * json : {"type":"title","data":"测试标题"}
         */

        public String json;

    }
}
