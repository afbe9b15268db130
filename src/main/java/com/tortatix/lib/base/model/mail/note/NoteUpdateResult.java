package com.tortatix.lib.base.model.mail.note;

import com.tortatix.lib.base.http.BaseResult;

public class NoteUpdateResult extends BaseResult {

    public NoteUpdateVar var;

    public static class NoteUpdateVar {

        /**
         * id is an int here, but CreateNoteResult.VarBean.id is a long, so values above
         * Integer.MAX_VALUE will not fit.
         */
        public int id;
        public long updateTime;
    }
}
