/*
 * Builds a parameterless "OnUpdate" request for the editor page bridge.
 */
package com.tortatix.module.mail.note.command;

public class UpdateContentCommand extends Command {

    public UpdateContentCommand() {
        super("OnUpdate", null);
    }
}
