/*
 * Immutable summary of one user's history, with boxed first and last values that can be null.
 */
package com.melnovel.melnovel.core.models;

/**
 * 一个用户的历史记录概况
 */
public final class HistoryOverview {
    public final String user;
    public final Integer first;
    public final Integer last;

    public HistoryOverview(String user, Integer first, Integer last) {
        this.user = user;
        this.first = first;
        this.last = last;
    }
}
