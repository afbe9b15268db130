/*
 * Wraps one page of team-work messages: a hasTeam flag, a lastIndex value and the MessageInfo list
 * itself.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

import java.io.Serializable;
import java.util.List;

public class TeamWorkMessageListResult extends BaseResult {
    public MessageListResult var;

    public class MessageListResult implements Serializable {
        public boolean hasTeam;
        public int lastIndex;
        public List<MessageInfo> data;
    }


}
