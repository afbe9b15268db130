/*
 * Response wrapper whose var holds account settings and permission attributes as flat, typed
 * fields in one Serializable inner class, with no logic of its own.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

import java.io.Serializable;

public class AttrsResult extends BaseResult{

    /**
     * Payload object whose settings are public fields read directly, with no getters or
     * validation.
     */
    public Attrs var;

    /**
     * Attrs is an inner, not static, class, so Java code that creates one with new needs an
     * enclosing AttrsResult instance; any int field never assigned reads 0, any boolean false and
     * any String null.
     */
    public class Attrs implements Serializable {

        /**
         * Field types differ by prefix: pref_ fields are mostly int, with a few String fields and
         * pref_mail_download_attachment as the one boolean.
         */
        public int pref_quota;
        public int pref_upload_size;
        public int pref_mail_rules;
        public int pref_pab_contacts;
        public int aftersend_saveaddr;
        public boolean perm_calendar_sync;
        public boolean perm_webmail_sendmail;
        public String default_sender_address;
        public int maxlist;
        public boolean perm_mail_autoreply;
        public boolean perm_active_sync;
        public int edit_mode;
        public boolean perm_advanced_imaging;
        public boolean perm_webmail_videomail;
        public boolean perm_mail_autoforward;
        public int replyf;
        public boolean perm_secure_mua;
        public int pref_package_download;
        public boolean perm_mbox_share;
        public int save_sent;
        public String pref_alias_seeds;
        public int pref_alias_num;
        public int pref_mail_folders;
        public boolean perm_share;
        public int pref_netfolder_max_folder_count;
        public int pref_smtp_max_mail_count;
        public String pref_preview_engine;
        public int pref_max_folder_nest_level;
        public int pref_pop_agent_accounts;
        /**
         * Unlike every other perm_ field here, this one is a String, so it is compared as text
         * rather than tested as a flag.
         */
        public String perm_recall_mail_quietly;
        public boolean perm_mail_filter;
        public int pref_auto_forward_email_count;
        public boolean perm_func_address_book;
        /**
         * Kept as the raw string; nothing in this class parses or checks it.
         */
        public String time_zone;
        public String pref_alias_ever_seeds;
        public String pref_webmail_style;
        public boolean pref_mail_download_attachment;
        public boolean perm_mail_imap;
        public int pref_secure_mua_keep_days;
        public int pref_netfolder_quota;
        public String reply_all_mode;
        public boolean perm_webmail_voicemail;
        public int pref_netfolder_max_file_size;
        public boolean perm_lunkr_integration;
        public boolean perm_func_antivirus;
        public int pref_netfolder_max_file_count;
        public boolean perm_func_netfolder;
        public int pref_smtp_max_send_mail_size;
        public boolean perm_webmail_html_editor;
        public boolean perm_webmail_signature;
        public int pref_smtp_max_num_rcpts;
        public int preview_layout;
        public int pref_owned_maillist_count;
        public boolean perm_webmail_pop_agent;
        public boolean perm_func_wap;
        public boolean perm_func_schedule_send;
        public boolean perm_func_calendar;
        public boolean perm_filter_anti_spam;
        public boolean perm_mail_pop;
        public boolean perm_webmail_mail_get_rfc;
        public boolean perm_mail_fulltext_search;
        public boolean perm_webmail_mail_search;
        public boolean perm_webmail_mail_sorting;
        public int addo;
        public String pref_webmail_risky_suffix;
        public boolean perm_mail_sms_notify;
        public boolean perm_mail_smtp;
        public int pref_webmail_max_signatures;
        public boolean perm_ssl_http;
        public int display_list;
        public int signature_position;

    }
}
