/*
 * Builds a parameterless "ToggleBold" request sent to the web editor.
 */
package com.tortatix.module.mail.note.command;

public class BoldCommand extends Command {
    public BoldCommand() {
        super("ToggleBold", null);
    }
}
