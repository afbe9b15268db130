/*
 * Keeps, for the whole process, a map from a mailbox address to the list of POP accounts linked to
 * it. The single instance is built in a static block. setAccountList fills a list, getAccountList
 * hands it out, and the other methods scan it for one account by username or by fid. Each address
 * keeps one list object for its lifetime, and setAccountList refills that object in place. A list
 * obtained earlier from getAccountList therefore shows later updates.
 */
package com.tortatix.lib.base.config;

import android.text.TextUtils;

import com.tortatix.lib.base.model.mail.POPAccountResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountConfig {

    private Map<String, List<POPAccountResult.POPAccount>> mapAccount;
    private static volatile AccountConfig instance;

    public static AccountConfig getInstance() {
        return instance;
    }

    static {
        instance = new AccountConfig();
    }

    private AccountConfig() {
        mapAccount = new HashMap<>();
    }

    /**
     * Even with a null popAccountList an empty list is registered for email, and any old contents
     * stay. The identity check below matters when the caller passes back the list from
     * getAccountList: clearing it first would empty the source, and addAll would then add nothing.
     */
    public void setAccountList(String email, List<POPAccountResult.POPAccount> popAccountList) {
        List<POPAccountResult.POPAccount> accountList = mapAccount.get(email);
        if (accountList == null) {
            accountList = new ArrayList<POPAccountResult.POPAccount>();
            mapAccount.put(email, accountList);
        }
        if (popAccountList != null && popAccountList != accountList) {
            accountList.clear();
            accountList.addAll(popAccountList);
        }
    }

    /**
     * Never returns null. An unknown email gets a new empty list put into the map, and
     * setAccountList later fills that same object.
     */
    public List<POPAccountResult.POPAccount> getAccountList(String email) {
        List<POPAccountResult.POPAccount> accountList = mapAccount.get(email);
        if (accountList == null) {
            accountList = new ArrayList<POPAccountResult.POPAccount>();
            mapAccount.put(email, accountList);
        }
        return accountList;
    }

    /**
     * Unlike getAccountList, this adds no map entry. It returns the first account whose username
     * equals fMail exactly, with case counting. It returns null for an unknown myMail, an empty
     * list or an empty fMail.
     */
    public POPAccountResult.POPAccount getPopAccount(String myMail, String fMail) {
        POPAccountResult.POPAccount popAccount = null;
        List<POPAccountResult.POPAccount> accountList = mapAccount.get(myMail);
        if (accountList != null && !accountList.isEmpty() && !TextUtils.isEmpty(fMail)) {
            for (POPAccountResult.POPAccount account : accountList) {
                if (account != null && fMail.equals(account.username)) {
                    popAccount = account;
                    break;
                }
            }
        }
        return popAccount;
    }

    public boolean isExist(String myMail, String fMail) {
        boolean isExist = false;
        List<POPAccountResult.POPAccount> accountList = mapAccount.get(myMail);
        if (accountList != null && !accountList.isEmpty() && !TextUtils.isEmpty(fMail)) {
            for (POPAccountResult.POPAccount account : accountList) {
                if (fMail.equals(account.username)) {
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    /**
     * A fid of zero or below returns false at once. Otherwise the first account with that fid ends
     * the scan.
     */
    public boolean isExist(String myMail, int fid) {
        boolean isExist = false;
        List<POPAccountResult.POPAccount> accountList = mapAccount.get(myMail);
        if (accountList != null && !accountList.isEmpty() && fid > 0) {
            for (POPAccountResult.POPAccount account : accountList) {
                if (fid == account.fid) {
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }
}
