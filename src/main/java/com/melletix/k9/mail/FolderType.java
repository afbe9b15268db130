/*
 * Maps folder type ids, which are held as strings, to enum constants.
 */
package com.melletix.k9.mail;

public enum FolderType {
    ARCHIVE("0"),
    INBOX("1"),
    DRAFTS("2"),
    SENT("3"),
    TRASH("4"),
    SPAM("5"),
    VIRUS("6"),
    OUTBOX("10"),
    REGULAR("-1");

    public final String id;

    FolderType(String id) {
        this.id = id;
    }

    /**
     * Compares value against each constant's id in turn; an unknown id or null falls back to
     * REGULAR, so "7" gives REGULAR while "10" gives OUTBOX.
     */
    public static FolderType fromString(String value) {
        for (FolderType type : values()) {
            if (type.id.equals(value)) {
                return type;
            }
        }
        return REGULAR;
    }
}
