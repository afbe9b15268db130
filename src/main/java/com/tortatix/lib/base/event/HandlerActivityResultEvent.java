/*
 * Event carrying a tab index that defaults to 0, plus lists of id and tag strings.
 */
package com.tortatix.lib.base.event;

import java.util.ArrayList;

/**
 * 传递onActivityResult事件
 */
public class HandlerActivityResultEvent {

    public int currentTab = 0;

    public ArrayList<String> ids;

    public ArrayList<String> tags;

}
