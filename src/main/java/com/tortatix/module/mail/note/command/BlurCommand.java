/*
 * Builds a parameterless "Blur" request for the web editor bridge.
 */
package com.tortatix.module.mail.note.command;

/**
 * @Description: 失去焦点了
 * ====================================================
 */
public class BlurCommand extends Command {
    public BlurCommand() {
        super("Blur", null);
    }
}
