package com.tortatix.module.discovery;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortatix.mail.TestBackend;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Team fixtures for the discovery tests, made through the server's own team steps: an admin
 * founds a team, the others open its invite link and the admin approves them; members then send
 * one another task and approval mails.
 */
final class Team {
    private Team() {
    }

    /** Founds a team led by adminSid and lets the members (sid, uid) join it. */
    static void found(String name, String adminSid, Object... memberSidsAndUids) throws IOException {
        call("POST", "api/x/team", adminSid, o("name", name));
        String invite = call("POST", "api/x/team/invite/url", adminSid, new JsonObject()).get("var").getAsString();
        String teamId = call("GET", "api/x/user/teaminfo", adminSid, null).getAsJsonObject("var").get("teamId").getAsString();
        for (int i = 0; i < memberSidsAndUids.length; i += 2) {
            call("GET", "api/x/team/join/" + invite.substring(invite.lastIndexOf('/') + 1), (String) memberSidsAndUids[i], null);
            JsonObject approve = o("userId", memberSidsAndUids[i + 1]);
            approve.addProperty("teamId", teamId);
            approve.addProperty("status", 1);
            call("POST", "api/x/user/approve", adminSid, approve);
        }
    }

    /** Sends a task ("taskMail") or common approval ("approvalMail/commonApproval") to a member. */
    static void send(String sid, String kind, String to, String subject) throws IOException {
        JsonObject attrs = o("subject", subject);
        JsonArray toList = new JsonArray();
        toList.add(to);
        attrs.add("to", toList);
        attrs.addProperty("content", "<p>" + subject + "</p>");
        JsonObject body = o("subject", subject);
        JsonArray receivers = new JsonArray();
        receivers.add(to);
        body.add("receivers", receivers);
        body.addProperty("reason", subject);
        body.addProperty("type", "通用审批");
        JsonObject mail = new JsonObject();
        mail.add("attrs", attrs);
        mail.add("id", TestBackend.api(sid, "mbox:compose", mail).getAsJsonObject("var").get("id"));
        body.add("sendEmailBody", mail);
        call("POST", "api/x/" + kind + "/v3", sid, body);
    }

    static JsonObject o(String key, Object value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, String.valueOf(value));
        return o;
    }

    /** A request to the server as another account makes it; fails unless the answer is S_OK. */
    static JsonObject call(String method, String path, String sid, JsonObject body) throws IOException {
        String url = TestBackend.server.url() + path + (path.contains("?") ? "&" : "?") + "sid=" + sid;
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (!text.startsWith("{")) {
                return new JsonObject();
            }
            JsonObject answer = JsonParser.parseString(text).getAsJsonObject();
            if (!"S_OK".equals(answer.get("code").getAsString())) {
                throw new IOException(path + ": " + answer);
            }
            return answer;
        }
    }
}
