package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.State.Att;
import stubserver.State.Compose;
import stubserver.State.Folder;
import stubserver.State.Msg;
import stubserver.State.User;
import stubserver.StubServer.Req;

import static stubserver.StubServer.error;
import static stubserver.StubServer.ok;

/**
 * Stand-in backend: the mailbox of the stub server. Folders, tags, listing, threads, search,
 * reading, flags and moves, deletes, drafts, compose/reply/forward, attachment upload and
 * download, sending (local recipients get the mail in their inbox), scheduled delivery, recall,
 * read receipts and password-encrypted mail.
 */
final class Mail {

    static final String ENCRYPTED = "application/x-cm-encrypted";

    private Mail() {
    }

    static void register(StubServer s) {
        State st = s.state;
        // ---- folders
        s.on("mbox:getAllFolders", r -> {
            deliverDue(st);
            JsonArray out = new JsonArray();
            for (Folder f : r.user.folders.values()) {
                out.add(folderInfo(r.user, f));
            }
            return ok(out);
        });
        s.on("mbox:getFolderStats", r -> {
            JsonObject out = new JsonObject();
            for (String id : Json.strings(r.json, "ids")) {
                out.add(id, folderInfo(r.user, folder(r.user, Integer.parseInt(id))).get("stats"));
            }
            return ok(out);
        });
        s.on("mbox:createUserFolders", r -> {
            JsonArray ids = new JsonArray();
            JsonArray items = Json.arr(r.json, "items");
            if (items.size() == 0 && r.json.has("name")) {
                items.add(r.json);
            }
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                ids.add(createFolder(st, r.user, Json.s(item, "name", ""), Json.i(item, "parent", Json.i(item, "parentId", -1))).id);
            }
            return ok(ids);
        });
        s.on("mbox:updateFolders", r -> {
            for (JsonElement e : Json.arr(r.json, "items")) {
                JsonObject item = e.getAsJsonObject();
                Folder f = folder(r.user, Json.i(item, "id", -1));
                String name = Json.s(item, "name");
                if (name != null && !name.equals(f.name)) {
                    if (f.system) {
                        throw error("FA_FORBIDDEN", "系统文件夹不能重命名");
                    }
                    checkFolderName(r.user, name, f.parentId);
                    f.name = name;
                }
                if (item.has("keepPeriod")) {
                    f.keepPeriod = Json.i(item, "keepPeriod", 0);
                }
                if (Json.obj(item, "flags").has("pop")) {
                    f.pop = Json.b(Json.obj(item, "flags"), "pop");
                }
            }
            return ok(null);
        });
        s.on("mbox:deleteFolders", r -> {
            for (String id : Json.strings(r.json, "ids")) {
                Folder f = folder(r.user, Integer.parseInt(id));
                if (f.system) {
                    throw error("FA_FORBIDDEN", "系统文件夹不能删除");
                }
                for (Folder child : r.user.folders.values()) {
                    if (child.parentId == f.id) {
                        throw error("FA_HAS_CHILD", "此文件夹有子文件夹，删除失败");
                    }
                }
                for (Msg m : r.user.msgs.values()) {
                    if (m.fid == f.id) {
                        throw error("FA_HAS_MAIL", "此文件夹有信件，删除失败");
                    }
                }
                r.user.folders.remove(f.id);
                r.user.pops.values().removeIf(p -> Json.i(p, "fid", -1) == f.id);
            }
            return ok(null);
        });
        s.on("mbox:emptyFolder", r -> {
            Folder f = folder(r.user, Json.i(r.json, "id", -1));
            // a user folder's mail goes to Deleted (the folder manager says so); a system folder is emptied
            if (f.system) {
                r.user.msgs.values().removeIf(m -> m.fid == f.id);
            }
            r.user.msgs.values().stream().filter(m -> m.fid == f.id).forEach(m -> m.fid = State.DELETED);
            return ok(null);
        });

        // ---- tags
        s.on("mbox:listTags", r -> {
            JsonArray out = new JsonArray();
            for (Map.Entry<String, JsonObject> t : r.user.tags.entrySet()) {
                JsonObject attrs = Json.copy(t.getValue());
                int count = 0, unread = 0;
                long size = 0, unreadSize = 0;
                for (Msg m : r.user.msgs.values()) {
                    if (m.tags.contains(t.getKey()) && m.fid != State.DELETED) {
                        count++;
                        unread += m.flag("read") ? 0 : 1;
                        size += m.size();
                        unreadSize += m.flag("read") ? 0 : m.size();
                    }
                }
                attrs.addProperty("messageCount", count);
                attrs.addProperty("unreadMessageCount", unread);
                // [name, attrs, count, size, unread size, unread count]: the app reads the unread count at index 5
                JsonArray pair = new JsonArray();
                pair.add(t.getKey());
                pair.add(attrs);
                pair.add(count);
                pair.add(size);
                pair.add(unreadSize);
                pair.add(unread);
                out.add(pair);
            }
            return ok(out);
        });
        s.on("mbox:manageTags", r -> {
            Map<String, JsonObject> tags = r.user.tags;
            for (JsonElement e : Json.arr(r.json, "add")) {
                JsonArray pair = e.getAsJsonArray();
                String name = pair.get(0).getAsString().trim();
                if (name.isEmpty() || name.startsWith(":")) {
                    throw error("FA_INVALID_PARAMETER", "标签名称不正确");
                }
                if (tags.containsKey(name)) {
                    throw error("FA_NAME_EXISTS", "名称已存在");
                }
                tags.put(name, pair.size() > 1 ? pair.get(1).getAsJsonObject() : new JsonObject());
            }
            for (JsonElement e : Json.arr(r.json, "update")) {
                JsonArray t = e.getAsJsonArray();
                String old = t.get(0).getAsString();
                if (!tags.containsKey(old)) {
                    throw error("FA_NOT_FOUND", "标签不存在");
                }
                String renamed = t.size() > 2 && !t.get(2).isJsonNull() ? t.get(2).getAsString().trim() : old;
                if (!renamed.equals(old) && tags.containsKey(renamed)) {
                    throw error("FA_NAME_EXISTS", "名称已存在");
                }
                JsonObject attrs = t.size() > 1 && t.get(1).isJsonObject() ? t.get(1).getAsJsonObject() : tags.get(old);
                Map<String, JsonObject> copy = new LinkedHashMap<>();
                tags.forEach((k, v) -> copy.put(k.equals(old) ? renamed : k, k.equals(old) ? attrs : v));
                tags.clear();
                tags.putAll(copy);
                for (Msg m : r.user.msgs.values()) {
                    Collections.replaceAll(m.tags, old, renamed);
                }
            }
            for (String name : Json.strings(r.json, "delete")) {
                tags.remove(name);
                for (Msg m : r.user.msgs.values()) {
                    m.tags.remove(name);
                }
            }
            return ok(null);
        });
        s.on("mbox:updateMessageTags", r -> {
            List<String> ids = Json.strings(r.json, "ids");
            List<String> add = Json.strings(r.json, "add");
            List<String> delete = Json.strings(r.json, "delete");
            for (String tag : add) {
                if (!tag.startsWith(":") && !r.user.tags.containsKey(tag)) {
                    throw error("FA_NOT_FOUND", "标签不存在: " + tag);
                }
            }
            for (String id : ids) {
                Msg m = msg(r.user, id);
                m.tags.removeAll(delete);
                for (String tag : add) {
                    if (!m.tags.contains(tag)) {
                        m.tags.add(tag);
                    }
                }
            }
            return ok(Collections.singletonList(Json.o("ids", ids, "add", add, "delete", delete)));
        });

        // ---- listing, reading, flags
        s.on("mbox:listMessages", r -> list(st, r, false));
        s.on("mbox:listThreads", r -> list(st, r, true));
        s.on("mbox:searchMessages", r -> {
            deliverDue(st);
            List<Msg> found = select(r.user, r.json);
            if (r.json.has("windowSize")) {
                JsonObject out = ok(infos(page(found, r.json)));
                out.add("keywords", Json.a(Json.strings(r.json, "pattern")));
                out.addProperty("total", found.size());
                return out;
            }
            List<String> ids = new ArrayList<>();
            for (Msg m : page(found, r.json)) {
                ids.add(m.id);
            }
            return ok(ids);
        });
        s.on("mbox:getMessageInfos", r -> {
            List<Msg> found = new ArrayList<>();
            for (String id : Json.strings(r.json, "ids")) {
                Msg m = r.user.msgs.get(id);
                if (m != null) {
                    found.add(m);
                }
            }
            JsonObject out = ok(infos(found));
            out.addProperty("total", found.size());
            return out;
        });
        s.on("mbox:getThreadMessageInfos", r -> {
            Msg m = msg(r.user, Json.s(r.json, "id"));
            List<Msg> thread = new ArrayList<>();
            for (Msg x : r.user.msgs.values()) {
                if (m.rootid.equals(x.rootid) && (x.fid != State.DELETED || m.fid == State.DELETED)) {
                    thread.add(x);
                }
            }
            sort(thread, Json.s(r.json, "order", "receivedDate"), r.json.has("desc") && Json.b(r.json, "desc"));
            JsonObject out = ok(infos(thread));
            out.addProperty("total", thread.size());
            return out;
        });
        s.on("mbox:readMessage", r -> {
            Msg m = msg(r.user, Json.s(r.json, "id"));
            if (Json.b(r.json, "markRead")) {
                m.flags.addProperty("read", true);
            }
            return ok(content(m));
        });
        s.on("mbox:decryptMessage", r -> {
            Msg m = msg(r.user, Json.s(r.json, "id"));
            if (m.encpwd == null) {
                throw error("FA_NOT_ENCRYPTED", "邮件未加密");
            }
            if (!m.encpwd.equals(Json.s(r.json, "password"))) {
                throw error("FA_WRONG_PASSWORD", "密码错误，请重新输入");
            }
            return ok(Json.o("html", Json.o("content", m.html), "attachments", attachments(m.atts, false)));
        });
        s.on("mbox:updateMessageInfos", r -> {
            JsonObject attrs = Json.obj(r.json, "attrs");
            List<Msg> targets = new ArrayList<>();
            for (String id : Json.strings(r.json, "ids")) {
                targets.add(msg(r.user, id));
            }
            if (attrs.has("fid")) {
                folder(r.user, Json.i(attrs, "fid", -1));
            }
            for (Msg m : targets) {
                Json.obj(attrs, "flags").entrySet().forEach(e -> m.flags.add(e.getKey(), e.getValue()));
                if (attrs.has("fid")) {
                    m.fid = Json.i(attrs, "fid", m.fid);
                }
                if (attrs.has("memo")) {
                    m.memo = Json.s(attrs, "memo");
                }
                if (attrs.has("defer")) {
                    m.defer = Json.s(attrs, "defer");
                }
                if (!m.flag("deferHandle")) {
                    m.defer = null;
                }
            }
            return ok(null);
        });
        s.on("mbox:deleteMessages", r -> {
            for (String id : Json.strings(r.json, "ids")) {
                if (r.user.msgs.remove(id) == null) {
                    throw error("FA_MESSAGE_NOT_FOUND", "邮件不存在");
                }
            }
            return ok(null);
        });
        s.on("mbox:getMessageData", r -> {
            Msg m = msg(r.user, r.need("mid"));
            Att a = part(m, r.need("part"));
            return new StubServer.Raw(a.data, a.contentType, a.name);
        });
        s.on("mbox:packMessage", r -> {
            List<Att> atts = new ArrayList<>();
            for (String p : r.need("part").split(",")) {
                String[] midPart = p.split("[:|]");
                Msg m = msg(r.user, midPart[0]);
                if (midPart.length > 1) {
                    atts.add(part(m, midPart[1]));
                } else {
                    atts.addAll(m.atts);
                }
            }
            return new StubServer.Raw(zip(atts), "application/zip", "attachments.zip");
        });
        s.on("mbox:listAttachments", r -> {
            JsonObject filter = Json.obj(r.json, "filter");
            String name = Json.s(filter, "attn", "").toLowerCase(Locale.ROOT);
            String with = Addr.email(Json.s(filter, "chatWithAddress"));
            boolean pictures = "pic".equals(Json.s(filter, "attType"));
            List<Msg> msgs = new ArrayList<>(r.user.msgs.values());
            sort(msgs, "receivedDate", !r.json.has("desc") || Json.b(r.json, "desc"));
            JsonArray out = new JsonArray();
            for (Msg m : msgs) {
                if (m.fid == State.DELETED || m.fid == State.DRAFTS || m.encpwd != null
                        || (!with.isEmpty() && !m.from.toLowerCase(Locale.ROOT).contains(with) && !String.join(",", m.to).toLowerCase(Locale.ROOT).contains(with))) {
                    continue;
                }
                for (Att a : m.atts) {
                    boolean image = a.contentType != null && a.contentType.startsWith("image/");
                    if (a.inlined || (!name.isEmpty() && !a.name.toLowerCase(Locale.ROOT).contains(name)) || (pictures && !image)) {
                        continue;
                    }
                    out.add(Json.o("id", m.id, "partId", a.id, "name", a.name, "attn", a.name, "size", a.data.length,
                            "attsize", a.data.length, "contentType", a.contentType, "attt", a.contentType, "fid", m.fid,
                            "from", m.from, "sentDate", Json.date(m.sent), "creationDate", Json.date(m.received)));
                }
            }
            List<JsonElement> all = new ArrayList<>();
            out.forEach(all::add);
            int start = Json.i(r.json, "start", 0), limit = Json.i(r.json, "limit", all.size());
            JsonObject res = ok(Json.a(all.subList(Math.min(start, all.size()), Math.min(all.size(), start + limit))));
            res.addProperty("total", all.size());
            return res;
        });
        s.on("mbox:sendMDN", r -> {
            Msg m = msg(r.user, Json.s(r.json, "id"));
            if (!m.requestReadReceipt) {
                throw error("FA_NO_RECEIPT", "该邮件未要求回执");
            }
            m.requestReadReceipt = false;
            JsonObject attrs = Json.o("to", Collections.singletonList(m.from), "subject", "已读: " + m.subject,
                    "content", "<p>" + Addr.format(r.user.fullName, r.user.email) + " 已于 " + Json.date(System.currentTimeMillis())
                            + " 阅读了您的邮件 “" + m.subject + "”。</p>");
            Msg sent = deliver(st, r.user, attrs, null, null);
            if (m.origin != null) {
                Msg original = byRef(st, m.origin);
                if (original != null) {
                    original.flags.addProperty("rcptRead", true);
                }
            }
            JsonObject out = ok(null);
            out.add("savedSent", Json.o("mid", sent.id, "mailSize", sent.size()));
            out.addProperty("sentTInfo", "");
            return out;
        });
        s.on("mbox:recallMessage2", r -> {
            Msg m = msg(r.user, Json.s(r.json, "mid"));
            if (m.fid != State.SENT) {
                throw error("FA_FORBIDDEN", "只能撤回已发送的邮件");
            }
            // the app reads var as recipient address -> recall code
            JsonObject status = new JsonObject();
            boolean tooOld = System.currentTimeMillis() - m.sent > 24L * 3600 * 1000;
            List<String> handled = new ArrayList<>();
            for (String ref : new ArrayList<>(m.copies)) {
                User to = st.users.get(Integer.parseInt(ref.substring(0, ref.indexOf(':'))));
                Msg copy = to.msgs.get(ref.substring(ref.indexOf(':') + 1));
                int code;
                if (tooOld) {
                    code = 8;
                } else if (copy == null) {
                    code = 4;
                } else if (copy.flag("read")) {
                    code = 5;
                } else {
                    to.msgs.remove(copy.id);
                    m.copies.remove(ref);
                    code = 2;
                }
                handled.add(to.email);
                status.addProperty(to.email, code);
            }
            for (String a : Addr.split(concat(m.to, m.cc, m.bcc))) {
                if (!handled.contains(Addr.email(a)) && st.user(a) == null) {
                    status.addProperty(Addr.email(a), 14);
                }
            }
            m.flags.addProperty("recalled", true);
            return ok(status);
        });

        // ---- compose
        s.on("mbox:compose", r -> compose(st, r));
        s.on("mbox:replyMessage", r -> {
            Msg m = msg(r.user, Json.s(r.json, "id"));
            Compose c = newCompose(r.user);
            boolean all = Json.b(r.json, "toAll");
            List<String> to = new ArrayList<>();
            to.add(m.fid == State.SENT ? (m.to.isEmpty() ? m.from : m.to.get(0)) : m.from);
            if (all) {
                for (String a : Addr.split(concat(m.to, m.cc))) {
                    if (st.user(a) != r.user && !containsAddress(to, a)) {
                        to.add(a);
                    }
                }
            }
            String subject = prefixed("Re: ", m.subject);
            String content = Json.s(r.json, "quoteHTMLStart", "") + (r.json.has("quoteHTMLBody") ? m.html : "")
                    + Json.s(r.json, "quoteHTMLEnd", "");
            c.attrs = Json.o("to", to, "subject", subject, "content", content, "isHtml", true);
            Json.obj(r.json, "attrs").entrySet().forEach(e -> c.attrs.add(e.getKey(), e.getValue()));
            c.attrs.add("refId", Json.tree(m.id));
            m.flags.addProperty("replied", true);
            String action = Json.s(r.json, "action");
            if ("deliver".equals(action)) {
                if (r.json.has("to")) {
                    c.attrs.add("to", Json.arr(r.json, "to"));
                }
                Msg sent = deliver(st, r.user, c.attrs, c, null);
                r.user.composes.remove(c.id);
                JsonObject out = ok(null);
                out.add("savedSent", Json.o("mid", sent.id, "mailSize", sent.size()));
                return out;
            }
            return ok(Json.o("id", c.id, "subject", subject, "content", content, "to", to, "isHtml", true,
                    "account", Addr.format(r.user.fullName, r.user.email), "saveSentCopy", true, "replyToAll", all,
                    "attachments", new JsonArray()));
        });
        s.on("mbox:forwardMessages", r -> {
            Compose c = newCompose(r.user);
            StringBuilder content = new StringBuilder(Json.s(r.json, "quoteHTMLStart", ""));
            String subject = "";
            for (String id : Json.strings(r.json, "ids")) {
                Msg m = msg(r.user, id);
                content.append(m.html);
                subject = subject.isEmpty() ? prefixed("Fwd: ", m.subject) : subject;
                for (Att a : m.atts) {
                    Att copy = a.copy();
                    copy.id = String.valueOf(c.atts.size() + 1);
                    c.atts.put(copy.id, copy);
                }
                m.flags.addProperty("forwarded", true);
            }
            content.append(Json.s(r.json, "quoteHTMLEnd", ""));
            c.attrs = Json.o("subject", subject, "content", content.toString(), "isHtml", true);
            return ok(Json.o("id", c.id, "subject", subject, "content", content.toString(), "isHtml", true,
                    "account", Addr.format(r.user.fullName, r.user.email), "saveSentCopy", true,
                    "attachments", composeAttachments(c)));
        });
        s.on("mbox:editMessage", r -> ok(fromMessage(r.user, msg(r.user, Json.s(r.json, "id")), false)));
        s.on("mbox:restoreDraft", r -> {
            Msg m = msg(r.user, Json.s(r.json, "id"));
            if (m.fid != State.DRAFTS) {
                throw error("FA_NOT_DRAFT", "不是草稿");
            }
            return ok(fromMessage(r.user, m, true));
        });
        s.on("mbox:getComposeData", r -> {
            Compose c = r.user.composes.get(r.need("composeId"));
            Att a = c == null ? null : c.atts.get(r.need("attachId"));
            if (a == null) {
                throw error("FA_ATTACHMENT_LOST", "附件丢失");
            }
            return new StubServer.Raw(a.data, a.contentType, a.name);
        });

        // ---- uploads into a compose
        s.on("upload:prepare", r -> {
            Compose c = compose(r.user, r.need("composeId"));
            long size = r.l("size", 0);
            String reason = overflow(r.user, c, size);
            if (reason != null) {
                JsonObject out = StubServer.envelope("FA_OVERFLOW", reason);
                out.addProperty("overflowReason", reason);
                return out;
            }
            Att a = new Att();
            a.id = String.valueOf(c.atts.size() + 1);
            while (c.atts.containsKey(a.id)) {
                a.id = String.valueOf(Integer.parseInt(a.id) + 1);
            }
            a.name = r.need("fileName");
            a.contentType = r.s("contentType") == null ? "application/octet-stream" : r.s("contentType");
            a.inlined = r.b("inlined");
            a.owner = r.s("uid");
            c.atts.put(a.id, a);
            return ok(Json.o("attachmentId", Integer.parseInt(a.id), "size", size, "fileName", a.name, "contentType", a.contentType));
        });
        s.on("upload:directData", r -> {
            Compose c = compose(r.user, r.need("composeId"));
            Att a = c.atts.get(r.need("attachmentId"));
            if (a == null) {
                throw error("FA_ATTACHMENT_LOST", "附件丢失");
            }
            a.data = append(a.data, (int) r.l("offset", 0), r.part().data);
            JsonObject out = ok(Json.o("attachmentId", Integer.parseInt(a.id), "size", a.data.length, "fileName", a.name,
                    "contentType", a.contentType));
            out.addProperty("composeId", c.id);
            return out;
        });
    }

    // ---- folders -------------------------------------------------------------------------

    static Folder createFolder(State st, User u, String name, int parent) {
        name = name.trim();
        if (name.isEmpty()) {
            throw error("FA_INVALID_PARAMETER", "文件夹名称不能为空");
        }
        if (parent > 0) {
            folder(u, parent);
        }
        checkFolderName(u, name, parent);
        Folder f = new Folder();
        f.id = (int) st.next();
        f.name = name;
        f.parentId = parent > 0 ? parent : -1;
        u.folders.put(f.id, f);
        return f;
    }

    private static void checkFolderName(User u, String name, int parent) {
        for (Folder f : u.folders.values()) {
            if (f.name.equals(name) && f.parentId == (parent > 0 ? parent : -1)) {
                throw error("FA_NAME_EXISTS", "名称已存在");
            }
        }
    }

    static Folder folder(User u, int id) {
        Folder f = u.folders.get(id);
        if (f == null) {
            throw error("FA_FOLDER_NOT_FOUND", "文件夹不存在");
        }
        return f;
    }

    private static JsonObject folderInfo(User u, Folder f) {
        long count = 0, size = 0, unread = 0, unreadSize = 0;
        List<String> threads = new ArrayList<>(), unreadThreads = new ArrayList<>();
        for (Msg m : u.msgs.values()) {
            if (m.fid == f.id) {
                count++;
                size += m.size();
                if (!threads.contains(m.rootid)) {
                    threads.add(m.rootid);
                }
                if (!m.flag("read")) {
                    unread++;
                    unreadSize += m.size();
                    if (!unreadThreads.contains(m.rootid)) {
                        unreadThreads.add(m.rootid);
                    }
                }
            }
        }
        int level = 0;
        for (Folder p = u.folders.get(f.parentId); p != null; p = u.folders.get(p.parentId)) {
            level++;
        }
        boolean pop = f.pop;
        for (JsonObject p : u.pops.values()) {
            pop |= Json.i(p, "fid", -1) == f.id;
        }
        JsonObject stats = Json.o("messageCount", count, "messageSize", size, "unreadMessageCount", unread,
                "unreadMessageSize", unreadSize, "threadCount", threads.size(), "unreadThreadCount", unreadThreads.size());
        return Json.o("id", f.id, "name", f.name, "parentId", f.parentId, "level", level, "keepPeriod", f.keepPeriod,
                "isFolder", 1, "flags", Json.o("system", f.system, "pop", pop, "pop3", pop), "stats", stats, "status", stats);
    }

    // ---- messages ------------------------------------------------------------------------

    static Msg msg(User u, String id) {
        Msg m = id == null ? null : u.msgs.get(id);
        if (m == null) {
            throw error("FA_MESSAGE_NOT_FOUND", "邮件不存在");
        }
        return m;
    }

    private static Att part(Msg m, String part) {
        for (Att a : m.atts) {
            if (a.id.equals(part)) {
                return a;
            }
        }
        throw error("FA_ATTACHMENT_LOST", "附件不存在");
    }

    /** Puts a message into a mailbox; it joins the conversation of an earlier one with its subject. */
    static void store(State st, User u, Msg m) {
        if (m.id == null) {
            m.id = st.nextId();
        }
        String key = threadKey(m.subject);
        m.rootid = m.id;
        Msg root = null;
        for (Msg x : u.msgs.values()) {
            if (!key.isEmpty() && key.equals(threadKey(x.subject)) && (root == null || x.received < root.received)) {
                root = x;
            }
        }
        if (root != null) {
            m.rootid = root.rootid;
        }
        u.msgs.put(m.id, m);
    }

    private static String threadKey(String subject) {
        String s = subject == null ? "" : subject.trim();
        String prev;
        do {
            prev = s;
            s = s.replaceFirst("(?i)^(re|fw|fwd|回复|答复|转发)\\s*[:：]\\s*", "");
        } while (!s.equals(prev));
        return s.toLowerCase(Locale.ROOT);
    }

    private static String prefixed(String prefix, String subject) {
        return subject.toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT)) ? subject : prefix + subject;
    }

    /** The messages a list or search body asks for, sorted (not paged). */
    static List<Msg> select(User u, JsonObject q) {
        List<Integer> fids = new ArrayList<>();
        for (String f : Json.strings(q, "fids")) {
            fids.add(Integer.parseInt(f));
        }
        int fid = Json.i(q, "fid", fids.isEmpty() ? 0 : -1);
        boolean recursive = Json.b(q, "recursive");
        JsonObject filter = Json.obj(q, "filter");
        JsonObject flags = Json.obj(filter, "flags");
        List<String> tags = Json.strings(q, "tag");
        String pattern = Json.s(q, "pattern", "").toLowerCase(Locale.ROOT);
        String with = Addr.email(Json.s(filter, "chatWithAddress", Json.s(q, "chatWithAddress")));
        String defer = Json.s(filter, "defer");
        List<Msg> out = new ArrayList<>();
        for (Msg m : u.msgs.values()) {
            boolean in;
            if (!fids.isEmpty()) {
                in = fids.contains(m.fid);
            } else if (fid == 0 || fid == 100 || fid == 99) {
                in = m.fid != State.DELETED && m.fid != State.SPAM && m.fid != State.VIRUS;
                in &= fid != 100 || m.flag("flagged");
                in &= fid != 99 || m.flag("deferHandle");
            } else {
                in = m.fid == fid || (recursive && isBelow(u, m.fid, fid));
            }
            if (!in || (m.flag("scheduleDelivery") && m.fid != State.DRAFTS)) {
                continue;
            }
            boolean ok = true;
            for (Map.Entry<String, JsonElement> e : flags.entrySet()) {
                ok &= m.flag(e.getKey()) == e.getValue().getAsBoolean();
            }
            if (!tags.isEmpty()) {
                ok &= !Collections.disjoint(tags, m.tags);
            }
            if (!with.isEmpty()) {
                ok &= Addr.email(m.from).equals(with) || containsAddress(concat(m.to, m.cc), with);
            }
            if (!pattern.isEmpty()) {
                String text = (m.subject + " " + m.from + " " + String.join(" ", m.to) + " " + plain(m.html)).toLowerCase(Locale.ROOT);
                boolean inBody = m.encpwd == null && text.contains(pattern);
                ok &= inBody || m.subject.toLowerCase(Locale.ROOT).contains(pattern);
            }
            if (defer != null) {
                ok &= m.flag("deferHandle") && inRange(m.defer, defer);
            }
            if (ok) {
                out.add(m);
            }
        }
        sort(out, Json.s(q, "order", "receivedDate"), !q.has("desc") || Json.b(q, "desc"));
        return out;
    }

    private static boolean isBelow(User u, int fid, int ancestor) {
        for (Folder f = u.folders.get(fid); f != null; f = u.folders.get(f.parentId)) {
            if (f.parentId == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static boolean inRange(String date, String range) {
        if (date == null) {
            return false;
        }
        String day = date.replaceAll("\\D", "");
        day = day.length() >= 8 ? day.substring(0, 8) : day;
        String[] fromTo = range.split(":", -1);
        return (fromTo[0].isEmpty() || day.compareTo(fromTo[0]) >= 0) && (fromTo.length < 2 || fromTo[1].isEmpty() || day.compareTo(fromTo[1]) <= 0);
    }

    static void sort(List<Msg> msgs, String order, boolean desc) {
        Comparator<Msg> c;
        switch (order) {
            case "subject":
                c = Comparator.comparing(m -> m.subject);
                break;
            case "size":
                c = Comparator.comparingLong(Msg::size);
                break;
            case "sentDate":
                c = Comparator.comparingLong(m -> m.sent);
                break;
            case "deferredDate":
                c = Comparator.comparing(m -> m.defer == null ? "" : m.defer);
                break;
            default:
                c = Comparator.comparingLong(m -> m.received);
        }
        c = c.thenComparing(m -> Long.parseLong(m.id));
        msgs.sort(desc ? c.reversed() : c);
    }

    private static List<Msg> page(List<Msg> msgs, JsonObject q) {
        int start = Math.max(0, Json.i(q, "start", 0));
        int limit = Json.i(q, "limit", msgs.size());
        return msgs.subList(Math.min(start, msgs.size()), Math.min(msgs.size(), start + Math.max(0, limit)));
    }

    private static JsonObject list(State st, Req r, boolean threads) {
        deliverDue(st);
        if (threads && r.json.has("ids") && !r.json.has("fid")) {
            List<Msg> members = new ArrayList<>();
            for (String id : Json.strings(r.json, "ids")) {
                Msg m = msg(r.user, id);
                for (Msg x : r.user.msgs.values()) {
                    if (x.rootid.equals(m.rootid) && !members.contains(x)) {
                        members.add(x);
                    }
                }
            }
            return ok(infos(members));
        }
        List<Msg> found = select(r.user, r.json);
        if (threads) {
            Map<String, List<Msg>> byRoot = new LinkedHashMap<>();
            for (Msg m : found) {
                byRoot.computeIfAbsent(m.rootid, k -> new ArrayList<>()).add(m);
            }
            List<Msg> heads = new ArrayList<>();
            Map<String, List<Msg>> members = new LinkedHashMap<>();
            for (List<Msg> t : byRoot.values()) {
                heads.add(t.get(0));
                members.put(t.get(0).id, t);
            }
            JsonArray out = new JsonArray();
            for (Msg head : page(heads, r.json)) {
                JsonObject info = info(head);
                List<String> ids = new ArrayList<>();
                boolean unread = false;
                for (Msg m : members.get(head.id)) {
                    ids.add(m.id);
                    unread |= !m.flag("read");
                }
                info.addProperty("threadMessageCount", ids.size());
                info.add("threadMessageIds", Json.a(ids));
                info.getAsJsonObject("flags").addProperty("read", !unread);
                out.add(info);
            }
            JsonObject res = ok(out);
            res.addProperty("total", heads.size());
            return res;
        }
        JsonObject res = ok(infos(page(found, r.json)));
        res.addProperty("total", found.size());
        res.addProperty("midoffset", Json.i(r.json, "start", 0));
        return res;
    }

    private static JsonArray infos(List<Msg> msgs) {
        JsonArray out = new JsonArray();
        for (Msg m : msgs) {
            out.add(info(m));
        }
        return out;
    }

    static JsonObject info(Msg m) {
        JsonObject flags = Json.copy(m.flags);
        for (String f : new String[]{"read", "flagged", "replied", "forwarded", "deferHandle"}) {
            flags.addProperty(f, m.flag(f));
        }
        flags.addProperty("attached", !m.atts.isEmpty() || !m.trs.isEmpty());
        flags.addProperty("draft", m.fid == State.DRAFTS);
        flags.addProperty("scheduleDelivery", m.scheduleDate > 0);
        flags.addProperty("calendar", m.calendar != null);
        return Json.o("id", m.id, "fid", m.fid, "from", m.from, "to", String.join(",", m.to), "subject", m.subject,
                "summary", m.encpwd != null ? "" : summary(m.html), "sentDate", Json.date(m.sent),
                "receivedDate", Json.date(m.scheduleDate > 0 ? m.scheduleDate : m.received), "size", m.size(),
                "priority", m.priority, "tag", m.tags, "flags", flags, "ctrls", m.ctrls, "rootid", m.rootid, "hmid", m.id,
                "emid", m.id, "defer", m.defer, "memo", m.memo, "encpwd", m.fid == State.SENT && m.keepPassword ? m.encpwd : null,
                "recallable", m.fid == State.SENT && !m.copies.isEmpty(), "sndStatus", 0, "antiVirusStatus", "",
                "threadMessageCount", 1, "threadMessageIds", Collections.singletonList(m.id), "label0", 0, "backgroundColor", 0);
    }

    static String plain(String html) {
        return html == null ? "" : html.replaceAll("(?s)<style.*?</style>", " ").replaceAll("<[^>]*>", " ")
                .replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
    }

    private static String summary(String html) {
        String p = plain(html);
        return p.length() > 120 ? p.substring(0, 120) : p;
    }

    private static JsonObject content(Msg m) {
        JsonObject c = Json.o("from", Collections.singletonList(m.from), "to", m.to, "cc", m.cc,
                "bcc", m.fid == State.SENT || m.fid == State.DRAFTS ? m.bcc : new ArrayList<>(), "subject", m.subject,
                "sentDate", Json.date(m.sent), "priority", m.priority, "flags", info(m).get("flags"),
                "requestReadReceipt", m.requestReadReceipt, "isManualDisposition", m.requestReadReceipt,
                "headers", new JsonObject(), "calendar", m.calendar);
        if (m.encpwd != null) {
            Att sealed = new Att();
            sealed.id = "1";
            sealed.name = "encrypted.eml";
            sealed.contentType = ENCRYPTED;
            c.add("html", Json.o("content", "<p>这是一封加密邮件，请输入密码查看。</p>"));
            c.add("attachments", attachments(Collections.singletonList(sealed), false));
            c.add("inlineAttachments", new JsonArray());
        } else {
            c.add("html", Json.o("content", m.html));
            c.add("text", Json.o("content", plain(m.html)));
            c.add("attachments", attachments(m.atts, false));
            c.add("inlineAttachments", attachments(m.atts, true));
        }
        JsonArray trs = new JsonArray();
        for (Att a : m.trs) {
            trs.add(Json.o("id", a.id, "name", a.name, "filename", a.name, "contentType", a.contentType, "size", a.data.length,
                    "contentLength", a.data.length, "key", a.key, "code", a.code, "expiryTime", Json.date(a.expiry)));
        }
        c.add("trsAttachments", trs);
        return c;
    }

    private static JsonArray attachments(List<Att> atts, boolean inlined) {
        JsonArray out = new JsonArray();
        for (Att a : atts) {
            if (a.inlined == inlined) {
                out.add(Json.o("id", a.id, "filename", a.name, "name", a.name, "contentType", a.contentType,
                        "contentLength", a.data.length, "estimateSize", a.data.length, "size", a.data.length));
            }
        }
        return out;
    }

    private static Msg byRef(State st, String ref) {
        User u = st.users.get(Integer.parseInt(ref.substring(0, ref.indexOf(':'))));
        return u == null ? null : u.msgs.get(ref.substring(ref.indexOf(':') + 1));
    }

    @SafeVarargs
    static List<String> concat(List<String>... lists) {
        List<String> out = new ArrayList<>();
        for (List<String> l : lists) {
            out.addAll(l);
        }
        return out;
    }

    private static boolean containsAddress(List<String> list, String address) {
        String e = Addr.email(address);
        for (String a : Addr.split(list)) {
            if (Addr.email(a).equals(e)) {
                return true;
            }
        }
        return false;
    }

    // ---- compose and send ----------------------------------------------------------------

    static Compose newCompose(User u) {
        Compose c = new Compose();
        c.id = String.valueOf(u.composes.size() + 1) + State.token(3);
        u.composes.put(c.id, c);
        return c;
    }

    static Compose compose(User u, String id) {
        Compose c = u.composes.get(id);
        if (c == null && id.startsWith("c:nf:")) {
            c = new Compose();
            c.id = id;
            u.composes.put(id, c);
        }
        if (c == null) {
            throw error("FA_COMPOSE_NOT_FOUND", "写信会话已失效，请重新打开");
        }
        return c;
    }

    private static JsonArray composeAttachments(Compose c) {
        JsonArray out = new JsonArray();
        for (Att a : c.atts.values()) {
            out.add(Json.o("id", a.id, "name", a.name, "contentType", a.contentType, "size", a.data.length, "type", "upload",
                    "composeId", c.id, "inlined", a.inlined));
        }
        return out;
    }

    /** A compose opened on a draft (restore) or on a sent message (re-edit). */
    private static JsonObject fromMessage(User u, Msg m, boolean draft) {
        Compose c = newCompose(u);
        for (Att a : m.atts) {
            c.atts.put(a.id, a.copy());
        }
        c.attrs = m.composeAttrs != null ? Json.copy(m.composeAttrs) : new JsonObject();
        if (draft) {
            c.draftId = m.id;
            m.flags.addProperty("read", true);
        }
        return Json.o("id", c.id, "to", m.to, "cc", m.cc, "bcc", m.bcc, "subject", m.subject, "content", m.html,
                "isHtml", true, "account", m.from, "saveSentCopy", true, "deliveryMsgType", 0, "ctrls", m.ctrls,
                "attachments", composeAttachments(c));
    }

    private static String overflow(User u, Compose c, long size) {
        long kb = 1024;
        if (c.id.startsWith("c:nf:")) {
            return size > Json.l(u.attrs, "pref_netfolder_max_file_size", 2L * 1024 * 1024) * kb ? "pref_netfolder_max_file_size" : null;
        }
        long total = size;
        for (Att a : c.atts.values()) {
            total += a.data.length;
        }
        if (total > Json.l(u.attrs, "pref_smtp_max_send_mail_size", 50 * 1024) * kb) {
            return "pref_smtp_max_send_mail_size";
        }
        long used = 0;
        for (Msg m : u.msgs.values()) {
            used += m.size();
        }
        return used + total > Json.l(u.attrs, "pref_quota", 1024 * 1024) * kb ? "pref_quota" : null;
    }

    private static byte[] append(byte[] data, int offset, byte[] chunk) {
        byte[] out = Arrays.copyOf(data, Math.max(data.length, offset + chunk.length));
        System.arraycopy(chunk, 0, out, offset, chunk.length);
        return out;
    }

    private static JsonObject compose(State st, Req r) {
        User u = r.user;
        String action = Json.s(r.json, "action", "");
        JsonObject attrs = Json.obj(r.json, "attrs");
        String id = Json.s(r.json, "id", "");
        if (action.isEmpty() && id.isEmpty()) {
            Compose c = newCompose(u);
            c.attrs = attrs;
            String content = Json.s(attrs, "content", "");
            return ok(Json.o("id", c.id, "subject", Json.s(attrs, "subject", ""), "content", content, "isHtml", true,
                    "saveSentCopy", true, "deliveryMsgType", 0, "account", Addr.format(u.fullName, u.email),
                    "modifiedDate", Json.date(System.currentTimeMillis())));
        }
        Compose c = compose(u, id);
        c.attrs = attrs;
        if (r.json.has("encryptPassword")) {
            attrs.addProperty("encryptPassword", Json.s(r.json, "encryptPassword"));
            attrs.addProperty("savePassword", Json.b(r.json, "savePassword"));
        }
        switch (action) {
            case "save": {
                Msg draft = saveDraft(st, u, c, attrs);
                JsonObject out = StubServer.envelope("S_OK", "");
                out.addProperty("var", draft.id);
                out.addProperty("draftId", draft.id);
                return out;
            }
            case "schedule": {
                long when = Json.parseDate(Json.s(attrs, "scheduleDate"), 0);
                if (when <= System.currentTimeMillis()) {
                    throw error("FA_INVALID_SCHEDULE_DATE", "定时发送时间必须晚于当前时间");
                }
                checkRecipients(st, attrs);
                Msg draft = saveDraft(st, u, c, attrs);
                draft.scheduleDate = when;
                return ok(Json.o("id", draft.id, "subject", draft.subject, "saveSentCopy", true));
            }
            case "deliver": {
                Msg sent = deliver(st, u, attrs, c, null);
                u.composes.remove(c.id);
                return ok(Json.o("id", sent.id, "subject", sent.subject, "content", sent.html, "saveSentCopy", true,
                        "modifiedDate", Json.date(sent.sent), "account", sent.from));
            }
            default:
                throw error("FA_INVALID_PARAMETER", "unknown action " + action);
        }
    }

    static Msg saveDraft(State st, User u, Compose c, JsonObject attrs) {
        Msg old = c.draftId == null ? null : u.msgs.get(c.draftId);
        Msg d = build(st, u, attrs, c);
        d.fid = State.DRAFTS;
        d.flags.addProperty("read", true);
        d.composeAttrs = Json.copy(attrs);
        // a new draft replaces the old one under a new id (the app deletes the old id itself)
        if (old != null) {
            u.msgs.remove(old.id);
        }
        store(st, u, d);
        c.draftId = d.id;
        return d;
    }

    /** A message from compose attrs; attachments are the ones attrs lists (or none). */
    private static Msg build(State st, User u, JsonObject attrs, Compose c) {
        Msg m = new Msg();
        String account = Json.s(attrs, "account");
        m.from = account != null && Accounts.ownsAddress(st, u, account) ? account : Addr.format(u.fullName, u.email);
        m.to = Addr.split(Json.strings(attrs, "to"));
        m.cc = Addr.split(Json.strings(attrs, "cc"));
        m.bcc = Addr.split(Json.strings(attrs, "bcc"));
        m.subject = Json.s(attrs, "subject", "");
        m.html = Json.s(attrs, "content", "");
        m.priority = Json.i(attrs, "priority", 3);
        m.requestReadReceipt = Json.b(attrs, "requestReadReceipt");
        m.sent = m.received = System.currentTimeMillis();
        m.ctrls = Json.copy(Json.obj(attrs, "ctrls"));
        String teamTag = Json.s(m.ctrls, "tag", "");
        if (teamTag.startsWith(":") && !m.tags.contains(teamTag)) {
            m.tags.add(teamTag);
        }
        if (!Json.s(attrs, "encryptPassword", "").isEmpty()) {
            m.encpwd = Json.s(attrs, "encryptPassword");
            m.keepPassword = Json.b(attrs, "savePassword");
        }
        for (JsonElement e : Json.arr(attrs, "attachments")) {
            JsonObject a = e.getAsJsonObject();
            if (Json.b(a, "deleted")) {
                continue;
            }
            String type = Json.s(a, "type", "upload");
            Att att;
            if ("netfolder".equals(type) || "trs".equals(type)) {
                att = Files.fileAsAttachment(st, u, Json.s(a, "_enfUid"), Json.s(a, "_mid", Json.s(a, "id")));
                att.key = State.token(10);
                att.code = State.code6().substring(0, 4);
                att.expiry = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
                att.owner = String.valueOf(u.uid);
                att.id = "t" + (m.trs.size() + 1);
                st.trs.put(att.key, att);
                m.trs.add(att);
                continue;
            }
            if ("internal".equals(type)) {
                att = part(msg(u, Json.s(a, "_mid")), Json.s(a, "_part")).copy();
            } else {
                att = c == null ? null : c.atts.get(Json.s(a, "id"));
                if (att == null) {
                    throw new StubServer.Fail("FA_ATTACHMENT_LOST", "附件丢失", Json.s(a, "name", ""));
                }
                att = att.copy();
            }
            att.id = String.valueOf(m.atts.size() + 1);
            m.atts.add(att);
        }
        return m;
    }

    private static List<String> checkRecipients(State st, JsonObject attrs) {
        List<String> all = new ArrayList<>();
        for (String a : Addr.split(concat(Json.strings(attrs, "to"), Json.strings(attrs, "cc"), Json.strings(attrs, "bcc")))) {
            List<String> members = st.user(a) == null ? Contacts.expand(st, a) : Collections.emptyList();
            all.addAll(members.isEmpty() ? Collections.singletonList(a) : members);
        }
        if (all.isEmpty()) {
            throw new StubServer.Fail("FA_MTA_RCPT_ERROR", "收件人不存在", "");
        }
        for (String a : all) {
            String domain = Addr.email(a).substring(Addr.email(a).indexOf('@') + 1);
            if (st.user(a) == null && Arrays.asList(State.DOMAINS).contains(domain)) {
                throw new StubServer.Fail("FA_MTA_RCPT_ERROR", "收件人不存在: " + Addr.email(a), Addr.email(a));
            }
        }
        return all;
    }

    /**
     * Sends a mail: the sender keeps a copy in Sent, each local recipient gets one in the inbox
     * (mail to other domains is accepted; this server relays nowhere). tags/ctrls mark team mail.
     */
    static Msg deliver(State st, User u, JsonObject attrs, Compose c, List<String> tags) {
        List<String> recipients = checkRecipients(st, attrs);
        Msg sent = build(st, u, attrs, c);
        sent.id = st.nextId();
        sent.fid = State.SENT;
        sent.flags.addProperty("read", true);
        if (tags != null) {
            for (String tag : tags) {
                if (!sent.tags.contains(tag)) {
                    sent.tags.add(tag);
                }
            }
        }
        List<User> done = new ArrayList<>();
        for (String a : recipients) {
            User to = st.user(a);
            if (to == null || done.contains(to)) {
                continue;
            }
            done.add(to);
            Msg copy = copyOf(sent);
            copy.bcc = new ArrayList<>();
            copy.fid = State.INBOX;
            copy.origin = u.uid + ":" + sent.id;
            store(st, to, copy);
            sent.copies.add(to.uid + ":" + copy.id);
        }
        if (c != null && c.draftId != null) {
            u.msgs.remove(c.draftId);
        }
        if (Json.i(u.attrs, "save_sent", 1) != 0) {
            store(st, u, sent);
        }
        return sent;
    }

    /** A recipient's copy: same content, its own id, flags and folder. */
    static Msg copyOf(Msg m) {
        Msg c = new Msg();
        c.from = m.from;
        c.to = new ArrayList<>(m.to);
        c.cc = new ArrayList<>(m.cc);
        c.bcc = new ArrayList<>(m.bcc);
        c.subject = m.subject;
        c.html = m.html;
        c.sent = m.sent;
        c.received = m.received;
        c.priority = m.priority;
        c.requestReadReceipt = m.requestReadReceipt;
        c.ctrls = Json.copy(m.ctrls);
        c.encpwd = m.encpwd;
        c.atts = m.atts;
        c.trs = m.trs;
        c.tags = new ArrayList<>(m.tags);
        c.calendar = m.calendar;
        return c;
    }

    /** Sends the scheduled mails whose time has come (checked whenever a mailbox is listed). */
    static void deliverDue(State st) {
        Office.deliverFutures(st);
        long now = System.currentTimeMillis();
        for (User u : st.users.values()) {
            for (Msg d : new ArrayList<>(u.msgs.values())) {
                if (d.fid == State.DRAFTS && d.scheduleDate > 0 && d.scheduleDate <= now) {
                    u.msgs.remove(d.id);
                    Compose c = new Compose();
                    for (Att a : d.atts) {
                        c.atts.put(a.id, a);
                    }
                    JsonObject attrs = Json.copy(d.composeAttrs);
                    JsonArray list = new JsonArray();
                    for (Att a : d.atts) {
                        list.add(Json.o("id", a.id, "type", "upload"));
                    }
                    attrs.add("attachments", list);
                    try {
                        deliver(st, u, attrs, c, null);
                    } catch (StubServer.Fail f) {
                        d.scheduleDate = 0;
                        d.flags.addProperty("rcptFailed", true);
                        u.msgs.put(d.id, d);
                    }
                }
            }
        }
    }

    static byte[] zip(List<Att> atts) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            List<String> names = new ArrayList<>();
            for (Att a : atts) {
                String name = a.name;
                for (int n = 1; names.contains(name); n++) {
                    name = n + "_" + a.name;
                }
                names.add(name);
                zip.putNextEntry(new ZipEntry(name));
                zip.write(a.data);
                zip.closeEntry();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
