/*
 * Adds id-based lookup and removal, a full clear, and list reads keyed by an onlineEmail (one of
 * them also by an errorCode) to the entity operations inherited from BaseDao.
 */
package com.tortatix.lib.localstore.dao;

import com.tortatix.lib.localstore.entity.MessageFailEntity;

import java.util.List;

/**
 * The outbox of mails that failed to send, per logged-in address.
 */
public interface MessageFailDao extends BaseDao<MessageFailEntity> {

    void insertMessage(MessageFailEntity message);

    void insertMessages(List<MessageFailEntity> messageList);

    void deleteAll();

    void deleteMessage(String id);

    List<MessageFailEntity> getMessages(String onlineEmail);

    List<MessageFailEntity> getMessagesByErrorCode(String errorCode, String onlineEmail);

    MessageFailEntity getMessageById(String id);
}
