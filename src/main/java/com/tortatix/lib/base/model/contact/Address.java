/*
 * Reads and writes mail address lists in the server's from/to/cc form. parseUnencoded scans the
 * text one character at a time, tracking whether it is inside quotes or angle brackets, and cuts
 * entries only at separators outside both. addEntry then splits each entry into an address and an
 * optional personal name. Instance toString writes an entry back in a form parseUnencoded reads
 * again, and the static toString joins such entries. equals and hashCode compare both fields.
 */
package com.tortatix.lib.base.model.contact;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One mail address with its optional personal name, as the server writes them in from/to/cc
 * lists: {@code "Name" <user@host>} or a bare {@code user@host}.
 */
public class Address implements Serializable {

    private final String mAddress;
    private final String mPersonal;

    public Address(String address, String personal) {
        mAddress = address;
        // An empty name is stored as null, so "" and null compare equal, hash alike, and toString
        // gives the bare address for both.
        mPersonal = TextUtils.isEmpty(personal) ? null : personal;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPersonal() {
        return mPersonal;
    }

    /**
     * The part of the address before the '@' (the whole address when it has none).
     */
    public String getUserName() {
        if (mAddress == null) {
            return null;
        }
        int at = mAddress.indexOf('@');
        // "bob@host" gives "bob"; "bob" with no '@' is returned whole.
        return at < 0 ? mAddress : mAddress.substring(0, at);
    }

    /**
     * Parses a comma separated list; commas inside quotes or angle brackets belong to the entry.
     * Null or empty text gives an empty array.
     */
    public static Address[] parseUnencoded(String addressList) {
        List<Address> addresses = new ArrayList<>();
        if (!TextUtils.isEmpty(addressList)) {
            StringBuilder entry = new StringBuilder();
            boolean quoted = false;
            boolean bracketed = false;
            for (int i = 0; i < addressList.length(); i++) {
                char c = addressList.charAt(i);
                // A quote only toggles outside brackets, so a '"' inside <...> is kept as plain
                // text; the quote itself is still appended to the entry.
                if (c == '"' && !bracketed) {
                    quoted = !quoted;
                } else if (c == '<' && !quoted) {
                    bracketed = true;
                } else if (c == '>' && !quoted) {
                    bracketed = false;
                } else if ((c == ',' || c == ';') && !quoted && !bracketed) {
                    addEntry(addresses, entry.toString());
                    entry.setLength(0);
                    // Skips the append so the separator itself never lands in an entry.
                    continue;
                }
                entry.append(c);
            }
            // The last entry has no separator after it and is flushed here; empty pieces, as from
            // a trailing comma, are dropped in addEntry.
            addEntry(addresses, entry.toString());
        }
        return addresses.toArray(new Address[0]);
    }

    private static void addEntry(List<Address> addresses, String entry) {
        entry = entry.trim();
        if (entry.isEmpty()) {
            return;
        }
        // The last '<' and '>' are used, so a '<' inside the name does not split it.
        int open = entry.lastIndexOf('<');
        int close = entry.lastIndexOf('>');
        String address;
        String personal = null;
        // Brackets count only as a pair in order; "a>b<c" fails this test and becomes the address
        // as it stands.
        if (open >= 0 && close > open) {
            address = entry.substring(open + 1, close).trim();
            personal = entry.substring(0, open).trim();
            // Removes one pair of surrounding quotes; the length check keeps a lone '"' from being
            // cut into nothing.
            if (personal.length() >= 2 && personal.startsWith("\"") && personal.endsWith("\"")) {
                personal = personal.substring(1, personal.length() - 1);
            }
            // Undoes the escaping toString adds: `"Jane \"J\" Doe" <j@h>` gives the name Jane "J"
            // Doe.
            personal = personal.replace("\\\"", "\"").trim();
        } else {
            address = entry;
        }
        // "<>" or "Name <>" leaves an empty address, and such an entry is skipped.
        if (!address.isEmpty()) {
            addresses.add(new Address(address, personal));
        }
    }

    /**
     * Joins the addresses with ", " in the form toString() gives; null for a null array.
     */
    public static String toString(Address[] addresses) {
        if (addresses == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < addresses.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(addresses[i].toString());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        if (TextUtils.isEmpty(mPersonal)) {
            return mAddress;
        }
        // Name Jane and address j@h give "Jane" <j@h>; quotes in the name are escaped so
        // parseUnencoded reads the text back.
        return "\"" + mPersonal.replace("\"", "\\\"") + "\" <" + mAddress + ">";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Address)) {
            return false;
        }
        Address other = (Address) o;
        return TextUtils.equals(mAddress, other.mAddress) && TextUtils.equals(mPersonal, other.mPersonal);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields equals compares, with a null field counting as 0.
        int hash = mAddress == null ? 0 : mAddress.hashCode();
        return 31 * hash + (mPersonal == null ? 0 : mPersonal.hashCode());
    }
}
