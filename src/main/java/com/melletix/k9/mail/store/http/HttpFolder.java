/*
 * Client-side handle for one mailbox folder on a JSON-over-HTTP mail service, where every server
 * call goes through the shared HttpStore. Each call builds a request body with a store helper,
 * POSTs it to a store command URL and parses the reply with Gson from JsonUtils; most calls also
 * add the store's auth string as a Cookie header. Counting, listing, fetching, searching,
 * flagging, moving and appending are each one or more round trips. fetch dispatches on the
 * FetchProfile items to per-aspect helpers that split large lists into batches. The count cached
 * by getMessageCount is what getMessages uses to place its window, so counting must come before
 * listing.
 */
package com.melletix.k9.mail.store.http;

import com.melletix.k9.mail.FetchProfile;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.FolderType;
import com.melletix.k9.mail.K9MailLib;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessageRetrievalListener;
import com.melletix.k9.mail.MessagingException;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;

import timber.log.Timber;

public class HttpFolder {
    public int keepPeriod = 0;

    private HttpStore store;

    private String mFolderUrl;

    private String name;

    private String id;

    public FolderFlags flags;

    /**
     * Replaced by each getMessageCount or getUnreadMessageCount call with the stats parsed from
     * the server; setStats also overwrites it directly.
     */
    public FolderStats status;

    private FolderType type = FolderType.REGULAR;
    /**
     * The open flag and both counts are set by open and the count getters and reset by close;
     * getMessages reads mMessageCount to place its window.
     */
    private boolean mIsOpen = false;
    private int mMessageCount = 0;
    private int mUnreadMessageCount = 0;

    protected HttpStore getStore() {
        return store;
    }

    public HttpFolder(HttpStore store, String id) {
        this.store = store;
        this.id = id;
    }

    /**
     * Derived from the server id through FolderType.fromString on every call.
     */
    public FolderType getType() {
        return FolderType.fromString(this.id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStats(FolderStats stats) {
        this.status = stats;
    }

    public void setFlags(FolderFlags flags) {
        this.flags = flags;
    }

    /**
     * @return the URL for this folder.
     */
    public String getUrl() {
        return mFolderUrl;
    }

    /**
     * Set the URL for this folder. A {@code null} value is ignored.
     */
    public void setUrl(String url) {
        // A folder keeps its last non-null URL.
        if (url != null) {
            this.mFolderUrl = url;
        }
    }

    public void open()
            throws MessagingException {
        // Called only for its effect on the store, and the returned client is discarded; no
        // folder-level request is sent.
        store.getHttpClient();
        mIsOpen = true;
    }

    public Map<String, String> copyMessages(List<? extends Message> msgs, HttpFolder folder)
            throws MessagingException {
        // The target folder is identified by its server id; no id mapping is built, so callers
        // receive null.
        moveOrCopyMessages(msgs, folder.getServerId(), false);
        return null;
    }

    public Map<String, String> moveMessages(List<? extends Message> msgs, HttpFolder folder)
            throws MessagingException {
        moveOrCopyMessages(msgs, folder.getServerId(), true);
        return null;
    }

    private void moveOrCopyMessages(List<? extends Message> messages, String toFolderId, boolean isMove)
            throws MessagingException {
        // Each message contributes its uid followed by every id from getThreadMessageIds, so
        // acting on a message also acts on its thread; e.g. two messages with 3 thread ids each
        // yield 8 ids.
        List<String> folderIds = new ArrayList<String>();

        for (int i = 0, count = messages.size(); i < count; i++) {
            folderIds.add(messages.get(i).getUid());
            folderIds.addAll(Arrays.asList(messages.get(i).getThreadMessageIds()));
        }

        Map<String, String> extraHeaders = new HashMap<String, String>();

        String httpRequestBody = store.getMoveOrCopyMessagesParams(toFolderId, folderIds);

        // Moves and copies share the mbox:updateMessageInfos command with the flag updates; the
        // body built from the target id and the id list decides the effect.
        store.processRequest(store.getCommandURL("mbox:updateMessageInfos"), "POST",
                httpRequestBody, extraHeaders, false);
    }

    /**
     * Asks the server for this folder's stats and returns either the total or the unread count
     * from them; returns 0 when the reply or its var is null.
     */
    private int getMessageCount(boolean getTotal)
            throws MessagingException {
        int ret = 0;
        Map<String, String> extraHeaders = new HashMap<String, String>();
        String httpRequestBody = store.getMessageCountParams(getServerId());
        HttpResult results = store.processRequest(store.getCommandURL("mbox:getFolderStats"), "POST",
                httpRequestBody, extraHeaders, true);
        if (results != null && results.var != null) {
            Gson json = JsonUtils.getJSONBuilder();
            // The reply's var is a map keyed by folder server id; this folder's entry is turned
            // back into a string and parsed again as FolderStats.
            FolderStats status = json.fromJson(((LinkedTreeMap<String, Object>) results.var).get(
                    String.valueOf(getServerId())).toString(), FolderStats.class);
            this.status = status;
            ret = getTotal ? status.getMessageCount() : status.getUnreadMessageCount();
        }
        if (K9MailLib.isDebug() && K9MailLib.DEBUG_PROTOCOL_HTTP) {
            Timber.v("Counted messages and http returned: %d", ret);
        }
        return ret;
    }

    public int getMessageCount()
            throws MessagingException {
        // open runs first; the result is cached in mMessageCount, which getMessages relies on.
        open();

        mMessageCount = getMessageCount(true);
        return mMessageCount;
    }

    public int getUnreadMessageCount()
            throws MessagingException {
        open();
        mUnreadMessageCount = getMessageCount(false);
        return mUnreadMessageCount;
    }

    public boolean areMoreMessagesAvailable(int indexOfOldestMessage, Date earliestDate) {
        // Only the index matters: more messages count as available while the oldest fetched index
        // is above 1, and the date is ignored.
        return indexOfOldestMessage > 1;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public String getServerId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * With mMessageCount at 0, getMessages rejects any positive count until getMessageCount runs
     * again.
     */
    public void close() {
        mMessageCount = 0;
        mUnreadMessageCount = 0;

        mIsOpen = false;
    }

    /**
     * Builds a local object carrying only the uid; no request is made.
     */
    public HttpMessage getMessage(String uid) {
        return new HttpMessage(uid);
    }

    public List<HttpMessage> getMessages(int start, int count, MessageRetrievalListener<HttpMessage> listener)
            throws MessagingException {
        List<HttpMessage> messages = new ArrayList<HttpMessage>();
        Map<String, String> extraHeaders = new HashMap<String, String>();
        // The window is anchored at the end of the cached count: with mMessageCount 50, start 0
        // and count 20, firstMessage is 30 and number is 50, both passed to getMessagesParams.
        int firstMessage = mMessageCount - count;
        int number = count - start + firstMessage;

        // Rejects windows that begin before index 0 or end before they begin; e.g. count 20 with a
        // cached count of 5 gives firstMessage -15 and throws.
        if (firstMessage < 0 || number < 0 || number < firstMessage) {
            throw new MessagingException(String.format(Locale.US, "Invalid message set %d %d", firstMessage, number));
        }
        // A window starting at 0 asks for at least 10: mMessageCount 5, count 5 and start 0 give
        // number 5, which is raised to 10.
        if (firstMessage == 0) {
            if (number < 10) {
                number = 10;
            }
        }

        String httpRequestBody = store.getMessagesParams(getServerId(), firstMessage, number);

        extraHeaders.put("Cookie", store.getAuthString());

        String responseBody = store.requestHttpData(store.getCommandURL("mbox:listMessages"), "POST", httpRequestBody,
                extraHeaders);

        Type resultType = new TypeToken<ListMessageResult<HttpMessage<String>>>() {
        }.getType();
        Gson json = JsonUtils.getJSONBuilder();
        // The reply's var becomes the returned list, replacing the empty one created above.
        messages = ((ListMessageResult) json.fromJson(responseBody, resultType)).var;

        int messagesSize = messages.size();

        // The messages are already complete, so each gets messageStarted and messageFinished back
        // to back with its index and the list size.
        for (int i = 0; i < messagesSize; i++) {
            if (listener != null) {
                listener.messageStarted(messages.get(i).getUid(), i, messagesSize);
            }
            if (listener != null) {
                listener.messageFinished(messages.get(i), i, messagesSize);
            }
        }
        return messages;
    }

    /**
     * Runs one helper per requested item in a fixed order: envelope, threads, flags, then body.
     */
    public void fetch(List<HttpMessage> messages, FetchProfile fp, MessageRetrievalListener<HttpMessage> listener)
            throws MessagingException {
        // A null or empty list returns before any request is sent.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        if (fp.contains(FetchProfile.Item.ENVELOPE)) {
            fetchEnvelope(messages, listener);
        }
        if (fp.contains(FetchProfile.Item.THREADS)) {
            fetchThreads(messages, listener);
        }
        if (fp.contains(FetchProfile.Item.FLAGS)) {
            fetchFlags(messages, listener);
        }
        if (fp.contains(FetchProfile.Item.BODY_SANE)) {
            /*
             * To convert the suggested download size we divide it
             * by 76 to arrive at the number of lines we can request.
             */
            int maximumAutoDownloadMessageSize = store.getStoreConfig().getMaximumAutoDownloadMessageSize();
            // E.g. a limit of 32768 gives 431; a limit of 0 or below passes -1 instead.
            if (maximumAutoDownloadMessageSize > 0) {
                fetchMessages(messages, listener, maximumAutoDownloadMessageSize / 76);
            } else {
                fetchMessages(messages, listener, -1);
            }
        }
        if (fp.contains(FetchProfile.Item.BODY)) {
            fetchMessages(messages, listener, -1);
        }
    }

    /**
     * Sends one mbox:readMessage request per message, in list order, and merges the reply's
     * HttpMessage into the caller's object through updateNewContent.
     */
    private void fetchMessages(List<HttpMessage> messages, MessageRetrievalListener<HttpMessage> listener,
                               int maxDownloadSize)
            throws MessagingException {

        String formData;
        Map<String, String> extraHeaders = new HashMap<String, String>();


        int messageCount = messages.size();

        for (int i = 0; i < messageCount; i++) {
            HttpMessage message = (HttpMessage) messages.get(i);
            if (listener != null) {
                listener.messageStarted(message.getUid(), i, messageCount);
            }
            try {

                formData = store.getMessageContentParams(message.getUid());
                // The same header map is reused, and the Cookie entry is overwritten with the
                // current auth string on each pass.
                extraHeaders.put("Cookie", store.getAuthString());
                String responseBody = store
                        .requestHttpData(store.getCommandURL("mbox:readMessage"), "POST", formData, extraHeaders);
                Type resultType = new TypeToken<HttpResult<HttpMessage<String[]>>>() {
                }.getType();
                Gson json = JsonUtils.getJSONBuilder();
                HttpResult ret = json.fromJson(responseBody, resultType);
                // messageFinished fires only when the reply carries a var, so a listener can see
                // messageStarted without a matching finish.
                if (ret != null && ret.var != null) {
                    HttpMessage updatedMessage = (HttpMessage) ret.var;
                    if (updatedMessage != null) {
                        message.updateNewContent((HttpMessage) ret.var);
                    } else {
                        Timber.v("Empty response");
                    }
                    if (listener != null) {
                        listener.messageFinished(message, i, messageCount);
                    }
                }
            } catch (IllegalArgumentException iae) {
                // An IllegalArgumentException from any step stops the loop and is rethrown
                // wrapped; messages earlier in the list keep their updates.
                Timber.e(iae, "IllegalArgumentException caught");
                throw new MessagingException("IllegalArgumentException caught", iae);
            }
        }
    }

    /**
     * Copies only the SEEN flag from the server onto each local message, in batches of at most 20
     * ids per mbox:getMessageInfos request.
     */
    private void fetchFlags(List<HttpMessage> messages, MessageRetrievalListener<HttpMessage> listener)
            throws MessagingException {

        Map<String, String> extraHeaders = new HashMap<String, String>();
        List<Message> tmpMessages = new ArrayList<Message>(20);

        if (messages == null || messages.isEmpty()) {
            return;
        }

        // The first 20 stay in this call and the rest recurse first, so with 45 messages the
        // requests go out for 40–44, then 20–39, then 0–19.
        if (messages.size() > 20) {
            List<HttpMessage> smallerMessages = new ArrayList<HttpMessage>(messages.size() - 20);
            int count = messages.size();
            for (int i = 0; i < count; ++i) {
                if (i < 20) {
                    tmpMessages.add(messages.get(i));
                } else {
                    smallerMessages.add(messages.get(i));
                }
            }
            fetchFlags(smallerMessages, listener);
        } else {
            tmpMessages.addAll(messages);
        }

        String[] ids = new String[tmpMessages.size()];
        int count = tmpMessages.size();
        for (int i = 0; i < count; ++i) {
            ids[i] = tmpMessages.get(i).getUid();
        }

        String formData = store.getMessageFlagsParams(ids);
        extraHeaders.put("Cookie", store.getAuthString());

        String responseBody = store
                .requestHttpData(store.getCommandURL("mbox:getMessageInfos"), "POST", formData, extraHeaders);
        Type resultType = new TypeToken<ListMessageResult<HttpMessage<String>>>() {
        }.getType();
        Gson json = JsonUtils.getJSONBuilder();
        List<HttpMessage> ret = ((ListMessageResult) json.fromJson(responseBody, resultType)).var;

        if (ret != null) {
            int foundCount = tmpMessages.size();
            for (int i = 0; i < foundCount; ++i) {
                // Every local entry must be an HttpMessage; each is compared by uid against every
                // reply entry.
                if (!(tmpMessages.get(i) instanceof HttpMessage)) {
                    throw new MessagingException("WebDavStore fetch called with non-WebDavMessage");
                }
                HttpMessage target = (HttpMessage) tmpMessages.get(i);
                int dataSetCount = ret.size();
                for (int j = 0; j < dataSetCount; ++j) {
                    try {
                        if (target.getUid().equals(ret.get(j).getUid())) {
                            target.setFlag(Flag.SEEN, ret.get(j).isSet(Flag.SEEN));
                        }
                    }

                    catch (NullPointerException e) {
                        // A NullPointerException from the comparison or the flag update skips only
                        // that pair.
                        Timber.v(e, "Under some weird circumstances, setting the "
                                + "read status when syncing from webdav threw an NPE. Skipping.");
                    }
                }
            }
        } else {
            // A null list in the reply fails this batch; later batches, already handled by the
            // recursive call, keep their flags.
            throw new MessagingException("Data Set from request was null");
        }
    }

    /**
     * Runs a server-side search over the given account ids and returns the parsed reply as it is;
     * no listener is notified and the cached count is not used.
     */
    public ListMessageResult<String> search(List<Long> accountIds, String queryString, final Set<Flag> requiredFlags,
                                            final Set<Flag> forbiddenFlags)
            throws MessagingException {
        Map<String, String> extraHeaders = new HashMap<String, String>();
        String httpRequestBody = store.getSearchMessageParams(accountIds, queryString, requiredFlags, forbiddenFlags);
        extraHeaders.put("Cookie", store.getAuthString());
        String responseBody = store
                .requestHttpData(store.getCommandURL("mbox:listMessages"), "POST", httpRequestBody, extraHeaders);
        Type resultType = new TypeToken<ListMessageResult<HttpMessage<String>>>() {
        }.getType();
        Gson json = JsonUtils.getJSONBuilder();
        return json.fromJson(responseBody, resultType);
    }

    /**
     * Batches like fetchFlags, but with 10 ids per mbox:getMessageInfos request, and merges
     * matching reply entries into the local objects.
     */
    private void fetchEnvelope(List<HttpMessage> messages, MessageRetrievalListener<HttpMessage> listener)
            throws MessagingException {

        Map<String, String> extraHeaders = new HashMap<String, String>();
        List<HttpMessage> tmpMessages = new ArrayList<HttpMessage>(10);

        if (messages == null || messages.isEmpty()) {
            return;
        }

        if (messages.size() > 10) {
            List<HttpMessage> smallerMessages = new ArrayList<HttpMessage>(messages.size() - 10);
            int count = messages.size();
            for (int i = 0; i < count; ++i) {
                if (i < 10) {
                    tmpMessages.add(i, messages.get(i));
                } else {
                    // Index i - 10 always equals the list's current size here, so these adds
                    // append in order.
                    smallerMessages.add(i - 10, messages.get(i));
                }
            }
            fetchEnvelope(smallerMessages, listener);
        } else {
            tmpMessages.addAll(messages);
        }

        String[] ids = new String[tmpMessages.size()];
        int count = tmpMessages.size();
        for (int i = 0; i < count; ++i) {
            ids[i] = tmpMessages.get(i).getUid();
        }

        String formData = store.getMessageEnvelopeParams(ids);
        extraHeaders.put("Cookie", store.getAuthString());


        String responseBody = store.requestHttpData(store.getCommandURL("mbox:getMessageInfos"),
                "POST", formData, extraHeaders);
        Type resultType = new TypeToken<ListMessageResult<HttpMessage<String>>>() {
        }.getType();
        Gson json = JsonUtils.getJSONBuilder();
        List<HttpMessage> ret = ((ListMessageResult) json.fromJson(responseBody, resultType)).var;

        // Listener indices and totalCount are relative to this batch of at most 10, not to the
        // caller's whole list.
        int totalCount = tmpMessages.size();

        // Both lists are walked from the end. messageFinished fires once for each local message,
        // after every reply entry has been checked.
        for (int i = tmpMessages.size() - 1; i >= 0; i--) {
            HttpMessage message = null;
            message = tmpMessages.get(i);

            if (listener != null) {
                listener.messageStarted(tmpMessages.get(i).getUid(), i, totalCount);
            }
            for (int j = ret.size() - 1; j >= 0; j--) {
                HttpMessage retMessage = ret.get(j);
                // A match is merged into the caller's list entry.
                if (retMessage != null && retMessage.getUid().equals(message.getUid())) {
                    retMessage.setFlag(Flag.SEEN, retMessage.isSet(Flag.SEEN));
                    message.updateNewContent(retMessage);
                } else {
                    Timber.e("Asked to get metadata for a non-existent message: %s", message.getUid());
                }
            }
            if (listener != null) {
                listener.messageFinished(message, i, totalCount);
            }
        }
    }

    /**
     * Batches and walks the lists like fetchEnvelope, but sends mbox:listThreads and copies only
     * the thread count and thread ids.
     */
    private void fetchThreads(List<HttpMessage> messages, MessageRetrievalListener<HttpMessage> listener)
            throws MessagingException {

        Map<String, String> extraHeaders = new HashMap<String, String>();
        List<HttpMessage> tmpMessages = new ArrayList<HttpMessage>(10);

        if (messages == null || messages.isEmpty()) {
            return;
        }

        if (messages.size() > 10) {
            List<HttpMessage> smallerMessages = new ArrayList<HttpMessage>(messages.size() - 10);
            int count = messages.size();
            for (int i = 0; i < count; ++i) {
                if (i < 10) {
                    tmpMessages.add(i, messages.get(i));
                } else {
                    smallerMessages.add(i - 10, messages.get(i));
                }
            }
            fetchThreads(smallerMessages, listener);
        } else {
            tmpMessages.addAll(messages);
        }

        String[] ids = new String[tmpMessages.size()];
        int count = tmpMessages.size();
        for (int i = 0; i < count; ++i) {
            ids[i] = tmpMessages.get(i).getUid();
        }

        String formData = store.getMessageThreadsParams(ids);
        extraHeaders.put("Cookie", store.getAuthString());

        String responseBody = store
                .requestHttpData(store.getCommandURL("mbox:listThreads"), "POST", formData, extraHeaders);
        Type resultType = new TypeToken<ListMessageResult<HttpMessage<String>>>() {
        }.getType();
        Gson json = JsonUtils.getJSONBuilder();
        List<HttpMessage> ret = ((ListMessageResult) json.fromJson(responseBody, resultType)).var;

        int totalCount = tmpMessages.size();

        for (int i = tmpMessages.size() - 1; i >= 0; i--) {
            HttpMessage message = null;
            message = tmpMessages.get(i);

            if (listener != null) {
                listener.messageStarted(tmpMessages.get(i).getUid(), i, totalCount);
            }
            for (int j = ret.size() - 1; j >= 0; j--) {
                HttpMessage retMessage = ret.get(j);
                if (retMessage != null && retMessage.getUid().equals(message.getUid())) {
                    retMessage.setFlag(Flag.SEEN, retMessage.isSet(Flag.SEEN));
                    // The thread data is copied into the caller's list entry.
                    message.setThreadMessageCount(retMessage.threadMessageCount);
                    message.setThreadMessageIds(retMessage.threadMessageIds);
                } else {
                    Timber.e("Asked to get metadata for a non-existent message: %s", message.getUid());
                }
            }
            if (listener != null) {
                listener.messageFinished(message, i, totalCount);
            }
        }
    }

    /**
     * Ids are collected once, each uid followed by its thread ids; then one request is sent per
     * recognised flag. SEEN and FLAGGED send value, DELETED deletes whatever value is, and other
     * flags send nothing. E.g. flags SEEN and DELETED make two requests over the same id list.
     */
    public void setFlags(List<? extends Message> messages, Set<Flag> flags, boolean value)
            throws MessagingException {
        JSONArray folderIds = new JSONArray();
        int count = messages.size();
        for (int i = 0; i < count; ++i) {
            Message message = messages.get(i);
            folderIds.put(message.getUid());
            // A null or empty thread id array adds nothing beyond the uid.
            if (message.getThreadMessageIds() != null && message.getThreadMessageIds().length > 0) {
                // Each thread id goes in as its own element after the uid.
                for (String threadId : message.getThreadMessageIds()) {
                    folderIds.put(threadId);
                }
            }
        }
        for (Flag flag : flags) {
            if (flag == Flag.SEEN) {
                markServerMessagesRead(folderIds, value);
            } else if (flag == Flag.DELETED) {
                deleteServerMessages(folderIds);
            } else if (flag == Flag.FLAGGED) {
                markServerMessagesFlag(folderIds, value);
            }
        }
    }

    /**
     * Set the read property on the server's copies of the messages.
     *
     * @param folderIds
     *            The ids of the messages to mark read/unread on the server.
     */
    private void markServerMessagesRead(JSONArray folderIds, boolean read)
            throws MessagingException {

        Map<String, String> extraHeaders = new HashMap<String, String>();
        String httpRequestBody = store.getMarkMessagesReadParams(folderIds, read);
        extraHeaders.put("Cookie", store.getAuthString());
        store.processRequest(store.getCommandURL("mbox:updateMessageInfos"), "POST",
                httpRequestBody, extraHeaders, true);
    }

    /**
     * Same request shape as markServerMessagesRead; only the body builder differs.
     */
    private void markServerMessagesFlag(JSONArray folderIds, boolean flag)
            throws MessagingException {
        Map<String, String> extraHeaders = new HashMap<String, String>();
        String httpRequestBody = store.getMarkMessagesFlagParams(folderIds, flag);
        extraHeaders.put("Cookie", store.getAuthString());
        store.processRequest(store.getCommandURL("mbox:updateMessageInfos"), "POST",
                httpRequestBody, extraHeaders, true);
    }

    /**
     * Uses its own mbox:deleteMessages command rather than the update command.
     */
    private void deleteServerMessages(JSONArray folderIds)
            throws MessagingException {
        Map<String, String> extraHeaders = new HashMap<String, String>();
        String httpRequestBody = store.getDeleteMessagesParams(folderIds);
        extraHeaders.put("Cookie", store.getAuthString());
        store.processRequest(store.getCommandURL("mbox:deleteMessages"), "POST",
                httpRequestBody, extraHeaders, true);
    }

    /**
     * Uploads a list of messages.
     *
     * @param messages
     *            Messages to upload.
     *
     * @return always {@code null}.
     *
     * @throws MessagingException
     */
    public Map<String, String> appendMessages(List<? extends Message> messages)
            throws MessagingException {
        // The list of returned local messages is dropped.
        appendHttpMessages(messages);
        return null;
    }

    /**
     * Sends one mbox:compose request per message, in order; the body from
     * parseMessageComposeParams goes out as UTF-8 with content type text/x-json.
     */
    public List<? extends Message> appendHttpMessages(List<? extends Message> messages)
            throws MessagingException {
        List<HttpMessage> ret = new ArrayList<HttpMessage>(messages.size());

        for (Message message : messages) {
            String formData;
            try {
                formData = store.parseMessageComposeParams(message);
                StringEntity httpRequestEntity = new StringEntity(formData, "UTF-8");
                httpRequestEntity.setContentType("text/x-json");
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Cookie", store.getAuthString());
                String response = store
                        .sendRequest(store.getCommandURL("mbox:compose"), "POST", httpRequestEntity, extraHeaders,
                                true);

                Timber.d(response);

                // The returned message carries only the local uid; nothing from the reply is
                // parsed.
                ret.add(new HttpMessage(message.getUid()));
            } catch (Exception e) {
                throw new MessagingException("Unable to append", e);
            }
        }

        return ret;
    }

    @Override
    public boolean equals(Object o) {
        // Folders are equal by name; two unset names count as equal.
        if (o instanceof HttpFolder) {
            String otherName = ((HttpFolder) o).name;
            return otherName == null ? name == null : otherName.equals(name);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null name hashes to 0, so folders that are equal by name share a hash.
        return name == null ? 0 : name.hashCode();
    }
}
