/*
 * Marker event with no data; its no-argument constructor does nothing.
 */
package com.tortatix.lib.base.event;

/**
 * updateRecycleView 更新数据
 */
public class UpdateRecycleViewEvent {

    public UpdateRecycleViewEvent() {
    }
}
