/*
 * Pairs a list of message ids with one nested path, attrs.flags.deferHandle, which holds a single
 * boolean.
 */
package com.tortatix.lib.base.model.mail;

import java.util.List;

public class UpdateMessageInfoBean {

        public List<String> ids;
        public AttrsBean attrs;

        public static class AttrsBean {
            public FlagsBean flags;
        }

        public static class FlagsBean {
            public boolean deferHandle;
        }
    }
