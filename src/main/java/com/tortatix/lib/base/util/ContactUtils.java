package com.tortatix.lib.base.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tortatix.lib.base.model.contact.ContactBean;

import java.util.ArrayList;

/**
 * Reads the device's address book.
 */
public class ContactUtils {

    /**
     * One entry per e-mail address stored in the device contacts, with the contact's display name.
     * Needs READ_CONTACTS; returns an empty list when nothing can be read.
     */
    public static ArrayList<ContactBean> getPhoneContacts(Context context) {
        ArrayList<ContactBean> list = new ArrayList<>();
        String[] projection = {
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.ADDRESS
        };
        try (Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, null, null, null)) {
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                String email = cursor.getString(1);
                if (email == null || email.trim().isEmpty()) {
                    continue;
                }
                list.add(new ContactBean(cursor.getString(0), email.trim()));
            }
        } catch (SecurityException e) {
            // No permission: nothing to show.
        }
        return list;
    }
}
