/*
 * Response carrying account attributes in var: perm_ fields are mostly boolean switches, pref_
 * fields are mostly int limits, and the rest are display and compose settings. isOk looks only at
 * code, so it is true only for S_OK and false when code is null.
 */
package com.melletix.k9.mail.store.http;

import java.io.Serializable;

public class AttrsResult implements Serializable {

    public Attrs var;
    public String code;

    public boolean isOk() {
        return "S_OK".equals(code);
    }

    /**
     * As a non-static inner class, an Attrs made through its constructor keeps a reference to its
     * AttrsResult, so Java serialization of an Attrs also writes the enclosing object; that works
     * only because AttrsResult is Serializable too. Field names are kept exactly as written,
     * because renaming one changes which key a name-based JSON mapper fills it from.
     */
    public class Attrs implements Serializable {
        /**
         * Primitive fields read false or 0 when never set, so a missing permission reads as false
         * and a missing limit as 0.
         */
        public boolean perm_webmail_mail_sorting;
        public boolean perm_calendar_sync;
        public boolean perm_active_sync;
        public String pref_alias_seeds;
        public boolean perm_func_calendar;
        public int pref_max_folder_nest_level;
        public int preview_layout;
        public int pref_smtp_max_mail_count;
        public boolean perm_func_wap;
        public boolean perm_filter_anti_spam;
        public String pref_preview_engine;
        public String pref_webmail_risky_suffix;
        public boolean perm_webmail_mail_get_rfc;
        public int display_list;
        public int pref_netfolder_max_file_count;
        public boolean perm_webmail_html_editor;
        public int pref_alias_num;
        public int pref_upload_size;
        public int pref_netfolder_max_file_size;
        public boolean perm_secure_mua;
        public int pref_auto_forward_email_count;
        public int pref_package_download;
        public int maxlist;
        public int pref_pab_contacts;
        public String reply_all_mode;
        public int pref_pop_agent_accounts;
        public int pref_mail_folders;
        public boolean perm_webmail_signature;
        public int pref_netfolder_max_folder_count;
        public int pref_smtp_max_send_mail_size;
        public boolean perm_share;
        public int aftersend_saveaddr;
        public int save_sent;
        /**
         * Unlike the other perm_ fields this one is a String, so its value is not read as a
         * boolean.
         */
        public String perm_recall_mail_quietly;
        public int replyf;
        public int edit_mode;
        public int pref_netfolder_quota;
        public String default_sender_address;
        public int pref_webmail_max_signatures;
        public int addo;
        public String time_zone;
        public String pref_alias_ever_seeds;
        public boolean perm_webmail_videomail;
        public boolean perm_ssl_http;
        public int pref_owned_maillist_count;
        public boolean perm_webmail_mail_search;
        public boolean perm_func_address_book;
        public int pref_mail_rules;
        public boolean perm_func_antivirus;
        public boolean perm_webmail_voicemail;
        public boolean perm_func_netfolder;
        public boolean perm_mail_filter;
        public boolean perm_mail_fulltext_search;
        public int signature_position;
        public boolean perm_lunkr_integration;
        public int pref_quota;
        public boolean perm_mail_pop;
        public int pref_secure_mua_keep_days;
        public boolean perm_webmail_pop_agent;
        public boolean perm_mail_sms_notify;
        public boolean perm_mail_imap;
        public boolean perm_mbox_share;
        public boolean perm_mail_smtp;
        public boolean perm_mail_autoreply;
        public boolean perm_advanced_imaging;
        public int pref_smtp_max_num_rcpts;
        public boolean perm_mail_autoforward;
        public boolean perm_webmail_sendmail;
        public boolean perm_func_schedule_send;
        /**
         * Unlike most pref_ fields this one is a boolean, not an int.
         */
        public boolean pref_mail_download_attachment;
        public String pref_webmail_style;
    }
}
