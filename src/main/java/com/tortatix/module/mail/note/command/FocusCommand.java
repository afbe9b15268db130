/*
 * Builds a parameterless "Focus" request for the editor page bridge.
 */
package com.tortatix.module.mail.note.command;

/**
 * @Description: 获得焦点
 * ====================================================
 */
public class FocusCommand extends Command {

    public FocusCommand() {
        super("Focus", null);
    }
}
