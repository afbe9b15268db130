/*
 * Reads and writes failed-message records through MessageDB's fail DAO, scoped by an onlineEmail
 * argument. getMessageList sorts the list it gets from the DAO in place before returning it, and
 * hasFailedMessage builds on that call. The other methods forward directly.
 */
package com.tortatix.lib.localstore;

import com.tortatix.lib.localstore.db.MessageDB;
import com.tortatix.lib.localstore.entity.MessageFailEntity;

import java.util.Collections;
import java.util.List;

public class MessageFailStore {

    /**
     * True only for a non-null, non-empty list. It goes through getMessageList, so the list is
     * also sorted just to be counted.
     */
    public static boolean hasFailedMessage(String onlineEmail) {
        List<MessageFailEntity> messages = getMessageList(onlineEmail);
        return messages != null && messages.size() > 0;
    }

    /**
     * Order is: null entries first, then entries whose display time is missing or unreadable, then
     * the rest in ascending time. Example: A with no bean, B at t2 and C at t1 with t1 < t2 sorts
     * to A, C, B. A null or empty list is returned unchanged.
     */
    public static List<MessageFailEntity> getMessageList(String onlineEmail) {
        List<MessageFailEntity> messageFailEntities = MessageDB.getInstance().getMessageFailDao().getMessages(onlineEmail);
        if (messageFailEntities != null && !messageFailEntities.isEmpty()) {
            Collections.sort(messageFailEntities, (o1, o2) -> {
                if (null == o1 && null == o2) {
                    return 0;
                } else if (null != o1 && null == o2) {
                    return 1;
                } else if (null != o2 && null == o1) {
                    return -1;
                }
                // Entries whose display bean or time cannot be read sort ahead of readable ones.
                boolean has1 = hasDisplayTime(o1);
                boolean has2 = hasDisplayTime(o2);
                if (!has1 || !has2) {
                    // Boolean.compare(false, true) is -1, so the entry without a time goes first.
                    // Two such entries compare as 0.
                    return Boolean.compare(has1, has2);
                }
                // If getDisplayBean or compareTo throws on this second read, the pair counts as
                // equal rather than breaking the sort.
                try {
                    return o1.getDisplayBean().time.compareTo(o2.getDisplayBean().time);
                } catch (Exception e) {
                    return 0;
                }
            });
        }
        return messageFailEntities;
    }

    /**
     * Any exception from getDisplayBean counts as having no time.
     */
    private static boolean hasDisplayTime(MessageFailEntity entity) {
        try {
            return entity.getDisplayBean() != null && entity.getDisplayBean().time != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static List<MessageFailEntity> getMessageListByErrorCode(String errorAppCode, String onlineEmail) {
        return MessageDB.getInstance().getMessageFailDao().getMessagesByErrorCode(errorAppCode, onlineEmail);
    }

    public static MessageFailEntity getMessageById(String messageId) {
        return MessageDB.getInstance().getMessageFailDao().getMessageById(messageId);
    }

    public static void insertMessage(MessageFailEntity failEntity) {
        MessageDB.getInstance().getMessageFailDao().insertMessage(failEntity);
    }

    public static void deleteMessage(String mid) {
        MessageDB.getInstance().getMessageFailDao().deleteMessage(mid);
    }
}
