/*
 * Builds a parameterless "ToggleBulletList" request, which Command serializes into a bridge call.
 */
package com.tortatix.module.mail.note.command;

/**
 * @Description: 无序列表
 * ====================================================
 */
public class BulletListCommand extends Command {
    public BulletListCommand() {
        super("ToggleBulletList", null);
    }
}
