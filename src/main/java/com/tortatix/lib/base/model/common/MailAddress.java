/*
 * Mail recipient model: a display name, an address and a validity flag that callers set. Static
 * helpers turn Address arrays into lists. Equality and hashing use only the address, so two
 * entries that differ only by name count as the same recipient in sets and list lookups.
 */
package com.tortatix.lib.base.model.common;

import android.text.TextUtils;

import com.tortatix.lib.base.model.contact.Address;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.util.MailUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MailAddress {

    private String name;
    private String address;

    // 参数校验结果
    // 做对于邮箱输入类型的优化
    // 1. 不用每次点击发送都进行的参数校验
    // 2. 后续需要用户删除一些不应有的含有[abc] [ll]这种的地址的优化
    private boolean validEmail;

    public MailAddress(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Falls back to the address when name is null or empty, so a nameless entry shows its raw
     * address.
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(name)) {
            return address;
        }
        return name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isValidEmail() {
        return validEmail;
    }

    public void setValidEmail(boolean validEmail) {
        this.validEmail = validEmail;
    }

    /**
     * Takes the name straight from getPersonal, unlike the list helpers, which resolve names
     * through MailUtil.
     */
    public static MailAddress parseAddress(Address address) {
        return new MailAddress(address.getPersonal(), address.getAddress());
    }

    /**
     * Null or empty input returns an empty list; otherwise each Address maps to one MailAddress in
     * the same order, with validEmail left false.
     */
    public static List<MailAddress> parseAddressList(Address[] addresses) {
        List<MailAddress> addressList = new ArrayList<>();
        if (addresses == null || addresses.length < 1) {
            return addressList;
        }
        for (Address address : addresses) {
            String displayName = MailUtil.getDisplayNameByAddress(address);
            String addressStr = address.getAddress();
            MailAddress mailAddress = new MailAddress(displayName, addressStr);
            addressList.add(mailAddress);
        }
        return addressList;
    }

    /**
     * Same as the one-argument form, except that the account is passed to the name lookup.
     */
    public static List<MailAddress> parseAddressList(Address[] addresses, Account account) {
        List<MailAddress> addressList = new ArrayList<>();
        if (addresses == null || addresses.length < 1) {
            return addressList;
        }
        for (Address address : addresses) {
            String displayName = MailUtil.getDisplayNameByAddress(address, account);
            String addressStr = address.getAddress();
            MailAddress mailAddress = new MailAddress(displayName, addressStr);
            addressList.add(mailAddress);
        }
        return addressList;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MailAddress)) {
            return false;
        }
        MailAddress address = (MailAddress) obj;
        return Objects.equals(this.address, address.address);
    }

    @Override
    public int hashCode() {
        // Hashes the address alone, which keeps it consistent with equals.
        return Objects.hash(address);
    }

    @Override
    public String toString() {
        return "MailAddress{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", validEmail=" + validEmail +
                '}';
    }
}
