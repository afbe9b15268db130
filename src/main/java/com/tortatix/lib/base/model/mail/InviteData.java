/*
 * Invitation details: user id, team id and email.
 */
package com.tortatix.lib.base.model.mail;

public class InviteData {

    public int userId;

    public int teamId;

    public String email;
}
