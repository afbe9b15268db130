/*
 * Picks the recipients for a reply or a reply-all, leaving out addresses that the account reports
 * as its own identities. getRecipientsToReplyAllTo starts from the single-reply choice and widens
 * it with the message's From, To and Cc addresses. Both methods return a ReplyToAddresses that
 * holds To and Cc arrays.
 */
package com.melletix.k9.helper;

import com.melletix.k9.Account;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.internet.ListHeaders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ReplyToParser {
    public ReplyToAddresses getRecipientsToReplyTo(Message message, Account account) {
        Address[] replyToAddresses;

        Address[] replyTo = message.getReplyTo();
        Address[] listPost = ListHeaders.getListPostAddresses(message);

        Address[] from = message.getFrom();
        // Reply-To takes priority over List-Post, which takes priority over From; for example, a
        // mail with no Reply-To but a List-Post address is answered to the list address.
        if (replyTo.length > 0) {
            replyToAddresses = replyTo;
        } else if (listPost.length > 0) {
            replyToAddresses = listPost;
        } else {
            replyToAddresses = from;
        }

        // When isAnIdentity reports the chosen addresses as the account's own, the reply goes to
        // the message's original To recipients instead.
        if (account.isAnIdentity(replyToAddresses)) {
            replyToAddresses = message.getRecipients(Message.RecipientType.TO);
        }

        return new ReplyToAddresses(replyToAddresses);
    }

    public ReplyToAddresses getRecipientsToReplyAllTo(Message message, Account account) {
        List<Address> toAddresses = Arrays.asList(getRecipientsToReplyTo(message, account).to);

        // Tracks every address already placed, so each one appears at most once across to and cc,
        // compared by Address equality.
        HashSet<Address> alreadyAddedAddresses = new HashSet<>(toAddresses);

        ArrayList<Address> to = new ArrayList<>(toAddresses);
        ArrayList<Address> cc = new ArrayList<>();

        // From and To addresses join to after the reply targets, and Cc addresses go to cc; for
        // example, Reply-To L, From A, To me, Cc B gives to [L, A] and cc [B].
        for (Address from : message.getFrom()) {
            if (!alreadyAddedAddresses.contains(from) && !account.isAnIdentity(from)) {
                to.add(from);
                alreadyAddedAddresses.add(from);
            }
        }

        for (Address address : message.getTo()) {
            if (!alreadyAddedAddresses.contains(address) && !account.isAnIdentity(address)) {
                to.add(address);
                alreadyAddedAddresses.add(address);
            }
        }

        for (Address address : message.getCc()) {
            if (!alreadyAddedAddresses.contains(address) && !account.isAnIdentity(address)) {
                cc.add(address);
                alreadyAddedAddresses.add(address);
            }
        }

        return new ReplyToAddresses(to, cc);
    }

    public static class ReplyToAddresses {
        public final Address[] to;
        public final Address[] cc;

        public ReplyToAddresses(List<Address> to, List<Address> cc) {
            this.to = to.toArray(new Address[to.size()]);
            this.cc = cc.toArray(new Address[cc.size()]);
        }

        /**
         * A single reply carries no Cc.
         */
        public ReplyToAddresses(Address[] to) {
            this.to = to;
            this.cc = new Address[0];
        }
    }
}
