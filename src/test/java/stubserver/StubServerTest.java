/*
 * Checks the stub backend, started from this JVM, through real HTTP requests. A new StubServer
 * starts before each test and stops after it, accounts are seeded with addUser, and each test
 * drives login, session checks, mail delivery or SMS-backed registration in the form the app sends
 * them. Requests go through post, which sends a JSON body and appends the session id as a sid
 * query parameter. login and register encrypt passwords with encrypt, and sid turns a login into
 * the session id that later calls need. Replies are read through json and judged by their code
 * field: S_OK on success, FA_ codes on refusal.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules the stand-in backend keeps, over HTTP against a running server. */
public class StubServerTest {

    /** The app's half of the password key pair (what the app encrypts with). */
    private static final String APP_PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgYEMoRCAMbteDfcAgJCk/1sSRs/MCqrdkr6GLrDw3+sSoAcN5r08lDSm1i5uVIwbDGzflvYoCyp1DRym3Mnau82CDih5kfwcykBMQmwvBOKZMjokXzm2JyWqO1dlDFAFdRomboElBrmltSUXJ15jwfkhjxo60IPlPdIwc4Inx2UH4lHVsKUHcPWFREEjDFJVV2hF6QIm1Qkq/qXmA039UoQ1mKhmjKt5iqXJQQTH/FJQCuyAXYQJxL/kvWtArg2lp35KeFG/dQkyybtF+7cfXyNKEU7FdO8cPsl8n6ZQ5/QIY3AYI1D4QHepQueFFjgbGiLRKJvogEtEktGlb2n7lCFeJw9g+ayP1XHGyLIXPYSBYU1BP8vqpLSlrdEm/zTNvXtCBApWwXIVDhHV0HDd/WeTOAk8aHFfMcwZaoxZfUTfPLVAbmb2pYz/hX4vYWyaw6PSKNB1dIoqUJsi11X5RWkQuftRJiIo/fAF/9X/jQbqUC1FbsWUtk34O4mrdSsHBGYyrPB1sDhGk1MMWtIZ6R4uGGIAqA32T2pjikUqwLINHgfSKPJ4Np4zMtX6I/W2WLB5AO4th92PtXYRsHy+ySwLJ1ExiecWAoFPDkpJrMKRzX6SujWAsAJGag1dwrpIPG76O1Y1oJvhyGfSt956xSxQYe/lQg0gV472IWFaSpD7mT5SeyQLEQrOj4kJ20Bg4CX+Ka9VGMwCoVNtEv6kGg2V85AaPtLz3DklUok8dd20HRIqLKDlo4orEdOO1p1rf37Nu9SvmenclJ1ekD7L3RoijS8f/G1mu0Q";

    /**
     * Replaced in start() before every test; url() supplies the base that every request path is
     * appended to.
     */
    private StubServer server;
    /**
     * One client is shared by all requests of a test instance; no cookies are kept between calls,
     * so each request carries its session itself.
     */
    private final HttpClient http = HttpClient.newHttpClient();

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() {
        // JUnit runs this after every test, including a failing one, so a server is never left
        // running into the next test.
        server.stop();
    }

    @Test
    public void loginChecksTheEncryptedPasswordAndOpensASession() throws Exception {
        server.addUser("ann@alpha.example", "secret1", "13800000001");

        // Login replies with a code and not an HTTP failure, so the wrong password is detected
        // only by FA_BAD_PASSWORD in the body.
        HttpResponse<String> wrong = post("api/x/api/user/loginV3", login("ann@alpha.example", "secret2"), null);
        assertEquals("FA_BAD_PASSWORD", json(wrong).get("code").getAsString());

        HttpResponse<String> right = post("api/x/api/user/loginV3", login("ann@alpha.example", "secret1"), null);
        JsonObject var = json(right).getAsJsonObject("var");
        String sid = var.get("sid").getAsString();
        List<String> cookies = right.headers().allValues("Set-Cookie");
        // Matching with the trailing ";" requires the cookie value to be exactly the sid, not just
        // to start with it.
        assertTrue(cookies.toString(), cookies.stream().anyMatch(c -> c.startsWith("Coremail.sid=" + sid + ";")));
        // "Coremail=" cannot match the "Coremail.sid=" cookie because of the "." after the name,
        // so this checks that a separate cookie exists.
        assertTrue(cookies.stream().anyMatch(c -> c.startsWith("ssid=")) && cookies.stream().anyMatch(c -> c.startsWith("Coremail=")));
        assertEquals("ann@alpha.example", var.getAsJsonObject("userInfo").get("email").getAsString());

        // The mobile comes from the third addUser argument, which shows that the sid is bound to
        // ann's account.
        JsonObject info = json(post("api/uc?func=uc:user.getInfo", new JsonObject(), sid));
        assertEquals("13800000001", info.getAsJsonObject("var").get("mobile").getAsString());
    }

    @Test
    public void invalidOrEndedSessionIsRefused() throws Exception {
        // No account exists yet, so the sid is rejected only because it was never issued.
        assertEquals("FA_INVALID_SESSION", json(post("api?func=mbox:getAllFolders", new JsonObject(), "no-such-sid")).get("code").getAsString());

        server.addUser("bob@alpha.example", "secret1", "13800000002");
        String sid = sid("bob@alpha.example", "secret1");
        assertEquals("S_OK", json(post("api?func=mbox:getAllFolders", new JsonObject(), sid)).get("code").getAsString());
        post("api/uc?func=uc:user.logout", new JsonObject(), sid);
        HttpResponse<String> after = post("api?func=mbox:getAllFolders", new JsonObject(), sid);
        // The refusal of an ended session comes back as status 202 with a JSON body and not as an
        // HTTP error, so clients must read the code field.
        assertEquals(202, after.statusCode());
        assertTrue(after.headers().firstValue("Content-Type").orElse("").contains("json"));
        assertEquals("FA_INVALID_SESSION", json(after).get("code").getAsString());
    }

    @Test
    public void mailToALocalAccountArrivesInItsInboxWithItsAttachment() throws Exception {
        server.addUser("ann@alpha.example", "secret1", "13800000001");
        server.addUser("bob@beta.example", "secret1", "13800000002");
        String ann = sid("ann@alpha.example", "secret1");

        // A compose call without an id opens a draft; its var.id is the composeId that the upload
        // and the deliver calls below refer to.
        JsonObject open = json(post("api?func=mbox:compose", o("attrs", o("to", new JsonArray(), "content", "")), ann));
        String composeId = open.getAsJsonObject("var").get("id").getAsString();
        // attachmentId -1 asks for a new attachment slot; size 5 is the byte length of "hello",
        // the content uploaded next.
        JsonObject prepared = json(post("api?func=upload:prepare", o("attachmentId", -1, "composeId", composeId,
                "contentType", "text/plain", "size", 5, "fileName", "a.txt"), ann)).getAsJsonObject("var");
        String attachmentId = prepared.get("attachmentId").getAsString();
        // upload() appends nothing, so the sid has to be written into this URL by hand, next to
        // the attachment id, offset and draft id.
        upload("api?func=upload:directData&attachmentId=" + attachmentId + "&offset=0&composeId=" + composeId + "&sid=" + ann, "hello");

        JsonArray attachments = new JsonArray();
        // The deliver call names the attachment by the number upload:prepare returned, typed
        // "upload", which ties it to the uploaded data.
        attachments.add(o("id", Integer.parseInt(attachmentId), "type", "upload", "name", "a.txt"));
        JsonObject sent = json(post("api?func=mbox:compose", o("id", composeId, "action", "deliver", "attrs",
                o("to", List.of("bob@beta.example"), "subject", "Hi Bob", "content", "<p>see file</p>",
                        "account", "\"Ann\" <ann@alpha.example>", "attachments", attachments)), ann));
        assertEquals("S_OK", sent.get("code").getAsString());
        // A second draft is opened inline and delivered to an address with no account.
        // FA_MTA_RCPT_ERROR shows that delivery is refused when the recipient is unknown.
        JsonObject toStranger = json(post("api?func=mbox:compose", o("id", json(post("api?func=mbox:compose", o("attrs", o()), ann))
                .getAsJsonObject("var").get("id").getAsString(), "action", "deliver", "attrs", o("to", List.of("nobody@beta.example"))), ann));
        assertEquals("FA_MTA_RCPT_ERROR", toStranger.get("code").getAsString());

        String bob = sid("bob@beta.example", "secret1");
        // fid 1 is read here as bob's inbox; returnTotal adds the total field checked next.
        JsonObject inbox = json(post("api?func=mbox:listMessages", o("fid", 1, "start", 0, "limit", 20, "returnTotal", true), bob));
        // Exactly one message shows that only the first delivery reached bob; the refused one went
        // nowhere.
        assertEquals(1, inbox.get("total").getAsInt());
        JsonObject message = inbox.getAsJsonArray("var").get(0).getAsJsonObject();
        assertEquals("Hi Bob", message.get("subject").getAsString());
        assertTrue(message.get("from").getAsString().contains("ann@alpha.example"));
        // A newly delivered message must be unread and flagged as having an attachment.
        assertTrue(!message.getAsJsonObject("flags").get("read").getAsBoolean() && message.getAsJsonObject("flags").get("attached").getAsBoolean());

        JsonObject content = json(post("api?func=mbox:readMessage", o("id", message.get("id").getAsString(), "markRead", true), bob)).getAsJsonObject("var");
        assertEquals("<p>see file</p>", content.getAsJsonObject("html").get("content").getAsString());
        String part = content.getAsJsonArray("attachments").get(0).getAsJsonObject().get("id").getAsString();
        // Unlike post(), this request sends the session as a Coremail.sid cookie, which checks
        // that the cookie from login is accepted as well.
        HttpResponse<String> data = http.send(HttpRequest.newBuilder(URI.create(server.url() + "api?func=mbox:getMessageData&mid="
                + message.get("id").getAsString() + "&part=" + part + "&mode=download")).header("Cookie", "Coremail.sid=" + bob).build(),
                HttpResponse.BodyHandlers.ofString());
        // The downloaded part must be the same five bytes that were uploaded before delivery.
        assertEquals("hello", data.body());

        JsonObject sentBox = json(post("api?func=mbox:listMessages", o("fid", 3, "returnTotal", true), ann));
        assertEquals(1, sentBox.get("total").getAsInt());
    }

    @Test
    public void registrationNeedsTheSmsCodeTheServerIssued() throws Exception {
        // An unregistered address is reported as valid, meaning free to register.
        assertTrue(json(post("api/uc?func=uc:user.checkEmailForMobile", o("email", "new@alpha.example"), null))
                .getAsJsonObject("var").get("isValid").getAsBoolean());
        String code = smsCodeSentTo("13900000009");

        // The wrong code is chosen so that it can never equal the issued one: "111111" if the
        // server issued "000000", otherwise "000000".
        JsonObject badCode = register("new@alpha.example", "13900000009", code.equals("000000") ? "111111" : "000000");
        assertEquals("FA_SMS_CODE_ERROR", badCode.get("code").getAsString());
        JsonObject done = register("new@alpha.example", "13900000009", code);
        assertEquals("S_OK", done.get("code").getAsString());
        // register() always sets "pass1234", so the new account must accept that password; sid()
        // throws if the login fails.
        assertNotNull(sid("new@alpha.example", "pass1234"));

        // Even with the correct SMS code, a second registration of the same email is refused.
        assertEquals("FA_EMAIL_EXISTS", register("new@alpha.example", "13900000009", code).get("code").getAsString());
        assertTrue(!json(post("api/uc?func=uc:user.checkEmailForMobile", o("email", "new@alpha.example"), null))
                .getAsJsonObject("var").get("isValid").getAsBoolean());
    }

    // ---- helpers -------------------------------------------------------------------------

    private String smsCodeSentTo(String mobile) throws Exception {
        // The server's SMS message is read from standard output, so System.out is swapped for an
        // in-memory buffer while the request runs and restored in finally, even if the assertion
        // fails.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            assertEquals("S_OK", json(post("api/uc?func=uc:user.sendSMSCode", o("mobile", mobile, "type", "email_reg"), null)).get("code").getAsString());
        } finally {
            System.setOut(out);
        }
        // "." does not match line breaks, so the mobile and "code" must be on one printed line.
        // For example, a line "13900000009 ... code 123456" yields "123456".
        Matcher m = Pattern.compile(mobile + ".*code (\\d{6})").matcher(log.toString(StandardCharsets.UTF_8));
        // On failure, the message shows the whole captured output.
        assertTrue(log.toString(StandardCharsets.UTF_8), m.find());
        return m.group(1);
    }

    private JsonObject register(String email, String mobile, String code) throws Exception {
        // Every account made here gets the password "pass1234", sent encrypted with isEncrypt
        // true, the same way as at login.
        return json(post("api/uc?func=uc:user.registerV2", o("email", email, "password", encrypt("pass1234"), "isEncrypt", true,
                "mobile", mobile, "smsCode", code), null));
    }

    private String sid(String email, String password) throws Exception {
        // A refused login has no var object, so getAsJsonObject returns null and the chained call
        // throws; this never returns null.
        return json(post("api/x/api/user/loginV3", login(email, password), null)).getAsJsonObject("var").get("sid").getAsString();
    }

    private JsonObject login(String email, String password) throws Exception {
        // The request body of loginV3, shared by sid() and the direct login calls in the tests.
        return o("email", email, "password", encrypt(password), "isEncrypt", true);
    }

    /** RSA with the app's private key, Base64 without wrapping, as the app sends passwords. */
    private static String encrypt(String password) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // The key text is Base64 of a PKCS#8 private key; a new Cipher is built on each call.
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(APP_PRIVATE_KEY))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
    }

    private HttpResponse<String> post(String path, JsonObject body, String sid) throws Exception {
        // The sid is added as a query parameter, with "&" if the path already has a query and "?"
        // otherwise. For example, "api/uc?func=uc:user.logout" with sid abc becomes
        // "api/uc?func=uc:user.logout&sid=abc". A null sid adds nothing.
        String url = server.url() + path + (sid == null ? "" : (path.contains("?") ? "&" : "?") + "sid=" + sid);
        // Every call is a POST with a JSON content type, even when the body is just {}.
        return http.send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    private void upload(String path, String content) throws Exception {
        String b = "XyZbOuNdArY";
        // A one-part multipart body with field name "files". The fixed boundary string must not
        // appear in content, or the part would end early.
        String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"files\"; filename=\"a.txt\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n" + content + "\r\n--" + b + "--\r\n";
        HttpResponse<String> r = http.send(HttpRequest.newBuilder(URI.create(server.url() + path))
                .header("Content-Type", "multipart/form-data; boundary=" + b).POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString());
        // Fails the test unless the upload reply carries S_OK.
        assertEquals("S_OK", json(r).get("code").getAsString());
    }

    private static JsonObject json(HttpResponse<String> r) {
        // Throws if the body is not a JSON object.
        return JsonParser.parseString(r.body()).getAsJsonObject();
    }

    private static JsonObject o(Object... kv) {
        // Takes alternating keys and values, as every call here passes them, and delegates to
        // Json.o in this package.
        return Json.o(kv);
    }
}
