/*
 * Builds a "GetJson" request tagged with SAVE_CONTENT_AND_EXIT by default, or with an id given by
 * the caller.
 */
package com.tortatix.module.mail.note.command;

public class GetJsonCommand extends Command {
    public GetJsonCommand() {
        super("GetJson", null);
        this.id = Command.SAVE_CONTENT_AND_EXIT;
    }

    public GetJsonCommand(int id) {
        super("GetJson", null);
        this.id = id;
    }
}
