/*
 * Adds a full clear, a full listing and lookup by id string to the insert, update and delete
 * inherited from BaseDao.
 */
package com.tortatix.lib.localstore.dao;

import com.tortatix.lib.localstore.entity.MessageItemEntity;

import java.util.List;

/**
 * The cached message list entries.
 */
public interface MessageDao extends BaseDao<MessageItemEntity> {

    void deleteAll();

    List<MessageItemEntity> getMessages();

    MessageItemEntity getMessageById(String messageId);
}
