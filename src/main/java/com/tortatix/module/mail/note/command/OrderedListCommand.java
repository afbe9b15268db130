/*
 * Builds a parameterless "ToggleOrderedList" request, which Command serializes into a bridge call.
 */
package com.tortatix.module.mail.note.command;

/**
 * @Description: 有序
 * ====================================================
 */
public class OrderedListCommand extends Command{
    public OrderedListCommand(){
        super("ToggleOrderedList", null);
    }
}
