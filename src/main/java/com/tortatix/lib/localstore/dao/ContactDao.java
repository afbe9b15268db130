/*
 * Contact DAO adding a whole-list read, a bulk insert and delete-all; LocalDBStore forwards its
 * contact calls here.
 */
package com.tortatix.lib.localstore.dao;

import com.tortatix.lib.localstore.entity.ContactEntity;

import java.util.List;

public interface ContactDao extends BaseDao<ContactEntity> {

    List<ContactEntity> getContactList();

    void deleteAll();


    void insertContacts(List<ContactEntity> list);
}
