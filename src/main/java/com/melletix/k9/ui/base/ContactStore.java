/*
 * Keeps three static in-memory caches (personal contacts, team departments with their users, and a
 * flat team user list) and resolves email keys against them. The caches are replaced only through
 * the three setters, and the getters hand out the live lists. The search methods scan the caches
 * in a fixed order and turn team users into ContactBean or UserBean copies. The name helpers fall
 * back from personal contacts to department users to parts of the email itself.
 */
package com.melletix.k9.ui.base;

import android.text.TextUtils;

import com.melletix.k9.mail.store.http.ContactBean;
import com.melletix.k9.mail.store.http.TeamAddressResult.DepartmentBean;
import com.melletix.k9.mail.store.http.TeamAddressResult.UserBean;

import java.util.ArrayList;
import java.util.List;

public class ContactStore {

    /**
     * Personal contacts, checked first by every lookup.
     */
    private static List<ContactBean> cachedContacts = new ArrayList<>();

    /**
     * Departments whose userList entries are searched for team users.
     */
    private static List<DepartmentBean> cachedDepartmentList = new ArrayList<>();

    private static List<UserBean> cachedUserList = new ArrayList<>();

    /**
     * Prefix match on email across all three caches, with personal contacts first. An empty or
     * null key never matches, so it returns an empty list.
     */
    public static List<ContactBean> searchContact(String key){
        List<ContactBean> tempList = new ArrayList<>();
        for(ContactBean bean : cachedContacts){
            // The empty-key test sits inside the loop, so an empty key still walks every cache but
            // adds nothing.
            if(!TextUtils.isEmpty(key) && bean.email.startsWith(key)){
                tempList.add(bean);
            }
        }
        // Each department user is copied into a new ContactBean holding only email, name and
        // phone.
        for(DepartmentBean departmentBean : cachedDepartmentList){
            for(UserBean user : departmentBean.userList){
                if(!TextUtils.isEmpty(key) && user.userEmail.startsWith(key)){
                    ContactBean contact = new ContactBean();
                    contact.email = user.userEmail;
                    contact.name = user.userName;
                    contact.phone = user.mobile;
                    // Since the copy is a fresh object, contains skips it only if
                    // ContactBean.equals treats it as equal to an entry already added.
                    if(!tempList.contains(contact))
                        tempList.add(contact);
                }
            }
        }
        // Flat team users are handled like department users and appended after them.
        for(UserBean user : cachedUserList){
            if(!TextUtils.isEmpty(key) && user.userEmail.startsWith(key)){
                ContactBean contact = new ContactBean();
                contact.email = user.userEmail;
                contact.name = user.userName;
                contact.phone = user.mobile;
                if(!tempList.contains(contact))
                    tempList.add(contact);
            }
        }
        return tempList;
    }

    /**
     * Returns the first personal contact whose email equals key exactly. Team caches are not
     * consulted, and a null key matches nothing.
     */
    public static ContactBean searchContactExact(String key){
        for(ContactBean bean : cachedContacts){
            if(bean.email.equals(key)){
                return bean;
            }
        }
        return null;
    }
    //查询
    public static List<ContactBean> searchMyContact(String key){
        // Substring search rather than prefix search. For personal contacts it checks name, email
        // and remark, but for team users it checks email only.
        List<ContactBean> list = new ArrayList<>();
        for(ContactBean bean : cachedContacts){
            // An empty key skips every personal contact, and so does a contact already in the
            // result.
            if(TextUtils.isEmpty(key) || list.contains(bean))continue;
            // && binds tighter than ||, so each field is null-checked before its own contains
            // test.
            if(!TextUtils.isEmpty(bean.name)&&bean.name.contains(key) || !TextUtils.isEmpty(bean.email)&&bean.email.contains(key)|| !TextUtils.isEmpty(bean.remark)&&bean.remark.contains(key))
                list.add(bean);
        }
        for(DepartmentBean departmentBean : cachedDepartmentList){
            for(UserBean user : departmentBean.userList){
                if(!TextUtils.isEmpty(key) && user.userEmail.contains(key)){
                    ContactBean contact = new ContactBean();
                    contact.email = user.userEmail;
                    contact.name = user.userName;
                    contact.phone = user.mobile;
                    if(!list.contains(contact))
                        list.add(contact);
                }
            }
        }
        for(UserBean user : cachedUserList){
            if(!TextUtils.isEmpty(key) && user.userEmail.contains(key)){
                ContactBean contact = new ContactBean();
                contact.email = user.userEmail;
                contact.name = user.userName;
                contact.phone = user.mobile;
                if(!list.contains(contact))
                    list.add(contact);
            }
        }
        return list;
    }

    /**
     * Searches only departments, not the flat user list. It returns the cached UserBean itself,
     * not a copy.
     */
    public static UserBean searchTeamContactExact(String userEmail){
        if(TextUtils.isEmpty(userEmail) || cachedDepartmentList.isEmpty())return null;
        for(DepartmentBean departmentBean : cachedDepartmentList){
            for(UserBean user : departmentBean.userList){
                if(userEmail.equals(user.userEmail)){
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Works like searchContact but ignores personal contacts and returns UserBean copies that also
     * keep departmentName.
     */
    public static List<UserBean> searchTeamContact(String key){
        List<UserBean> tempList = new ArrayList<>();
        for(DepartmentBean departmentBean : cachedDepartmentList){
            for(UserBean user : departmentBean.userList){
                if(!TextUtils.isEmpty(key) && user.userEmail.startsWith(key)){
                    UserBean contact = new UserBean();
                    contact.userEmail = user.userEmail;
                    contact.userName = user.userName;
                    contact.mobile = user.mobile;
                    contact.departmentName = user.departmentName;
                    if(!tempList.contains(contact))
                        tempList.add(contact);
                }
            }
        }
        for(UserBean user : cachedUserList){
            if(!TextUtils.isEmpty(key) && user.userEmail.startsWith(key)){
                UserBean contact = new UserBean();
                contact.userEmail = user.userEmail;
                contact.userName = user.userName;
                contact.mobile = user.mobile;
                contact.departmentName = user.departmentName;
                if(!tempList.contains(contact))
                    tempList.add(contact);
            }
        }
        return tempList;
    }

    /**
     * Each cachedX setter clears first, so a null argument empties that cache instead of keeping
     * old data.
     */
    public static void cachedContact(ArrayList<ContactBean> data) {
        cachedContacts.clear();
        if(data!=null)cachedContacts.addAll(data);
    }

    /**
     * Returns the live static list, so a caller's changes alter what later searches see.
     */
    public static List<ContactBean> getCachedContacts(){
        return cachedContacts;
    }

    public static void cachedTeamDepartmentList(List<DepartmentBean> data){
        cachedDepartmentList.clear();
        if(data!=null)cachedDepartmentList.addAll(data);
    }

    public static List<DepartmentBean> getCachedDepartmentList(){
        return cachedDepartmentList;
    }

    public static void cachedTeamUser(List<UserBean> data){
        cachedUserList.clear();
        if(data!=null)cachedUserList.addAll(data);
    }

    public static List<UserBean> getCachedUserList(){
        return cachedUserList;
    }

    /**
     * Picks a display label in a fixed order: the self label, the personal contact name, the
     * department user name, the given userName, then the email's local part.
     */
    public static String getDisplayName(String messageEmail, String myEmail, String userName){
        // When the message address is the user's own address, the label is the fixed self string.
        if(!TextUtils.isEmpty(myEmail) && myEmail.equals(messageEmail)){//自己
            return "我";
        }
        // contact and teamUser are kept in variables so that their phone numbers can serve as
        // later fallbacks.
        ContactBean contact = ContactStore.searchContactExact(messageEmail);
        if(contact != null && !TextUtils.isEmpty(contact.name)){//库中有
            return contact.name;
        }
        UserBean teamUser = ContactStore.searchTeamContactExact(messageEmail);
        if(teamUser != null && !TextUtils.isEmpty(teamUser.userName)){
            return teamUser.userName;
        }
        if(!TextUtils.isEmpty(userName)){
            return userName;
        }
        if(!TextUtils.isEmpty(messageEmail)){
            int index = messageEmail.indexOf("@");
            if(index==-1){
                return messageEmail;
            }else{
                return messageEmail.substring(0, index);
            }
        }
        // The phone fallbacks are reached only when messageEmail is empty, because every non-empty
        // email returns above.
        if(contact != null && !TextUtils.isEmpty(contact.phone)){ //手机号码
            return contact.phone;
        }
        if(teamUser != null && !TextUtils.isEmpty(teamUser.mobile)){
            return teamUser.mobile;
        }
        return "";
    }

    /**
     * Same order as getDisplayName but without the self check, the userName argument or the phone
     * fallbacks.
     */
    public static String getContactDetailName(String toEmails){
        ContactBean cb = ContactStore.searchContactExact(toEmails);
        if(cb != null && !TextUtils.isEmpty(cb.name)){ //通讯录里找出来
            return cb.name;
        }
        UserBean teamUser = ContactStore.searchTeamContactExact(toEmails);
        if(teamUser != null && !TextUtils.isEmpty(teamUser.userName)){
            return teamUser.userName;
        }
        if(!TextUtils.isEmpty(toEmails)){
            int index = toEmails.indexOf("@");
            if(index==-1){
                return toEmails;
            }else{
                return toEmails.substring(0, index);
            }
        }
        return "";
    }

}
