/*
 * Runs the static stores on the database of the Robolectric application. Before each test, setUp
 * empties the failed-message table and all accounts. The tests cover failed mails per account,
 * folder replacement with message caching, and note sync with search.
 */
package com.tortatix.lib.localstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.localstore.db.MessageDB;
import com.tortatix.lib.localstore.entity.FolderEntity;
import com.tortatix.lib.localstore.entity.MessageFailEntity;
import com.tortatix.lib.localstore.entity.MessageItemEntity;
import com.tortatix.lib.localstore.entity.MessageTextEntity;
import com.tortatix.lib.localstore.entity.NoteEntity;
import com.tortatix.lib.localstore.sqlite.NoteDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The stores on the app's database, opened as the application opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Without this, failed mails left by an earlier test would show up in the per-account
        // lists and counts.
        MessageDB.getInstance().getMessageFailDao().deleteAll();
        // Clearing accounts means the account created in the note test is the only one present.
        AccountStore.clearAllAccount();
    }

    private static MessageFailEntity failed(String id, String email, String time, String errorCode) {
        // The content is a small JSON holding the id, and the test reads it back through
        // getMessageById.
        MessageFailEntity entity = new MessageFailEntity(id, "{\"id\":\"" + id + "\"}");
        entity.setOnlineEmail(email);
        entity.setErrorCode(errorCode);
        entity.setDisplay("{\"subject\":\"s\",\"time\":\"" + time + "\"}");
        return entity;
    }

    @Test
    public void failedMailsAreListedPerAccountOldestFirst() {
        // m2 carries the later time (…200) and is inserted first. m1 carries the earlier time
        // (…100) and is inserted second, yet m1 is listed first, so insertion order does not
        // decide the order.
        MessageFailStore.insertMessage(failed("m2", "alice@88.com", "1700000000200", "FA_OVERFLOW"));
        MessageFailStore.insertMessage(failed("m1", "alice@88.com", "1700000000100", "LOCAL_ERROR"));
        MessageFailStore.insertMessage(failed("m3", "bob@88.com", "1700000000300", "LOCAL_ERROR"));

        List<MessageFailEntity> alice = MessageFailStore.getMessageList("alice@88.com");
        assertEquals(Arrays.asList("m1", "m2"), Arrays.asList(alice.get(0).getId(), alice.get(1).getId()));
        assertEquals("m1", MessageFailStore.getMessageListByErrorCode("LOCAL_ERROR", "alice@88.com").get(0).getId());
        // Bob's LOCAL_ERROR mail m3 is excluded by the account filter, and alice's m2 by its error
        // code, which leaves one row.
        assertEquals(1, MessageFailStore.getMessageListByErrorCode("LOCAL_ERROR", "alice@88.com").size());
        // Carol has no rows at all.
        assertFalse(MessageFailStore.hasFailedMessage("carol@88.com"));

        // Deleting m1 leaves alice's m2 and bob's m3 in place.
        MessageFailStore.deleteMessage("m1");
        assertNull(MessageFailStore.getMessageById("m1"));
        assertEquals("{\"id\":\"m2\"}", MessageFailStore.getMessageById("m2").getContent());
        assertTrue(MessageFailStore.hasFailedMessage("bob@88.com"));
    }

    private static FolderEntity folder(int id, String name, int isFolder) {
        FolderEntity folder = new FolderEntity();
        folder.id = id;
        folder.name = name;
        // getRealFolders lists the entry whose isFolder is 1, as the later check on "home" shows.
        folder.isFolder = isFolder;
        return folder;
    }

    @Test
    public void foldersAreReplacedAndCachedMessagesReadBack() {
        LocalDBStore.updateFolders(Arrays.asList(folder(1, "收件箱", 0), folder(100, "work", 1)));
        // The second call replaces the whole set: "work" (id 100) is gone, so two folders remain,
        // not three.
        LocalDBStore.updateFolders(Arrays.asList(folder(1, "收件箱", 0), folder(101, "home", 1)));
        assertEquals(2, LocalDBStore.getFolders().size());
        assertEquals("home", LocalDBStore.getRealFolders().get(0).name);

        LocalDBStore.insertMessages(Collections.singletonList(new MessageItemEntity("1:1", "{\"id\":\"1:1\"}")));
        MessageTextEntity text = new MessageTextEntity();
        text.setId("1:1");
        text.setText("{\"subject\":\"hi\"}");
        // The text is stored apart from the list item and keyed by the same id "1:1".
        LocalDBStore.insertMessageContent(text);
        assertEquals("{\"id\":\"1:1\"}", LocalDBStore.getMessageById("1:1").getContent());
        assertEquals("{\"subject\":\"hi\"}", LocalDBStore.getMessageContentById("1:1").getText());
        // An id that was never stored gives null.
        assertNull(LocalDBStore.getMessageContentById("2:2"));
    }

    private static NoteEntity note(String content, int top) {
        NoteEntity note = new NoteEntity();
        note.title = "t";
        note.content = content;
        note.top = top;
        // changed is 1 on both notes here, so both start out unsynced.
        note.changed = 1;
        // This address matches the account created in the test.
        note.email = "alice@88.com";
        return note;
    }

    @Test
    public void notesOfTheDefaultAccountAreSyncedAndSearched() {
        AccountStore.createAccount("alice@88.com");
        long first = NoteDBStore.insertNote(context, note("{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"content\":[{\"type\":\"text\",\"text\":\"Lunch with Bob on Friday\"}]}]}", 0));
        long pinned = NoteDBStore.insertNote(context, note("{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"content\":[{\"type\":\"text\",\"text\":\"Shopping list\"}]}]}", 1));

        // The pinned note (top 1) is listed first even though it was inserted second.
        assertEquals(pinned, NoteDBStore.getNoteList().get(0).id);

        // The server's id and time go to the local row, found by its local id.
        NoteDBStore.updateNoteNetIdAndUpdateTime(77, 5000, first);
        // Setting changed to 0 marks the first note as synced, which leaves only the pinned note
        // in the unsynced list.
        NoteDBStore.updateNoteChanged(first, 0);
        NoteEntity synced = NoteDBStore.getNoteByLocalId(first);
        assertEquals(77, synced.netId);
        assertEquals(5000, synced.updateTime);
        assertEquals(1, NoteDBStore.getUnSyncNoteList().size());
        // A later update of the same note is found by the server's id.
        NoteDBStore.updateNoteUpdateTime(77, 6000);
        assertEquals(6000, NoteDBStore.getNoteByNetId(77).updateTime);

        // The search finds "Bob" inside the JSON content when given "bob". The summary wraps the
        // hit in a font tag with the color passed as the second argument.
        List<NoteEntity> hits = NoteDBHelper.getInstance(context).search("bob", "#5124e8");
        assertEquals(1, hits.size());
        assertEquals(first, hits.get(0).id);
        assertTrue(hits.get(0).summary.contains("<font color=\"#5124e8\">Bob</font>"));

        // Deleting the note removes it from search results as well as from the table.
        NoteDBStore.deleteNote(context, first);
        assertNull(NoteDBStore.getNoteByLocalId(first));
        assertTrue(NoteDBHelper.getInstance(context).search("bob", "#5124e8").isEmpty());
    }
}
