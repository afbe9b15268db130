package com.tortatix.lib.base.model.common;

/**
 * Three counters filled together, e.g. read, unread and flagged messages of a selection.
 */
public class ThreeNumber {
    public int x;
    public int y;
    public int z;
}
