/*
 * Checks and flattens lists of MailAddress, reading only getAddress() from each entry; a null or
 * empty list counts as having no invalid address and flattens to a new empty list.
 */
package com.tortatix.lib.base.util;

import com.tortatix.lib.base.model.common.MailAddress;

import java.util.ArrayList;
import java.util.List;

public class AddressUtils {

    public static boolean hasInvalidEmail(List<MailAddress> mailList) {
        if (mailList == null || mailList.isEmpty()) {
            return false;
        }

        boolean hasInvalidEmail = false;
        // The loop stops at the first address that RegexUtil.isEmail rejects, so one bad entry
        // among many is enough to return true.
        for (MailAddress address : mailList) {
            if (!RegexUtil.isEmail(address.getAddress())) {
                hasInvalidEmail = true;
                break;
            }
        }

        return hasInvalidEmail;
    }

    public static List<String> getAddressList(List<MailAddress> mailAddressList) {
        if (mailAddressList == null || mailAddressList.isEmpty()) {
            return new ArrayList<String>();
        }

        List<String> addressList = new ArrayList<String>();

        for (MailAddress address : mailAddressList) {
            addressList.add(address.getAddress());
        }

        return addressList;
    }

}
