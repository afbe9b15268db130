/*
 * Serializable note record used both as a single note and, through subList, as a tree of nested
 * notes. Alongside note data it holds display fields such as viewType, level, itemState and
 * labelHasArrow.
 */
package com.tortatix.lib.base.model.mail.note;

import java.io.Serializable;
import java.util.List;

public class NoteDetailVosBean implements Serializable {

    /**
     * The four ViewType constants take the distinct values 0 to 3; nothing in this class links
     * them to viewType, so any code setting viewType must use these same values.
     */
    public static final int ViewTypeSearch = 0;
    public static final int ViewTypeLabel = 1;
    public static final int ViewTypeNote = 2;
    public static final int ViewTypeEmpty = 3;

    public long id;
    public String skin;
    public String firstThumbnailUrl;
    public String subject;
    public String content;
    public String summary;
    public long updateTime;
    public int delete;
    public int changed;
    public int top;
    public String email;
    /**
     * Holds children of the same type, so the bean can form a tree of any depth.
     */
    public List<NoteDetailVosBean> subList;
    public long localId;
    public String labelName;
    public int viewType;
    /**
     * Starts at 0 unless assigned, so a bean that has not been placed in a tree reads as top
     * level.
     */
    public int level = 0;
    public int itemState;
    public boolean labelHasArrow;
}
