package com.tortatix.lib.localstore.entity;

/**
 * A cached contact: its email and the contact as JSON.
 */
public class ContactEntity {
    public String email;
    public String content;
}
