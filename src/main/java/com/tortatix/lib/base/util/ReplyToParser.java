/*
 * Works out reply recipients from a message's from, to and cc address arrays and returns them as
 * to and cc arrays in a ReplyToAddresses holder. Reply-all builds on the plain reply result and
 * removes duplicates across all lists by Address equality and hash.
 */
package com.tortatix.lib.base.util;

import com.tortatix.lib.base.model.contact.Address;
import com.tortatix.lib.base.model.mail.MessageContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReplyToParser {


    public ReplyToAddresses getRecipientsToReplyTo(MessageContent message) {
        Address[] replyToAddresses = message.getFromAddress();
        Address[] toAddress = message.getToAddress();
        // With no from addresses, the reply goes back to the original to recipients.
        if (replyToAddresses.length <= 0) {
            replyToAddresses = toAddress;
        }
        return new ReplyToAddresses(replyToAddresses);
    }

    public ReplyToAddresses getRecipientsToReplyAllTo(MessageContent message) {
        List<Address> to = Arrays.asList(getRecipientsToReplyTo(message).to);

        Set<Address> usedAddresses = new HashSet<>(to);
        // The cc list below is returned as the result's to array and bcc as its cc array. Example:
        // from [A], to [B,A], cc [C,B] gives to [A,B] and cc [C].
        List<Address> cc = new ArrayList<>(to);
        List<Address> bcc = new ArrayList<>();

        Address[] fromAddress = message.getFromAddress();
        for (Address address : fromAddress) {
            if (!usedAddresses.contains(address)) {
                cc.add(address);
                usedAddresses.add(address);
            }
        }
        Address[] toAddress = message.getToAddress();
        for (Address address : toAddress) {
            if (!usedAddresses.contains(address)) {
                cc.add(address);
                usedAddresses.add(address);
            }
        }

        Address[] ccAddress = message.getCcAddress();
        for (Address address : ccAddress) {
            if (!usedAddresses.contains(address)) {
                bcc.add(address);
                usedAddresses.add(address);
            }
        }

        return new ReplyToAddresses(cc, bcc);
    }

    public static class ReplyToAddresses {
        public final Address[] to;
        public final Address[] cc;

        public ReplyToAddresses(List<Address> toList, List<Address> ccList) {
            to = toList.toArray(new Address[toList.size()]);
            cc = ccList.toArray(new Address[ccList.size()]);
        }

        /**
         * Keeps the given array itself as to, with an empty cc array.
         */
        public ReplyToAddresses(Address[] to) {
            this.to = to;
            this.cc = new Address[0];
        }
    }

}
