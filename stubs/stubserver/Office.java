package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.State.Msg;
import stubserver.State.Team;
import stubserver.State.User;
import stubserver.StubServer.Req;

import static stubserver.StubServer.error;
import static stubserver.StubServer.ok;

/**
 * Stand-in backend: the office side of the stub server. Calendars and events (sharing,
 * invitations, replies, repeats), team mails (day/week/month reports, tasks, approvals, leave)
 * with their business records, team-work lists, notes with sync, letters to the future, mail
 * share pages and resumes.
 */
final class Office {

    /** Team mail kinds: path name -> tag the mail carries. */
    private static final String[][] KINDS = {{"dayReport", ":trd"}, {"weeklyMail", ":tr"}, {"monthReport", ":trm"},
            {"taskMail", ":tt"}, {"commonApproval", ":ta"}, {"leaveApproval", ":tl"}};

    private Office() {
    }

    static void register(StubServer s) {
        State st = s.state;
        calendar(s, st);
        teamMail(s, st);
        // ---- team work (discovery)
        s.on("POST api/x/discover/status", r -> {
            int approvals = 0, tasks = 0;
            for (JsonObject b : st.business.values()) {
                JsonObject mine = receiver(b, r.user.uid);
                if (mine != null && Json.i(mine, "status", 0) == 0 && Json.i(b, "status", 0) == 0) {
                    if ("taskMail".equals(Json.s(b, "kind"))) {
                        tasks++;
                    } else if (Json.s(b, "kind").endsWith("Approval")) {
                        approvals++;
                    }
                }
            }
            long today = 0;
            for (JsonObject e : visibleEvents(st, r.user)) {
                today += sameDay(Json.l(e, "dtstart", 0), System.currentTimeMillis()) ? 1 : 0;
            }
            return ok(Json.o("teamCooperationTips", tasks + approvals > 0 ? (tasks + approvals) + "项待处理" : "",
                    "calendarTips", today > 0 ? "今天有" + today + "个日程" : "", "approvalCount", approvals, "taskCount", tasks));
        });
        s.on("POST api/x/mailCooperation", r -> {
            List<Msg> found = teamWork(st, r.user, Json.i(r.json, "type", 2), Json.i(r.json, "status", 0), null);
            return ok(pageWork(r, found, st.team(r.user) != null));
        });
        s.on("POST api/x/mailCooperation/search", r -> {
            List<Msg> found = teamWork(st, r.user, Json.i(r.json, "type", 2), 0, Json.s(r.json, "content", ""));
            return ok(pageWork(r, found, st.team(r.user) != null));
        });
        s.on("POST api/x/mailCooperation/readAll", r -> {
            for (Msg m : teamWork(st, r.user, Json.i(r.json, "type", 2), Json.i(r.json, "status", 0), null)) {
                m.flags.addProperty("read", true);
            }
            return ok(true);
        });

        // ---- notes
        s.on("POST api/x/note/batchInfo", r -> {
            long since = Json.l(r.json, "beginTime", 0);
            List<JsonObject> changed = new ArrayList<>();
            long last = since;
            for (JsonObject n : r.user.notes.values()) {
                if (Json.l(n, "updateTime", 0) > since) {
                    changed.add(n);
                }
                last = Math.max(last, Json.l(n, "updateTime", 0));
            }
            return ok(Json.o("lastOperateTime", last, "noteDetailVos", changed));
        });
        s.on("POST api/x/note", r -> {
            long id = st.next();
            long now = stamp(r.user);
            JsonObject n = Json.o("id", id, "subject", Json.s(r.json, "subject", ""), "summary", Json.s(r.json, "summary", ""),
                    "firstThumbnailUrl", Json.s(r.json, "firstThumbnailUrl", ""), "content", Json.s(r.json, "content", ""),
                    "skin", Json.s(r.json, "skin", ""), "top", 0, "delete", 0, "changed", 0, "updateTime", now, "email", r.user.email);
            r.user.notes.put(id, n);
            return ok(Json.o("id", id, "updateTime", now));
        });
        s.on("PUT api/x/note", r -> {
            JsonObject n = note(r.user, r.l("id", -1));
            if (Json.l(n, "updateTime", 0) != r.l("updateTime", -1) && !r.b("forceUpdate")) {
                throw error("EX_NOTE_UPDATE_TIME_CONFLICT", "更新有冲突");
            }
            for (String key : new String[]{"subject", "summary", "firstThumbnailUrl", "content", "top", "skin"}) {
                if (r.json.has(key)) {
                    n.add(key, r.json.get(key));
                }
            }
            long now = stamp(r.user);
            n.addProperty("updateTime", now);
            return ok(Json.o("id", Json.l(n, "id", 0), "updateTime", now));
        });
        s.on("POST api/x/note/setTop", r -> {
            JsonObject n = note(r.user, r.l("id", -1));
            n.addProperty("top", r.l("top", 0));
            long now = stamp(r.user);
            n.addProperty("updateTime", now);
            return ok(Json.o("id", Json.l(n, "id", 0), "updateTime", now));
        });
        s.on("DELETE api/x/note", r -> {
            JsonObject n = note(r.user, r.l("id", -1));
            n.addProperty("delete", 1);
            n.addProperty("updateTime", stamp(r.user));
            return ok(null);
        });
        s.on("GET api/x/note", r -> ok(note(r.user, r.l("id", -1))));

        // ---- letters to the future
        s.on("GET api/x/mailFuture/tips", r -> {
            long waiting = st.futures.stream().filter(f -> !Json.b(f, "delivered")).count();
            return ok("已有" + st.futures.size() + "封信寄往未来，" + waiting + "封正在路上");
        });
        s.on("GET api/x/mailFuture/list", r -> {
            Office.deliverFutures(st);
            List<JsonObject> pub = new ArrayList<>();
            for (int i = st.futures.size() - 1; i >= 0; i--) {
                JsonObject f = st.futures.get(i);
                if (Json.b(f, "isPublish") && Json.i(f, "reports", 0) < 3) {
                    pub.add(f);
                }
            }
            int from = (int) r.l("lastIndex", 0);
            JsonArray data = new JsonArray();
            for (JsonObject f : pub.subList(Math.min(from, pub.size()), Math.min(pub.size(), from + 10))) {
                data.add(Json.o("id", Json.i(f, "id", 0), "subject", Json.s(f, "subject"), "content", Json.s(f, "content"),
                        "senderEmail", Accounts.hide(Json.s(f, "senderEmail")), "expireTime", Json.l(f, "sendTime", 0),
                        "postageUrl", Json.s(f, "postageUrl", ""), "shareUrl", Accounts.base(r) + "api/x/mailFuture/view/" + Json.s(f, "id"),
                        "mailCount", String.valueOf(st.futures.size()), "deliverInfo", Json.b(f, "delivered") ? "已送达" : "寄送中"));
            }
            return ok(Json.o("lastIndex", Math.min(pub.size(), from + 10), "statistics", st.futures.size(), "data", data));
        });
        s.on("POST api/x/mailFuture", r -> {
            long when = r.l("sendTime", 0);
            if (when <= System.currentTimeMillis()) {
                throw error("FA_INVALID_SEND_TIME", "寄出时间必须是未来的日期");
            }
            if (r.s("content") == null || r.s("content").trim().isEmpty()) {
                throw error("FA_INVALID_PARAMETER", "信件内容不能为空");
            }
            long id = st.next();
            JsonObject f = Json.o("id", id, "uid", r.user.uid, "senderEmail", r.user.email, "subject", Json.s(r.json, "subject", ""),
                    "content", Json.s(r.json, "content"), "postageUrl", Json.s(r.json, "postageUrl", ""), "sendTime", when,
                    "isPublish", r.b("isPublish"), "delivered", false, "reports", 0);
            st.futures.add(f);
            return ok(String.valueOf(id));
        });
        s.on("POST api/x/mailFuture/feedback", r -> {
            long id = r.l("id", -1);
            for (JsonObject f : st.futures) {
                if (Json.l(f, "id", 0) == id) {
                    f.addProperty("reports", Json.i(f, "reports", 0) + 1);
                    return ok("感谢您的反馈");
                }
            }
            throw error("FA_NOT_FOUND", "信件不存在");
        });
        s.pub("GET api/x/mailFuture/view/{id}", r -> {
            for (JsonObject f : st.futures) {
                if (Json.s(f, "id").equals(r.params.get("id")) && Json.b(f, "isPublish")) {
                    return html("<h3>" + esc(Json.s(f, "subject")) + "</h3><div>" + esc(Json.s(f, "content")) + "</div>");
                }
            }
            throw error("FA_NOT_FOUND", "信件不存在");
        });
        s.on("GET api/x/mailFuture/stamp/listV2", r -> {
            JsonArray list = new JsonArray();
            for (int i = 0; i < STAMPS.length; i++) {
                list.add(Json.o("id", i + 1, "title", STAMPS[i], "desc", STAMPS[i] + "邮票", "imgUrl", stampUrl(r, i)));
            }
            return ok(Json.o("stampList", list));
        });
        s.on("GET api/x/mailFuture/stamp/list", r -> {
            List<String> urls = new ArrayList<>();
            for (int i = 0; i < STAMPS.length; i++) {
                urls.add(stampUrl(r, i));
            }
            return ok(urls);
        });
        // the stamp pictures: one plain colour each
        s.pub("GET api/x/mailFuture/stamp/{file}", r -> {
            int i = r.params.get("file").matches("\\d+\\.png") ? Integer.parseInt(r.params.get("file").replace(".png", "")) - 1 : -1;
            if (i < 0 || i >= STAMPS.length) {
                throw error("FA_NOT_FOUND", "邮票不存在");
            }
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(60, 80, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 60; x++) {
                for (int y = 0; y < 80; y++) {
                    img.setRGB(x, y, new int[]{0x7CC576, 0xF5A623, 0xD0021B, 0x4A90E2, 0x2C2C54}[i]);
                }
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            return new StubServer.Raw(out.toByteArray(), "image/png", null);
        });

        // ---- mail share pages
        s.on("POST api/x/mailShare/share", r -> {
            Msg m = Mail.msg(r.user, r.need("mid"));
            String id = State.token(8);
            boolean pub = r.b("isPub");
            st.mailShares.put(id, Json.o("uid", r.user.uid, "mid", m.id, "pub", pub, "pass", pub ? "" : r.s("pass") == null ? State.code6().substring(0, 4) : r.s("pass")));
            return ok(Json.o("id", id, "shareUrl", Accounts.base(r) + "api/x/mailShare/view/" + id, "pub", pub));
        });
        s.pub("GET api/x/mailShare/view/{id}", r -> {
            JsonObject share = st.mailShares.get(r.params.get("id"));
            if (share == null) {
                throw error("FA_NOT_FOUND", "分享不存在");
            }
            if (!Json.b(share, "pub") && !Json.s(share, "pass").equals(r.q("pass"))) {
                throw error("FA_WRONG_PASSWORD", "访问密码错误");
            }
            Msg m = st.users.get(Json.i(share, "uid", 0)).msgs.get(Json.s(share, "mid"));
            if (m == null) {
                throw error("FA_NOT_FOUND", "邮件已被删除");
            }
            return html("<h3>" + esc(m.subject) + "</h3><p>" + esc(m.from) + "</p>" + m.html);
        });

        // ---- resumes (the web resume editor saves them; the app lists, renames, exports, deletes)
        s.on("POST api/x/resume/save", r -> {
            String id = r.s("id") != null ? r.s("id") : st.nextId();
            JsonObject resume = Json.copy(r.json);
            long now = System.currentTimeMillis();
            JsonObject old = r.user.resumes.get(id);
            resume.addProperty("id", id);
            resume.addProperty("uid", String.valueOf(r.user.uid));
            resume.addProperty("name", Json.s(r.json, "name", "我的简历"));
            resume.addProperty("createTime", old == null ? now : Json.l(old, "createTime", now));
            resume.addProperty("updateTime", now);
            r.user.resumes.put(id, resume);
            return ok(id);
        });
        s.on("GET api/x/resume/list", r -> ok(r.user.resumes.values()));
        s.on("POST api/x/resume", r -> {
            JsonObject resume = resume(r.user, r.need("resumeId"));
            String name = r.need("name").trim();
            if (name.isEmpty() || name.length() > 30) {
                throw error("FA_INVALID_PARAMETER", "简历名称需为1-30个字");
            }
            resume.addProperty("name", name);
            resume.addProperty("updateTime", System.currentTimeMillis());
            return ok(null);
        });
        s.on("DELETE api/x/resume/{id}", r -> {
            resume(r.user, r.params.get("id"));
            r.user.resumes.remove(r.params.get("id"));
            return ok(null);
        });
        s.on("POST api/x/resume/file/getPdf", r -> {
            JsonObject resume = resume(r.user, r.need("resumeId"));
            List<String> lines = new ArrayList<>();
            lines.add(Json.s(resume, "name", ""));
            JsonObject base = Json.obj(resume, "baseInfo");
            for (Map.Entry<String, JsonElement> e : base.entrySet()) {
                lines.add(e.getKey() + ": " + (e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
            }
            for (String key : new String[]{"summary", "skill", "honor"}) {
                if (Json.s(resume, key) != null) {
                    lines.add(key + ": " + Json.s(resume, key));
                }
            }
            String name = (r.s("name") == null ? Json.s(resume, "name", "resume") : r.s("name")) + ".pdf";
            return new StubServer.Raw(pdf(lines), "application/pdf", name);
        });
    }

    // ---- calendar ------------------------------------------------------------------------

    private static void calendar(StubServer s, State st) {
        s.on("POST api/x/calendars/retrieveAllInit", r -> {
            ensureDefault(st, r.user);
            JsonArray out = new JsonArray();
            for (JsonObject c : st.calendars.values()) {
                JsonObject role = calendarRole(c, r.user);
                if (role != null) {
                    JsonObject v = Json.copy(c);
                    v.remove("commonUse");
                    boolean owner = Json.i(c, "ownerUid", 0) == r.user.uid;
                    if (!owner && Json.i(c, "type", 0) != 2) {
                        v.addProperty("type", 3); // shared with the user
                    }
                    v.addProperty("canEdit", owner || Json.i(role, "role", 0) >= 2);
                    v.addProperty("canDelete", owner && Json.i(c, "calendarType", 0) != 1);
                    v.addProperty("commonUse", Json.i(Json.obj(c, "commonUse"), String.valueOf(r.user.uid), 1));
                    out.add(v);
                }
            }
            return ok(out);
        });
        s.on("POST api/x/calendars", r -> {
            ensureDefault(st, r.user);
            long id = st.next();
            JsonObject c = Json.o("id", id, "teamId", 0, "ownerUid", r.user.uid, "calendarType", 0, "commonUse", new JsonObject());
            updateCalendar(st, r, c);
            st.calendars.put(id, c);
            return ok(null);
        });
        s.on("PUT api/x/calendars", r -> {
            JsonObject c = calendarFor(st, r.user, r.l("id", -1), true);
            updateCalendar(st, r, c);
            return ok(null);
        });
        s.on("DELETE api/x/calendars/{id}", r -> {
            long id = Long.parseLong(r.params.get("id"));
            JsonObject c = calendarFor(st, r.user, id, true);
            if (Json.i(c, "ownerUid", 0) != r.user.uid || Json.i(c, "calendarType", 0) == 1) {
                throw error("FA_FORBIDDEN", "默认日历不能删除");
            }
            long to = "true".equals(r.q("transfer")) ? Long.parseLong(r.q("id")) : -1;
            // kept events of a calendar handed to itself go to the owner's default calendar
            to = to == id ? ensureDefault(st, r.user) : to;
            if (to > 0) {
                calendarFor(st, r.user, to, true);
            }
            for (JsonObject e : new ArrayList<>(st.events.values())) {
                if (Json.l(e, "calendarId", 0) == id) {
                    if (to > 0) {
                        e.addProperty("calendarId", to);
                    } else {
                        st.events.remove(Json.l(e, "id", 0));
                    }
                }
            }
            st.calendars.remove(id);
            return ok(null);
        });
        s.on("POST api/x/calendars/commonUse", r -> {
            for (JsonElement e : Json.arr(r.json, "commonList")) {
                JsonObject pair = e.getAsJsonObject();
                JsonObject c = calendarFor(st, r.user, Json.l(pair, "left", -1), false);
                Json.obj(c, "commonUse").addProperty(String.valueOf(r.user.uid), Json.i(pair, "right", 1));
                c.add("commonUse", Json.obj(c, "commonUse"));
            }
            return ok(null);
        });
        s.on("POST api/x/mailEvent/range", r -> {
            long from = Json.l(r.json, "dtstart", Long.MIN_VALUE), to = Json.l(r.json, "dtend", Long.MAX_VALUE);
            List<String> ids = Json.strings(r.json, "calendarIds");
            JsonObject out = new JsonObject();
            long mine = ensureDefault(st, r.user);
            for (JsonObject e : visibleEvents(st, r.user)) {
                long cal = calendarRole(st.calendars.get(Json.l(e, "calendarId", 0)), r.user) != null ? Json.l(e, "calendarId", 0) : mine;
                if (!ids.isEmpty() && !ids.contains(String.valueOf(cal))) {
                    continue;
                }
                long[] starts = occurrences(e, from, to);
                if (starts.length == 0) {
                    continue;
                }
                JsonObject info = Json.o("id", Json.l(e, "id", 0), "calendarId", cal, "summary", Json.s(e, "summary", ""),
                        "description", Json.s(e, "description", ""), "location", Json.s(e, "location", ""),
                        "dtstart", Json.l(e, "dtstart", 0), "dtend", Json.l(e, "dtend", 0), "allDay", Json.i(e, "allDay", 0),
                        "visibility", Json.i(e, "visibility", 1), "rrule", Json.s(e, "rrule", ""),
                        "recurStartTimes", Json.s(e, "rrule", "").isEmpty() ? new long[0] : starts, "transp", Json.s(e, "transp", "OPAQUE"),
                        "color", Json.s(st.calendars.get(cal), "skin", ""), "replyStatus", replyStatus(e, r.user),
                        "email", Json.s(e, "organizerEmail"), "busy", !"TRANSPARENT".equals(Json.s(e, "transp")),
                        "updateTime", Json.l(e, "updateTime", 0));
                JsonArray list = out.has(String.valueOf(cal)) ? out.getAsJsonArray(String.valueOf(cal)) : new JsonArray();
                list.add(info);
                out.add(String.valueOf(cal), list);
            }
            return ok(out);
        });
        s.on("POST api/x/mailEvent", r -> {
            JsonObject e = new JsonObject();
            long id = st.next();
            e.addProperty("id", id);
            e.addProperty("organizerUid", r.user.uid);
            e.addProperty("organizerEmail", r.user.email);
            e.addProperty("icalUid", State.token(12) + "@stubserver");
            e.addProperty("sequence", 0);
            e.addProperty("createTime", Json.date(System.currentTimeMillis()));
            saveEvent(st, r, e);
            st.events.put(id, e);
            return ok(id);
        });
        s.on("PUT api/x/mailEvent/{id}", r -> {
            JsonObject e = event(st, r.user, Long.parseLong(r.params.get("id")));
            if (!canModify(st, e, r.user)) {
                throw error("FA_FORBIDDEN", "没有修改该日程的权限");
            }
            e.addProperty("sequence", Json.i(e, "sequence", 0) + 1);
            saveEvent(st, r, e);
            return ok(Json.l(e, "id", 0));
        });
        s.on("GET api/x/mailEvent/{id}", r -> ok(eventView(st, event(st, r.user, Long.parseLong(r.params.get("id"))), r.user)));
        s.on("GET api/x/mailEvent/operate", r -> {
            JsonObject e = event(st, r.user, r.l("eventId", -1));
            int action = (int) r.l("action", 0);
            String[] stat = {"", "ACCEPTED", "DECLINED", "TENTATIVE"};
            if (action < 1 || action > 3) {
                throw error("FA_INVALID_PARAMETER", "action");
            }
            JsonObject me = attendee(e, r.user);
            if (me == null) {
                throw error("FA_FORBIDDEN", "您不是该日程的参与者");
            }
            me.addProperty("partStat", stat[action]);
            me.addProperty("replyStatus", action);
            User organizer = st.users.get(Json.i(e, "organizerUid", 0));
            if (organizer != null && organizer != r.user && Json.b(e, "isSendEmail")) {
                String[] verb = {"", "接受", "拒绝", "暂定"};
                JsonObject attrs = Json.o("to", Collections.singletonList(organizer.email),
                        "subject", verb[action] + ": " + Json.s(e, "summary", ""),
                        "content", "<p>" + Addr.format(r.user.fullName, r.user.email) + " " + verb[action] + "了日程“" + esc(Json.s(e, "summary", "")) + "”。</p>");
                Mail.deliver(st, r.user, attrs, null, null);
            }
            return ok(eventView(st, e, r.user));
        });
        s.on("DELETE api/x/mailEvent", r -> {
            JsonObject e = event(st, r.user, r.l("id", -1));
            if (!canModify(st, e, r.user)) {
                JsonObject me = attendee(e, r.user);
                if (me == null) {
                    throw error("FA_FORBIDDEN", "没有删除该日程的权限");
                }
                e.getAsJsonArray("attendees").remove(me);
                return ok(null);
            }
            int mode = (int) r.l("mode", 0);
            long at = r.l("operateStartTime", 0);
            String rrule = Json.s(e, "rrule", "");
            if (mode == 1 && !rrule.isEmpty() && at > 0) {
                JsonArray ex = Json.arr(e, "exdates");
                ex.add(at);
                e.add("exdates", ex);
            } else if (mode == 2 && !rrule.isEmpty() && at > Json.l(e, "dtstart", 0)) {
                // UNTIL is written here as epoch milliseconds, which occurrences reads back
                // through its digits-only branch, whereas iCalendar defines UNTIL as a DATE or
                // DATE-TIME value.
                e.addProperty("rrule", rrule.replaceAll(";?(UNTIL|COUNT)=[^;]*", "") + ";UNTIL=" + (at - 1));
            } else {
                st.events.remove(Json.l(e, "id", 0));
                if (r.b("isSendEmail")) {
                    invite(st, r.user, e, "CANCEL");
                }
            }
            e.addProperty("updateTime", System.currentTimeMillis());
            return ok(null);
        });
        s.on("POST api/x/mailEvent/analyse", r -> {
            JsonObject cal = Json.obj(r.json, "calendar");
            String uid = Json.s(Json.obj(cal, "meetingRequest"), "UID");
            Msg m = r.s("id") != null ? r.user.msgs.get(r.s("id")) : null;
            if (uid == null && m != null && m.calendar != null) {
                uid = Json.s(Json.obj(m.calendar, "meetingRequest"), "UID");
            }
            for (JsonObject e : st.events.values()) {
                if (Json.s(e, "icalUid", "").equals(uid)) {
                    return ok(eventView(st, e, r.user));
                }
            }
            throw error("FA_EVENT_NOT_FOUND", "日程已被取消");
        });
    }

    /** The user's own default calendar (made on first use); returns its id. */
    private static long ensureDefault(State st, User u) {
        for (JsonObject c : st.calendars.values()) {
            if (Json.i(c, "ownerUid", 0) == u.uid && Json.i(c, "calendarType", 0) == 1) {
                return Json.l(c, "id", 0);
            }
        }
        long id = st.next();
        st.calendars.put(id, Json.o("id", id, "teamId", 0, "ownerUid", u.uid, "title", "我的日历", "type", 1, "calendarType", 1,
                "skin", "blue", "commonUse", new JsonObject(), "memberList",
                Json.a(Collections.singletonList(Json.o("id", st.next(), "uid", u.uid, "role", 3, "name", u.fullName, "email", u.email, "replyStatus", 1)))));
        return id;
    }

    /** The user's membership of a calendar, or null when it can't see it. */
    private static JsonObject calendarRole(JsonObject c, User u) {
        if (c == null) {
            return null;
        }
        for (JsonElement m : Json.arr(c, "memberList")) {
            JsonObject o = m.getAsJsonObject();
            if (Json.i(o, "uid", 0) == u.uid || u.email.equalsIgnoreCase(Json.s(o, "email", ""))) {
                return o;
            }
        }
        return Json.i(c, "ownerUid", 0) == u.uid ? Json.o("role", 3) : null;
    }

    private static JsonObject calendarFor(State st, User u, long id, boolean edit) {
        JsonObject c = st.calendars.get(id);
        JsonObject role = calendarRole(c, u);
        if (role == null) {
            throw error("FA_CALENDAR_NOT_FOUND", "日历不存在");
        }
        if (edit && Json.i(c, "ownerUid", 0) != u.uid && Json.i(role, "role", 0) < 2) {
            throw error("FA_FORBIDDEN", "没有修改该日历的权限");
        }
        return c;
    }

    private static void updateCalendar(State st, Req r, JsonObject c) {
        String title = r.need("title").trim();
        c.addProperty("title", title);
        c.addProperty("type", r.l("type", 0));
        c.addProperty("skin", r.s("skin") == null ? Json.s(c, "skin", "blue") : r.s("skin"));
        JsonArray members = new JsonArray();
        User owner = st.users.get(Json.i(c, "ownerUid", 0));
        members.add(Json.o("id", st.next(), "uid", owner.uid, "role", 3, "name", owner.fullName, "email", owner.email, "replyStatus", 1));
        for (JsonElement e : Json.arr(r.json, "memberList")) {
            JsonObject m = e.getAsJsonObject();
            User u = st.user(Json.s(m, "email", ""));
            if (u == owner) {
                continue;
            }
            members.add(Json.o("id", st.next(), "uid", u == null ? 0 : u.uid, "role", Json.i(m, "role", 1), "name",
                    u == null ? Json.s(m, "name", "") : u.fullName, "email", Json.s(m, "email", ""), "replyStatus", 1));
        }
        c.add("memberList", members);
    }

    private static List<JsonObject> visibleEvents(State st, User u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : st.events.values()) {
            if (calendarRole(st.calendars.get(Json.l(e, "calendarId", 0)), u) != null || attendee(e, u) != null) {
                out.add(e);
            }
        }
        return out;
    }

    private static JsonObject event(State st, User u, long id) {
        JsonObject e = st.events.get(id);
        if (e == null || (calendarRole(st.calendars.get(Json.l(e, "calendarId", 0)), u) == null && attendee(e, u) == null)) {
            throw error("FA_EVENT_NOT_FOUND", "日程不存在");
        }
        return e;
    }

    private static JsonObject attendee(JsonObject e, User u) {
        for (JsonElement a : Json.arr(e, "attendees")) {
            if (u.email.equalsIgnoreCase(Json.s(a.getAsJsonObject(), "email", ""))) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    private static int replyStatus(JsonObject e, User u) {
        JsonObject a = attendee(e, u);
        return a == null || Json.i(e, "organizerUid", 0) == u.uid ? 1 : Json.i(a, "replyStatus", 0);
    }

    private static boolean canModify(State st, JsonObject e, User u) {
        if (Json.i(e, "organizerUid", 0) == u.uid) {
            return true;
        }
        JsonObject c = st.calendars.get(Json.l(e, "calendarId", 0));
        JsonObject role = calendarRole(c, u);
        return role != null && (Json.i(c, "ownerUid", 0) == u.uid || Json.i(role, "role", 0) >= 2);
    }

    private static void saveEvent(State st, Req r, JsonObject e) {
        if (r.l("dtend", 0) < r.l("dtstart", 0)) {
            throw error("FA_INVALID_PARAMETER", "结束时间不能早于开始时间");
        }
        long cal = r.json.has("calendarId") ? r.l("calendarId", 0) : ensureDefault(st, r.user);
        calendarFor(st, r.user, cal == 0 ? ensureDefault(st, r.user) : cal, true);
        for (String key : new String[]{"summary", "description", "location", "dtstart", "dtend", "allDay", "visibility", "transp",
                "share", "alarms", "rrule", "attachInfo", "timezone", "isSendEmail", "feiShuMeetingUrl", "type"}) {
            if (r.json.has(key)) {
                e.add(key, r.json.get(key));
            }
        }
        e.addProperty("calendarId", cal == 0 ? ensureDefault(st, r.user) : cal);
        JsonArray old = Json.arr(e, "attendees");
        JsonArray attendees = new JsonArray();
        for (JsonElement a : r.json.has("attendees") ? Json.arr(r.json, "attendees") : old) {
            JsonObject in = a.getAsJsonObject();
            User u = st.user(Json.s(in, "email", ""));
            JsonObject prev = null;
            for (JsonElement o : old) {
                if (Json.s(o.getAsJsonObject(), "email", "").equalsIgnoreCase(Json.s(in, "email", ""))) {
                    prev = o.getAsJsonObject();
                }
            }
            boolean organizer = u == r.user;
            attendees.add(Json.o("uid", u == null ? "" : String.valueOf(u.uid), "cn", u == null ? Json.s(in, "cn", "") : u.fullName,
                    "email", Json.s(in, "email", ""), "role", organizer ? "1" : "0",
                    "partStat", organizer ? "ACCEPTED" : prev == null ? "NEEDS-ACTION" : Json.s(prev, "partStat", "NEEDS-ACTION"),
                    "replyStatus", organizer ? 1 : prev == null ? 0 : Json.i(prev, "replyStatus", 0)));
        }
        e.add("attendees", attendees);
        e.addProperty("status", "CONFIRMED");
        e.addProperty("method", "REQUEST");
        e.addProperty("updateTime", System.currentTimeMillis());
        if (Json.b(e, "isSendEmail")) {
            invite(st, r.user, e, "REQUEST");
        }
    }

    /** Mails the event to its other attendees (an invitation, or its cancellation). */
    private static void invite(State st, User from, JsonObject e, String method) {
        List<String> to = new ArrayList<>();
        JsonArray people = new JsonArray();
        for (JsonElement a : Json.arr(e, "attendees")) {
            String email = Json.s(a.getAsJsonObject(), "email", "");
            people.add(Json.o("email", email, "status", Json.i(a.getAsJsonObject(), "replyStatus", 0), "type", 1));
            if (!email.equalsIgnoreCase(from.email) && Addr.valid(email)) {
                to.add(email);
            }
        }
        if (to.isEmpty()) {
            return;
        }
        long start = Json.l(e, "dtstart", 0);
        JsonObject calendar = Json.o("meetingRequestMethod", method, "isAttendee", true, "meetingRequestPartId", 1,
                "meetingRequest", Json.o("start", Json.date(start), "duration", (Json.l(e, "dtend", start) - start) / 1000,
                        "UID", Json.s(e, "icalUid"), "organizer", Addr.format(from.fullName, from.email), "attendees", people,
                        "name", Json.s(e, "summary", ""), "location", Json.s(e, "location", ""), "allDayEvent", Json.i(e, "allDay", 0) == 1,
                        "body", Json.s(e, "description", ""), "bodyType", 1, "reminderAS", 0, "sensitivity", 0, "URL", ""));
        String title = ("CANCEL".equals(method) ? "日程取消: " : "日程邀请: ") + Json.s(e, "summary", "");
        JsonObject attrs = Json.o("to", to, "subject", title, "content", "<p>" + esc(title) + "</p><p>时间: " + Json.date(start)
                + "</p><p>地点: " + esc(Json.s(e, "location", "")) + "</p>");
        Msg sent = Mail.deliver(st, from, attrs, null, null);
        sent.calendar = calendar;
        for (String ref : sent.copies) {
            User u = st.users.get(Integer.parseInt(ref.substring(0, ref.indexOf(':'))));
            Msg copy = u.msgs.get(ref.substring(ref.indexOf(':') + 1));
            if (copy != null) {
                copy.calendar = calendar;
            }
        }
    }

    private static JsonObject eventView(State st, JsonObject e, User u) {
        JsonObject v = Json.copy(e);
        boolean organizer = Json.i(e, "organizerUid", 0) == u.uid;
        JsonObject me = attendee(e, u);
        v.addProperty("isOrganizer", organizer);
        v.addProperty("isAttendee", me != null);
        v.addProperty("replyStatus", replyStatus(e, u));
        v.addProperty("showButton", me != null && !organizer);
        v.addProperty("modify", canModify(st, e, u));
        v.addProperty("role", organizer ? 1 : 0);
        v.addProperty("organizerUid", Json.i(e, "organizerUid", 0));
        v.addProperty("rruleText", Json.s(e, "rrule", ""));
        // 1: may edit the event
        v.add("authList", canModify(st, e, u) ? Json.a(Collections.singletonList(1)) : new JsonArray());
        v.addProperty("cancelShare", Json.b(e, "isSendEmail"));
        v.remove("exdates");
        return v;
    }

    /** Start times of the event in [from, to): one for a plain event, the repeats of an RRULE. */
    static long[] occurrences(JsonObject e, long from, long to) {
        long start = Json.l(e, "dtstart", 0), length = Json.l(e, "dtend", start) - start;
        String rrule = Json.s(e, "rrule", "");
        if (rrule.isEmpty()) {
            return start + length >= from && start < to ? new long[]{start} : new long[0];
        }
        String freq = "DAILY";
        int interval = 1, count = Integer.MAX_VALUE;
        long until = Long.MAX_VALUE;
        // Only FREQ, INTERVAL, COUNT and UNTIL are read, and BYDAY, BYMONTHDAY and the other BY
        // rules are ignored. So "FREQ=WEEKLY;BYDAY=MO,WE" gives one start a week on the weekday of
        // dtstart, where iCalendar gives one on each listed day.
        for (String part : rrule.replaceFirst("^RRULE:", "").split(";")) {
            String[] kv = part.split("=", 2);
            if (kv.length < 2) {
                continue;
            }
            switch (kv[0]) {
                case "FREQ":
                    freq = kv[1];
                    break;
                case "INTERVAL":
                    interval = Math.max(1, Integer.parseInt(kv[1]));
                    break;
                case "COUNT":
                    count = Integer.parseInt(kv[1]);
                    break;
                case "UNTIL":
                    // A date-time UNTIL loses its time part here and is taken as 23:59:59 of its
                    // day, where iCalendar ends the repeats at the exact instant given.
                    until = kv[1].matches("\\d{9,}") ? Long.parseLong(kv[1]) : Json.parseDate(
                            kv[1].replaceAll("(\\d{4})(\\d{2})(\\d{2})T?(\\d{2})?(\\d{2})?(\\d{2})?Z?", "$1-$2-$3 23:59:59"), Long.MAX_VALUE);
                    break;
                default:
            }
        }
        int field = freq.equals("WEEKLY") ? Calendar.WEEK_OF_YEAR : freq.equals("MONTHLY") ? Calendar.MONTH
                : freq.equals("YEARLY") ? Calendar.YEAR : Calendar.DAY_OF_YEAR;
        List<String> exdates = Json.strings(e, "exdates");
        List<Long> out = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        for (int n = 0; n < count && c.getTimeInMillis() <= until && c.getTimeInMillis() < to && out.size() < 1000; n++) {
            long t = c.getTimeInMillis();
            if (t + length >= from && !exdates.contains(String.valueOf(t))) {
                out.add(t);
            }
            c.add(field, interval);
        }
        long[] result = new long[out.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = out.get(i);
        }
        return result;
    }

    private static boolean sameDay(long a, long b) {
        return Json.date(a).substring(0, 10).equals(Json.date(b).substring(0, 10));
    }

    // ---- team mail -----------------------------------------------------------------------

    private static String tagOf(String kind) {
        for (String[] k : KINDS) {
            if (k[0].equals(kind)) {
                return k[1];
            }
        }
        throw error("FA_NOT_FOUND", "unknown team mail type " + kind);
    }

    private static void teamMail(StubServer s, State st) {
        // sending: the record, then the mail (tagged, ctrls.wmi = the record id)
        for (String kind : new String[]{"dayReport", "weeklyMail", "monthReport", "taskMail"}) {
            s.on("POST api/x/" + kind + "/v3", r -> send(st, r, kind, true));
            s.on("POST api/x/" + kind + "/draft/v3", r -> send(st, r, kind, false));
        }
        s.on("POST api/x/approvalMail/commonApproval/v3", r -> send(st, r, "commonApproval", true));
        s.on("POST api/x/approvalMail/commonApproval/draft/v3", r -> send(st, r, "commonApproval", false));
        // older form: only the record; the app then sends the mail itself with ctrls.wmi
        s.on("POST api/x/approvalMail/leaveApproval", r -> ok(record(st, r, "leaveApproval")));
        s.on("POST api/x/approvalMail/commonApproval", r -> ok(record(st, r, "commonApproval")));
        s.on("POST api/x/weeklyMail", r -> ok(record(st, r, "weeklyMail")));
        s.on("POST api/x/taskMail", r -> ok(record(st, r, "taskMail")));

        s.on("GET api/x/teamMailTemplate/v2", r -> {
            String type = r.s("type") == null ? "2" : r.s("type");
            String title = "1".equals(type) ? "工作日报" : "3".equals(type) ? "工作月报" : "工作周报";
            String period = "1".equals(type) ? "今日" : "3".equals(type) ? "本月" : "本周";
            String next = "1".equals(type) ? "明日" : "3".equals(type) ? "下月" : "下周";
            return ok(fields(title, "日期", "", period + "工作", "", next + "计划", "", "其他说明", ""));
        });
        for (String kind : new String[]{"dayReport", "weeklyMail", "monthReport"}) {
            s.on("GET api/x/" + kind + "/last", r -> {
                JsonObject last = null;
                for (JsonObject b : st.business.values()) {
                    if (kind.equals(Json.s(b, "kind")) && Json.i(b, "senderUid", 0) == r.user.uid && Json.b(b, "sent")
                            && (r.s("teamId") == null || Json.s(b, "teamId", "").equals(r.s("teamId")))) {
                        last = b;
                    }
                }
                return ok(last == null ? null : Json.arr(last, "content"));
            });
            s.on("GET api/x/" + kind + "/draft", r -> ok(Json.arr(business(st, r.user, r.need("businessId")), "content")));
            s.on("GET api/x/" + kind + "/draft/v3", r -> ok(Json.arr(business(st, r.user, r.need("businessId")), "content")));
        }
        s.on("GET api/x/weeklyMail/team/{id}/last", r -> {
            for (int i = st.business.size() - 1; i >= 0; i--) {
                JsonObject b = new ArrayList<>(st.business.values()).get(i);
                if ("weeklyMail".equals(Json.s(b, "kind")) && Json.i(b, "senderUid", 0) == r.user.uid) {
                    return ok(Json.o("id", Json.l(b, "businessId", 0), "senderEmail", r.user.email, "senderUid", r.user.uid,
                            "subject", Json.s(b, "subject"), "dateTime", Json.s(b, "dateTime"), "workContent", Json.s(b, "workContent"),
                            "plan", Json.s(b, "plan"), "specialInstruction", Json.s(b, "specialInstruction"),
                            "businessId", Json.s(b, "businessId"), "teamId", Json.i(b, "teamId", 0), "createTime", Json.s(b, "createTime")));
                }
            }
            return ok(null);
        });
        s.on("GET api/x/taskMail/draft/v3", r -> {
            JsonObject b = business(st, r.user, r.need("businessId"));
            return ok(Json.o("businessId", Json.s(b, "businessId"), "subject", Json.s(b, "subject"), "content", Json.s(b, "content"),
                    "hasDeadlineTime", Json.b(b, "hasDeadlineTime"), "deadlineTime", Json.l(b, "deadlineTime", 0),
                    "notifyTime", Json.l(b, "notifyTime", 0), "notifyType", Json.i(b, "notifyType", 0), "sendEmailBody", mailBody(b)));
        });
        s.on("GET api/x/approvalMail/commonApproval/draft/v3", r -> {
            JsonObject b = business(st, r.user, r.need("businessId"));
            return ok(Json.o("businessId", Json.s(b, "businessId"), "subject", Json.s(b, "subject"), "reason", Json.s(b, "reason"),
                    "type", Json.s(b, "type"), "metadata", Json.obj(b, "metadata"), "sendEmailBody", mailBody(b)));
        });
        s.on("GET api/x/taskMail/{id}", r -> {
            JsonObject b = business(st, r.user, r.params.get("id"));
            JsonObject me = receiver(b, r.user.uid);
            return ok(Json.o("status", Json.i(b, "status", 0), "businessId", Json.s(b, "businessId"), "subject", Json.s(b, "subject"),
                    "submitTime", Json.s(b, "createTime"), "deadlineTime", Json.b(b, "hasDeadlineTime") ? Json.date(Json.l(b, "deadlineTime", 0)) : "",
                    "senderName", Json.s(b, "senderName"), "senderUid", Json.i(b, "senderUid", 0), "additionalMsg", "",
                    "viewer", Json.o("executor", me != null, "status", me == null ? 0 : Json.i(me, "status", 0)),
                    "receiverStatusList", Json.arr(b, "receivers")));
        });
        s.on("PUT api/x/taskMail/status", r -> {
            JsonObject b = business(st, r.user, r.need("taskId"));
            JsonObject me = receiver(b, r.user.uid);
            if (me == null) {
                throw error("FA_FORBIDDEN", "您不是该任务的执行人");
            }
            me.addProperty("status", (int) r.l("status", 1));
            me.addProperty("finishTime", Json.date(System.currentTimeMillis()));
            boolean all = true;
            for (JsonElement e : Json.arr(b, "receivers")) {
                all &= Json.i(e.getAsJsonObject(), "status", 0) == 1;
            }
            b.addProperty("status", all ? 1 : 0);
            return ok(String.valueOf(Json.i(b, "status", 0)));
        });
        s.on("GET api/x/approvalMail/commonApproval/{id}", r -> {
            JsonObject b = business(st, r.user, r.params.get("id"));
            return ok(approvalView(b, r.user, Json.o("type", Json.s(b, "type"), "reason", Json.s(b, "reason"))));
        });
        s.on("GET api/x/approvalMail/leaveApproval/{id}", r -> {
            JsonObject b = business(st, r.user, r.params.get("id"));
            JsonObject extra = new JsonObject();
            for (String key : new String[]{"startTime", "endTime", "subStartTime", "subEndTime", "leaveType", "leaveReason"}) {
                extra.addProperty(key, Json.s(b, key, ""));
            }
            return ok(approvalView(b, r.user, extra));
        });
        s.on("PUT api/x/approvalMail/status/v2", r -> ok(decide(st, r)));
        s.on("PUT api/x/approvalMail/status", r -> ok(decide(st, r)));
    }

    /** Creates (or updates, for a saved draft) the record of a team mail; returns its id. */
    private static String record(State st, Req r, String kind) {
        User u = r.user;
        Team t = st.team(u);
        if (t == null) {
            throw error("FA_NO_TEAM", "您还没有加入团队");
        }
        JsonObject mailBody = Json.obj(r.json, "sendEmailBody");
        String id = Json.s(Json.obj(Json.obj(mailBody, "attrs"), "ctrls"), "wmi", "");
        JsonObject old = id.isEmpty() ? null : st.business.get(id);
        if (old == null || Json.i(old, "senderUid", 0) != u.uid || Json.b(old, "sent")) {
            id = st.nextId();
            old = new JsonObject();
        }
        JsonObject b = old;
        for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
            if (!e.getKey().equals("receivers")) {
                b.add(e.getKey(), e.getValue());
            }
        }
        JsonArray receivers = new JsonArray();
        for (String who : Json.strings(r.json, "receivers")) {
            User x = who.matches("\\d+") ? st.users.get(Integer.parseInt(who)) : st.user(who);
            if (x == null || !t.members.containsKey(x.uid)) {
                throw error("FA_NOT_TEAM_MEMBER", "收件人" + who + "不是团队成员");
            }
            receivers.add(Json.o("receiverUid", x.uid, "receiverName", x.fullName, "email", x.email, "status", 0, "finishTime", ""));
        }
        b.addProperty("kind", kind);
        b.addProperty("businessId", id);
        b.addProperty("teamId", t.id);
        b.addProperty("senderUid", u.uid);
        b.addProperty("senderName", u.fullName);
        b.addProperty("senderEmail", u.email);
        b.addProperty("status", 0);
        b.addProperty("createTime", Json.date(System.currentTimeMillis()));
        b.add("receivers", receivers);
        st.business.put(id, b);
        return id;
    }

    private static JsonObject send(State st, Req r, String kind, boolean deliver) {
        String id = record(st, r, kind);
        JsonObject b = st.business.get(id);
        JsonObject mailBody = Json.obj(r.json, "sendEmailBody");
        JsonObject attrs = Json.obj(mailBody, "attrs");
        String tag = tagOf(kind);
        attrs.add("ctrls", Json.o("tag", tag, "wmi", id));
        State.Compose c = Mail.compose(r.user, Json.s(mailBody, "id", ""));
        if (!deliver) {
            Msg draft = Mail.saveDraft(st, r.user, c, attrs);
            draft.tags.remove(tag);
            JsonObject out = StubServer.envelope("S_OK", "");
            out.addProperty("var", draft.id);
            out.addProperty("draftId", draft.id);
            return out;
        }
        Msg sent = Mail.deliver(st, r.user, attrs, c, Collections.singletonList(tag));
        r.user.composes.remove(c.id);
        b.addProperty("sent", true);
        return ok(Json.o("id", sent.id, "subject", sent.subject, "saveSentCopy", true, "account", sent.from));
    }

    private static JsonObject business(State st, User u, String id) {
        JsonObject b = id == null ? null : st.business.get(id);
        if (b == null || (Json.i(b, "senderUid", 0) != u.uid && receiver(b, u.uid) == null)) {
            throw error("FA_NOT_FOUND", "记录不存在");
        }
        return b;
    }

    private static JsonObject receiver(JsonObject b, int uid) {
        for (JsonElement e : Json.arr(b, "receivers")) {
            if (Json.i(e.getAsJsonObject(), "receiverUid", 0) == uid) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject mailBody(JsonObject b) {
        JsonObject body = Json.copy(Json.obj(b, "sendEmailBody"));
        body.addProperty("attrs", Json.obj(body, "attrs").toString());
        return body;
    }

    private static JsonObject approvalView(JsonObject b, User u, JsonObject extra) {
        JsonObject me = receiver(b, u.uid);
        JsonObject v = Json.o("businessId", Json.s(b, "businessId"), "subject", Json.s(b, "subject"), "senderName", Json.s(b, "senderName"),
                "senderEmail", Json.s(b, "senderEmail"), "senderUid", Json.i(b, "senderUid", 0), "status", Json.i(b, "status", 0),
                "executor", me != null && Json.i(b, "status", 0) == 0, "additionalMsg", Json.s(b, "message", ""));
        extra.entrySet().forEach(e -> v.add(e.getKey(), e.getValue()));
        return v;
    }

    /** An approver approves (1) or refuses (2); the sender gets the result by mail. */
    private static String decide(State st, Req r) {
        JsonObject b = business(st, r.user, r.need("approvalId"));
        JsonObject me = receiver(b, r.user.uid);
        if (me == null) {
            throw error("FA_FORBIDDEN", "您不是该审批的审批人");
        }
        if (Json.i(b, "status", 0) != 0) {
            throw error("FA_ALREADY_DONE", "该审批已处理");
        }
        int status = (int) r.l("status", 0);
        if (status != 1 && status != 2) {
            throw error("FA_INVALID_PARAMETER", "status");
        }
        me.addProperty("status", status);
        me.addProperty("finishTime", Json.date(System.currentTimeMillis()));
        b.addProperty("status", status);
        b.addProperty("message", r.s("message") == null ? "" : r.s("message"));
        User sender = st.users.get(Json.i(b, "senderUid", 0));
        String verdict = status == 1 ? "已通过" : "未通过";
        JsonObject attrs = Json.o("to", Collections.singletonList(sender.email), "subject", "审批" + verdict + ": " + Json.s(b, "subject"),
                "content", "<p>" + Addr.format(r.user.fullName, r.user.email) + " " + verdict + "了您的申请“" + esc(Json.s(b, "subject"))
                        + "”。</p><p>" + esc(Json.s(b, "message")) + "</p>",
                "ctrls", Json.o("tag", tagOf(Json.s(b, "kind")), "wmi", Json.s(b, "businessId")));
        Mail.deliver(st, r.user, attrs, null, Collections.singletonList(tagOf(Json.s(b, "kind"))));
        return String.valueOf(status);
    }

    private static JsonArray fields(String... kv) {
        JsonArray out = new JsonArray();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            out.add(Json.o("title", kv[i], "content", i == 0 ? kv[0] : kv[i + 1], "type", i < 4 ? "text" : "richText"));
        }
        return out;
    }

    /** Team mails of a type (1 approvals, 2 tasks) in the user's mailbox, by status (0 all,
     * 1 waiting for me, 2 done by me, 3 sent by me), optionally matching a text. */
    private static List<Msg> teamWork(State st, User u, int type, int status, String text) {
        List<Msg> out = new ArrayList<>();
        for (Msg m : u.msgs.values()) {
            String tag = Json.s(m.ctrls, "tag", "");
            // type 1 approvals, 2 tasks, 3 weekly reports
            boolean kind = type == 2 ? tag.equals(":tt") : type == 3 ? tag.equals(":tr") : tag.equals(":ta") || tag.equals(":tl");
            JsonObject b = st.business.get(Json.s(m.ctrls, "wmi", ""));
            if (!kind || b == null || m.fid == State.DELETED || m.fid == State.DRAFTS) {
                continue;
            }
            JsonObject me = receiver(b, u.uid);
            boolean mine = Json.i(b, "senderUid", 0) == u.uid;
            boolean ok = status == 0 || (status == 1 && me != null && Json.i(me, "status", 0) == 0 && Json.i(b, "status", 0) == 0 && m.fid != State.SENT)
                    || (status == 2 && me != null && Json.i(me, "status", 0) != 0) || (status == 3 && mine && m.fid == State.SENT);
            if (ok && text != null) {
                ok = (m.subject + " " + Mail.plain(m.html)).toLowerCase().contains(text.toLowerCase());
            }
            if (ok) {
                out.add(m);
            }
        }
        Mail.sort(out, "receivedDate", true);
        return out;
    }

    private static JsonObject pageWork(Req r, List<Msg> found, boolean hasTeam) {
        int from = (int) r.l("lastIndex", 0), limit = (int) r.l("limit", 20);
        JsonArray data = new JsonArray();
        for (Msg m : found.subList(Math.min(from, found.size()), Math.min(found.size(), from + limit))) {
            data.add(Mail.info(m));
        }
        return Json.o("hasTeam", hasTeam, "lastIndex", Math.min(found.size(), from + limit), "data", data);
    }

    // ---- notes, futures, resumes ---------------------------------------------------------

    private static JsonObject note(User u, long id) {
        JsonObject n = u.notes.get(id);
        if (n == null || Json.i(n, "delete", 0) == 1) {
            throw error("FA_NOTE_NOT_FOUND", "笔记不存在");
        }
        return n;
    }

    /** A strictly increasing operation time per user, so sync by time never misses a change. */
    private static long stamp(User u) {
        long now = System.currentTimeMillis();
        for (JsonObject n : u.notes.values()) {
            now = Math.max(now, Json.l(n, "updateTime", 0) + 1);
        }
        return now;
    }

    /** Delivers the letters whose time has come into their writers' inboxes. */
    static void deliverFutures(State st) {
        long now = System.currentTimeMillis();
        for (JsonObject f : st.futures) {
            User u = st.users.get(Json.i(f, "uid", 0));
            if (!Json.b(f, "delivered") && Json.l(f, "sendTime", 0) <= now && u != null) {
                Msg m = new Msg();
                m.from = Addr.format("来自过去的你", u.email);
                m.to.add(u.email);
                m.subject = Json.s(f, "subject", "").isEmpty() ? "一封来自过去的信" : Json.s(f, "subject");
                m.html = Json.s(f, "content", "");
                m.sent = Json.l(f, "sendTime", now);
                m.received = now;
                m.fid = State.INBOX;
                Mail.store(st, u, m);
                f.addProperty("delivered", true);
            }
        }
    }

    private static JsonObject resume(User u, String id) {
        JsonObject r = u.resumes.get(id);
        if (r == null) {
            throw error("FA_NOT_FOUND", "简历不存在");
        }
        return r;
    }

    private static final String[] STAMPS = {"春", "夏", "秋", "冬", "星空"};

    private static String stampUrl(Req r, int i) {
        return Accounts.base(r) + "api/x/mailFuture/stamp/" + (i + 1) + ".png";
    }

    private static StubServer.Raw html(String body) {
        return new StubServer.Raw(("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8", null);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A one-page PDF listing the lines (ASCII shown as text; other characters as \\u escapes). */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL\n");
        for (String line : lines) {
            StringBuilder l = new StringBuilder();
            for (char ch : line.toCharArray()) {
                if (ch == '(' || ch == ')' || ch == '\\') {
                    l.append('\\').append(ch);
                } else if (ch >= 32 && ch < 127) {
                    l.append(ch);
                } else {
                    l.append(String.format("\\\\u%04x", (int) ch));
                }
            }
            text.append('(').append(l).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) {
            pdf.append(String.format("%010d 00000 n \n", off));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
