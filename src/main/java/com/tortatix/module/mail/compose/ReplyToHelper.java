package com.tortatix.module.mail.compose;

import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.model.contact.Address;
import com.tortatix.lib.base.model.mail.MessageContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReplyToHelper {

    /**
     * Collects the proper "reply to" / "reply to all" addresses from
     * a given source message.  This method should be used for "reply" and "reply all" operations.
     *
     * @param message  The source message which contains information about the sender and all recipients
     * @param replyAll if false, sender only.  If true, include all recipients.
     * @return a ReplyToAddresses, initialized as appropriate for reply or reply all
     */
    public static ReplyToAddresses initFromReplyToMessage(MessageContent message, boolean replyAll) {
        String fromAddress = WMKV.getString("kv_user_email");
        return (replyAll)
                ? getRecipientsToReplyAllTo(message, fromAddress)
                : getRecipientsToReplyTo(message, fromAddress);
    }

    /**
     * @param message     message that we're going to respond to (not the message being composed)
     * @param fromAddress From address
     * @return an ReplyToAddresses containing the To: and Cc: lists as appropriate
     */
    public static ReplyToAddresses getRecipientsToReplyAllTo(MessageContent message, String fromAddress) {
        // Starts from the plain reply list, then adds the original sender, To and Cc recipients.
        // The first occurrence wins.
        ReplyToAddresses recipients = getRecipientsToReplyTo(message, fromAddress);
        List<Address> toList = Arrays.asList(recipients.to);

        // clone the full recipient list
        Set<Address> uniqueSet = new HashSet<Address>(toList);
        List<Address> to = new ArrayList<Address>(toList);
        List<Address> cc = new ArrayList<Address>();

        // Skip addresses that are already in the list or belong to the current account.
        Address[] fromAddresses = message.getFromAddress();
        for (Address address : fromAddresses) {
            if (!uniqueSet.contains(address) && !fromAddress.equals(address.getAddress())) {
                to.add(address);
                uniqueSet.add(address);
            }
        }
        Address[] toAddresses = message.getToAddress();
        for (Address address : toAddresses) {
            if (!uniqueSet.contains(address) && !fromAddress.equals(address.getAddress())) {
                to.add(address);
                uniqueSet.add(address);
            }
        }
        Address[] ccAddresses = message.getCcAddress();
        // Cc addresses stay in Cc unless already present in To. From and To addresses go to To.
        for (Address address : ccAddresses) {
            if (!uniqueSet.contains(address) && !fromAddress.equals(address.getAddress())) {
                cc.add(address);
                uniqueSet.add(address);
            }
        }

        return new ReplyToAddresses(to, cc);
    }


    /**
     * @param message     message that we're going to respond to (not the message being composed)
     * @param accountFrom current account
     * @return a ReplyToAddresses holding the addresses that should get the reply
     */
    public static ReplyToAddresses getRecipientsToReplyTo(MessageContent message, String accountFrom) {
        Address[] from = message.getFromAddress();
        Address[] replyToAddresses;
        // Only the first From address is checked, and an empty array throws
        // ArrayIndexOutOfBoundsException. When this account sent the mail, the reply goes to the
        // original To list instead of back to itself.
        if (from[0].getAddress().equals(accountFrom)) {
            replyToAddresses = message.getToAddress();
        } else {
            replyToAddresses = from;
        }

        return new ReplyToAddresses(replyToAddresses);
    }

    /**
     * A simple holder of address lists used to respond to messages (e.g. "reply" and "reply all").
     */
    public static class ReplyToAddresses {
        public Address[] to;
        public Address[] cc;
        public Address[] bcc;

        public ReplyToAddresses(List<Address> to, List<Address> cc) {
            // bcc stays null here. Only the three-array constructor sets it.
            this.to = to.toArray(new Address[to.size()]);
            this.cc = cc.toArray(new Address[cc.size()]);
        }

        public ReplyToAddresses(Address[] to, Address[] cc, Address[] bcc) {
            this.to = to;
            this.cc = cc;
            this.bcc = bcc;
        }

        public ReplyToAddresses(Address[] to) {
            this.to = to;
            // cc is an empty array so callers can iterate it, while bcc stays null.
            this.cc = new Address[0];
        }

    }

}
