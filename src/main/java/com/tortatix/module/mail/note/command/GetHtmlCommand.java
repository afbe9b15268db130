/*
 * Requests the editor's HTML under the fixed id EXTRACT_HTML_CONTENT, which overrides the
 * counter-assigned id.
 */
package com.tortatix.module.mail.note.command;

/**
 * @Description: 获取HTML
 * ====================================================
 */
public class GetHtmlCommand extends Command {
    public GetHtmlCommand() {
        super("GetHtml", null);
        this.id = Command.EXTRACT_HTML_CONTENT;
    }
}
