/*
 * Declares the message-text store: insert one entry, clear all entries, look one up by message id,
 * or list every entry.
 */
package com.tortatix.lib.localstore.dao;

import com.tortatix.lib.localstore.entity.MessageTextEntity;

import java.util.List;

/**
 * 消息内容dao
 */
public interface MessageContentDao extends BaseDao<MessageTextEntity> {

    void insertMessageContent(MessageTextEntity messageTextEntity);

    void deleteAll();

    MessageTextEntity getMessageContentById(String messageId);

    List<MessageTextEntity> getAllMessageContent();


}
