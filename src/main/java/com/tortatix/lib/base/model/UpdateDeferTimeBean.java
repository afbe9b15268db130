/*
 * Plain data holder matching the JSON sample: string ids plus attrs, which carries memo and defer
 * as strings and nests the boolean deferHandle inside flags.
 */
package com.tortatix.lib.base.model;

import java.util.List;

public class UpdateDeferTimeBean {

    /**
     * ids : ["2326071"]
     * attrs : {"flags":{"deferHandle":true},"memo":"null","defer":"7200"}
     */
    public List<String> ids;
    public AttrsBean attrs;

    public static class AttrsBean {
        /**
         * deferHandle : true
         */
        public FlagsBean flags;
        public String memo;
        public String defer;
    }

    public static class FlagsBean {
        public boolean deferHandle;
    }
}
