/*
 * Drives the app's note screens under Robolectric against the test backend. Each test creates a
 * user, often seeds notes through the server's REST calls, logs in with the inherited driver and
 * opens a screen by its route. Results are checked in both the local note store and the server's
 * own note list. Waits go through MailSteps.until because server answers can arrive after the main
 * looper is idle.
 */
package com.tortatix.module.mail.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tortatix.lib.localstore.NoteDBStore;
import com.tortatix.lib.localstore.entity.NoteEntity;
import com.tortatix.mail.TestBackend;
import com.tortatix.module.mail.MailSteps;
import com.tortatix.module.mail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** Notes: the list and its sync (M27), writing (M28), searching (M29) and sharing as text (M30). */
@RunWith(RobolectricTestRunner.class)
public class NotesTest extends MailSteps {
    /** The editor's document for a title line and a body line, as the page hands it over. */
    private static String doc(String title, String body) {
        // Builds a doc of two paragraphs, the first holding the title and the second the body.
        // Both strings are spliced in as they are, so they must hold no quote or backslash for the
        // result to parse as JSON. Node names such as paragraph appear only in this JSON, never in
        // the note text.
        return "{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"content\":[{\"type\":\"text\",\"text\":\"" + title
                + "\"}]},{\"type\":\"paragraph\",\"content\":[{\"type\":\"text\",\"text\":\"" + body + "\"}]}]}";
    }

    /** A note another device of the account saved on the server. */
    private static long serverNote(String sid, String title, String body) throws IOException {
        // Fills subject, summary and document content as a saved note carries them, and returns
        // the id the server assigned, so callers can match the local copy by its net id.
        JsonObject note = new JsonObject();
        note.addProperty("subject", title);
        note.addProperty("summary", body);
        note.addProperty("content", doc(title, body));
        return MailSteps.rest(sid, "POST", "api/x/note", note).getAsJsonObject().get("id").getAsLong();
    }

    private static JsonArray serverNotes(String sid) throws IOException {
        JsonObject since = new JsonObject();
        since.addProperty("beginTime", 0);
        // A beginTime of 0 asks for every note of the account; the answer's noteDetailVos array is
        // returned whole.
        return MailSteps.rest(sid, "POST", "api/x/note/batchInfo", since).getAsJsonObject().getAsJsonArray("noteDetailVos");
    }

    private Activity openNotes(String email, String... notes) throws IOException {
        TestBackend.server.addUser(email, "secret1", "");
        String sid = TestBackend.session(email, "secret1");
        // Arguments come as title, body pairs, so two notes need four strings; an odd count makes
        // notes[i + 1] run past the end.
        for (int i = 0; i < notes.length; i += 2) {
            serverNote(sid, notes[i], notes[i + 1]);
        }
        return open(TestBackend.loginAndOpenHome(driver, email, "secret1"), "/mail/NoteListAct");
    }

    /** M27: notes kept on the server come into the local store and the list. */
    @Test
    public void m27_notesListSyncsFromServer() throws Exception {
        Activity list = openNotes("ann27@alpha.example", "Shopping", "Milk and bread", "Trip", "Train at nine");

        RecyclerView rows = (RecyclerView) driver.view(list, "recyclerView");
        assertNotNull(MailSteps.row(driver, rows, "Shopping"));
        assertNotNull(TestBackend.row(driver, rows, "Train at nine"));
        // Whichever note the server lists first must exist locally under its server id, and the
        // store must hold exactly the two seeded notes, with no duplicates.
        long id = serverNotes(TestBackend.appSid()).get(0).getAsJsonObject().get("id").getAsLong();
        assertNotNull(NoteDBStore.getNoteByNetId(id));
        assertEquals(2, NoteDBStore.getNoteList().size());
    }

    /** M27: a note changed on this device while the server kept the same version is uploaded when the list syncs. */
    @Test
    public void m27_localEditUploadedOnSync() throws Exception {
        Activity list = openNotes("ann27e@alpha.example", "Shopping", "Milk and bread");
        MailSteps.until(driver, () -> NoteDBStore.getNoteList().size() == 1);
        JsonObject onServer = serverNotes(TestBackend.appSid()).get(0).getAsJsonObject();
        NoteEntity note = NoteDBStore.getNoteByNetId(onServer.get("id").getAsLong());
        // Copying the server's updateTime gives both sides one version, and changed = 1 marks the
        // entity as edited, so the only difference is the local edit that the next sync, started
        // by reopening the list, has to upload.
        note.updateTime = onServer.get("updateTime").getAsLong();
        note.title = "Groceries";
        note.content = doc("Groceries", "Milk and bread");
        note.changed = 1;
        NoteDBStore.updateNote(list, note);

        open(list, "/mail/NoteListAct");

        // Polls the server because the upload finishes after the list screen has opened.
        MailSteps.until(driver, () -> "Groceries".equals(
                serverNotes(TestBackend.appSid()).get(0).getAsJsonObject().get("subject").getAsString()));
    }

    /** M28: a note written in the editor is kept locally and saved on the server when the editor closes. */
    @Test
    public void m28_writeNote() throws Exception {
        Activity list = openNotes("ann28@alpha.example");
        driver.click(list, "iv_note_add");
        Activity write = driver.follow();
        // Tapping add already stores one empty local note before anything is typed.
        assertEquals(1, NoteDBStore.getNoteList().size());

        // After back is pressed, the test plays the page's reply through the bridge registered as
        // response: code 0 and a document titled Ideas. The editor saves and finishes only once it
        // has that reply.
        write.onBackPressed();
        JsonObject answer = new JsonObject();
        answer.addProperty("id", 20001);
        answer.addProperty("code", 0);
        JsonObject data = new JsonObject();
        data.addProperty("content", doc("Ideas", "Paint the fence"));
        answer.add("data", data);
        WebView page = (WebView) driver.view(write, "webView");
        ((JsResponseBridge) shadowOf(page).getJavascriptInterface("response")).postMessage(answer.toString());
        MailSteps.until(driver, write::isFinishing);

        NoteEntity saved = NoteDBStore.getNoteList().get(0);
        assertEquals("Ideas", saved.title);
        JsonObject onServer = serverNotes(TestBackend.appSid()).get(0).getAsJsonObject();
        assertEquals("Ideas", onServer.get("subject").getAsString());
        // The local note must now carry the id the server gave it, which links the two copies.
        assertEquals(onServer.get("id").getAsLong(), NoteDBStore.getNoteByLocalId(saved.id).netId);
        assertTrue(write.isFinishing());
    }

    /** M28: a pinned note unpinned in the editor is unpinned on the server too. */
    @Test
    public void m28_unpinNote() throws Exception {
        TestBackend.server.addUser("ann28t@alpha.example", "secret1", "");
        String sid = TestBackend.session("ann28t@alpha.example", "secret1");
        long id = serverNote(sid, "Plans", "Call the plumber");
        // The note is pinned with top=1 on the server before login, so the app loads it already
        // pinned.
        MailSteps.rest(sid, "POST", "api/x/note/setTop?id=" + id + "&top=1", null);
        Activity list = open(TestBackend.loginAndOpenHome(driver, "ann28t@alpha.example", "secret1"), "/mail/NoteListAct");
        MailSteps.row(driver, (RecyclerView) driver.view(list, "recyclerView"), "Plans").performClick();
        driver.settle();
        Activity write = driver.follow();

        driver.click(write, "iv_more");
        // The pin entry of the more dialog toggles the pin, and the test waits for the server's
        // top to drop to 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_top_root).performClick();
        driver.settle();

        MailSteps.until(driver, () -> serverNotes(TestBackend.appSid()).get(0).getAsJsonObject().get("top").getAsInt() == 0);
    }

    /**
     * M29: a word typed in note search lists the matching notes only, each with its own text as summary; a word
     * of the editor's document that no note's text holds shows the empty sign.
     */
    @Test
    public void m29_searchNotes() throws Exception {
        Activity list = openNotes("ann29@alpha.example", "Garden", "Plant tulips", "Books", "Return the novel");
        MailSteps.until(driver, () -> NoteDBStore.getNoteList().size() == 2);
        Activity search = open(list, "/mail/SearchNoteActivity");

        driver.type(search, "etSearch", "tulips");
        RecyclerView rows = (RecyclerView) driver.view(search, "recyclerView");
        String summary = ((TextView) TestBackend.row(driver, rows, "Garden").findViewById(R.id.tvSummary)).getText().toString();
        // The Garden summary must end with its body and contain no brace, so it is the note's text
        // and not its raw JSON document.
        assertTrue(summary, summary.endsWith("Plant tulips") && !summary.contains("{"));
        assertNull(TestBackend.row(driver, rows, "Books"));

        // paragraph occurs in every note's document but in no note's text, so the list must hide
        // and the empty icon show.
        driver.type(search, "etSearch", "paragraph");
        assertEquals(View.GONE, rows.getVisibility());
        assertEquals(View.VISIBLE, driver.view(search, "ivEmptyIcon").getVisibility());
    }

    /** M30: sharing a note as text hands its summary to the chosen app. */
    @Test
    public void m30_shareNoteAsText() throws Exception {
        Activity list = openNotes("ann30@alpha.example", "Recipe", "Two eggs and flour");
        RecyclerView rows = (RecyclerView) driver.view(list, "recyclerView");
        // A long press opens a popup menu; its share item opens a dialog, whose text entry opens a
        // second dialog, and the app row chosen there sends the intent.
        MailSteps.row(driver, rows, "Recipe").performLongClick();
        driver.settle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.item_compose_share).performClick();
        driver.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_text_share_root).performClick();
        driver.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_qq_root).performClick();
        driver.settle();

        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Other started activities may be queued ahead, so intents are skipped until the first
        // ACTION_SEND one; null means none was sent.
        while (shared != null && !Intent.ACTION_SEND.equals(shared.getAction())) {
            shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(shared);
        // The shared text is the note's body, its summary field, not its title.
        assertEquals("Two eggs and flour", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", shared.getType());
    }
}
