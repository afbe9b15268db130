package com.tortatix.lib.base.util.datetimeutils;

/**
 * The unit DateTimeUtils.getDateDiff counts in.
 */
public enum DateTimeUnits {
    DAYS,
    HOURS,
    MINUTES,
    SECONDS,
    MILLISECONDS
}
