package com.tortatix.module.discovery;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tortatix.mail.TestBackend;
import com.tortatix.module.calendar.OfficeApi;
import com.tortatix.module.mail.MailSteps;

import java.io.IOException;

/** Team fixtures for the discovery tests: members of a team (MailSteps.team) send one another task and approval mails. */
final class Team {
    private Team() {
    }

    /** Sends a task ("taskMail") or common approval ("approvalMail/commonApproval") to a member. */
    static void send(String sid, String kind, String to, String subject) throws IOException {
        JsonObject attrs = MailSteps.o("subject", subject);
        JsonArray toList = new JsonArray();
        toList.add(to);
        attrs.add("to", toList);
        attrs.addProperty("content", "<p>" + subject + "</p>");
        JsonObject body = MailSteps.o("subject", subject);
        JsonArray receivers = new JsonArray();
        receivers.add(to);
        body.add("receivers", receivers);
        body.addProperty("reason", subject);
        body.addProperty("type", "通用审批");
        JsonObject mail = new JsonObject();
        mail.add("attrs", attrs);
        mail.add("id", TestBackend.api(sid, "mbox:compose", mail).getAsJsonObject("var").get("id"));
        body.add("sendEmailBody", mail);
        OfficeApi.x("POST", kind + "/v3", sid, body);
    }
}
