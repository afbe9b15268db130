package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

import stubserver.State.Att;
import stubserver.State.Compose;
import stubserver.State.Disc;
import stubserver.State.Node;
import stubserver.State.Team;
import stubserver.State.User;
import stubserver.StubServer.Req;

import static stubserver.StubServer.error;
import static stubserver.StubServer.ok;

/**
 * Stand-in backend: the net discs of the stub server (a personal one per user, one per team).
 * Folders and files, search, uploads (small through a compose, large in chunks), downloads,
 * share links with passwords, and cloud ("trs") attachments fetched by key and code.
 */
final class Files {

    private Files() {
    }

    static void register(StubServer s) {
        State st = s.state;
        s.on("nf:getAllFolders", r -> {
            Disc d = disc(st, r);
            Node folder = r.s("fid") == null ? d.nodes.get(d.root) : folder(d, r.s("fid"));
            return ok(folderInfo(d, folder, true));
        });
        s.on("nf:listFiles", r -> {
            Disc d = disc(st, r);
            Node folder = r.s("fid") == null ? d.nodes.get(d.root) : folder(d, r.s("fid"));
            List<Node> files = new ArrayList<>();
            for (Node n : d.nodes.values()) {
                if (!n.folder && folder.id.equals(n.parent) && complete(n)) {
                    files.add(n);
                }
            }
            Comparator<Node> byDate = Comparator.comparingLong((Node n) -> n.created).thenComparing(n -> Long.parseLong(n.id));
            files.sort(!r.json.has("desc") || r.b("desc") ? byDate.reversed() : byDate);
            int start = (int) r.l("start", 0), limit = (int) r.l("limit", files.size());
            JsonArray out = new JsonArray();
            for (Node n : files.subList(Math.min(start, files.size()), Math.min(files.size(), start + limit))) {
                out.add(fileInfo(d, n));
            }
            JsonObject res = ok(out);
            res.addProperty("total", files.size());
            return res;
        });
        s.on("nf:searchFiles", r -> {
            Disc d = disc(st, r);
            String fid = r.s("fid");
            boolean recursive = !r.json.has("recursive") || r.b("recursive");
            boolean any = "or".equalsIgnoreCase(r.s("operator"));
            List<String> ids = new ArrayList<>();
            for (Node n : d.nodes.values()) {
                if (n.folder || !complete(n) || (fid != null && !fid.equals(n.parent) && !(recursive && below(d, n, fid)))) {
                    continue;
                }
                boolean match = !any;
                for (JsonElement e : Json.arr(r.json, "condictions")) {
                    JsonObject c = e.getAsJsonObject();
                    String value = "name".equals(Json.s(c, "field", "name")) ? n.name : n.contentType;
                    String operand = Json.s(c, "operand", "");
                    if (!"false".equals(Json.s(c, "ignoreCase"))) {
                        value = value.toLowerCase(Locale.ROOT);
                        operand = operand.toLowerCase(Locale.ROOT);
                    }
                    String op = Json.s(c, "operator", "contains");
                    boolean one = op.equals("=") || op.equals("eq") ? value.equals(operand)
                            : op.equals("startsWith") ? value.startsWith(operand) : value.contains(operand);
                    match = any ? match || one : match && one;
                }
                if (match) {
                    ids.add(n.id);
                }
            }
            int start = (int) r.l("start", 0), limit = (int) r.l("limit", ids.size());
            return ok(ids.subList(Math.min(start, ids.size()), Math.min(ids.size(), start + limit)));
        });
        s.on("nf:getFileInfos", r -> {
            Disc d = disc(st, r);
            JsonArray out = new JsonArray();
            for (String id : Json.strings(r.json, "ids")) {
                Node n = d.nodes.get(id);
                if (n != null) {
                    out.add(n.folder ? folderInfo(d, n, false) : fileInfo(d, n));
                }
            }
            return ok(out);
        });
        s.on("nf:createUserFolders", r -> {
            Disc d = disc(st, r);
            JsonArray ids = new JsonArray();
            for (JsonElement e : Json.arr(r.json, "items")) {
                JsonObject item = e.getAsJsonObject();
                Node parent = Json.s(item, "parent") == null ? d.nodes.get(d.root) : folder(d, Json.s(item, "parent"));
                Node f = new Node();
                f.id = st.nextId();
                f.folder = true;
                f.name = name(d, Json.s(item, "name", ""), parent.id, null);
                f.parent = parent.id;
                f.uploader = r.user.email;
                d.nodes.put(f.id, f);
                ids.add(Integer.parseInt(f.id));
            }
            return ok(ids);
        });
        s.on("nf:updateFolders", r -> {
            Disc d = disc(st, r);
            for (JsonElement e : Json.arr(r.json, "items")) {
                JsonObject item = e.getAsJsonObject();
                Node f = folder(d, Json.s(item, "id"));
                if (f.id.equals(d.root) || f.id.equals("9")) {
                    throw error("FA_FORBIDDEN", "系统文件夹不能修改");
                }
                if (Json.s(item, "parent") != null) {
                    Node parent = folder(d, Json.s(item, "parent"));
                    if (parent == f || below(d, parent, f.id)) {
                        throw error("FA_FORBIDDEN", "不能移动到自身的子文件夹");
                    }
                    f.parent = parent.id;
                }
                if (Json.s(item, "name") != null) {
                    f.name = name(d, Json.s(item, "name"), f.parent, f);
                }
            }
            return ok(null);
        });
        s.on("nf:deleteFolders_R", r -> {
            Disc d = disc(st, r);
            for (String id : Json.strings(r.json, "ids")) {
                Node f = folder(d, id);
                if (f.id.equals(d.root) || f.id.equals("9")) {
                    throw error("FA_FORBIDDEN", "系统文件夹不能删除");
                }
                d.nodes.values().removeIf(n -> n == f || below(d, n, f.id));
            }
            return ok(null);
        });
        s.on("nf:deleteFiles", r -> {
            Disc d = disc(st, r);
            for (String id : Json.strings(r.json, "ids")) {
                Node n = d.nodes.get(id);
                if (n == null || n.folder) {
                    throw error("FA_FILE_NOT_FOUND", "文件不存在");
                }
                d.nodes.remove(id);
            }
            return ok(null);
        });
        s.on("nf:copyFileToTrs", r -> {
            Disc from = disc(st, r);
            Disc mine = st.disc(r.user, null);
            JsonObject map = new JsonObject();
            for (String id : Json.strings(r.json, "id")) {
                Node n = file(from, id);
                Node copy = new Node();
                copy.id = st.nextId();
                copy.parent = "9";
                copy.name = name(mine, n.name, "9", null);
                copy.data = n.data;
                copy.contentType = n.contentType;
                copy.uploader = r.user.email;
                mine.nodes.put(copy.id, copy);
                map.addProperty(id, copy.id);
            }
            return ok(map);
        });
        s.on("nf:getFileData", r -> {
            Node n = file(disc(st, r), r.need("mid"));
            return new StubServer.Raw(n.data, n.contentType, n.name);
        });
        s.on("nf:packFiles", r -> {
            Disc d = disc(st, r);
            List<Att> atts = new ArrayList<>();
            for (String id : r.need("mid").split(",")) {
                Node n = file(d, id);
                atts.add(asAtt(n));
            }
            return new StubServer.Raw(Mail.zip(atts), "application/zip", "files.zip");
        });
        s.on("nf:getOrCreateShareLink", r -> {
            Disc d = disc(st, r);
            Node n = file(d, r.need("mid"));
            for (JsonObject link : st.shareLinks.values()) {
                if (n.id.equals(Json.s(link, "file_id")) && d.owner.equals(Json.s(link, "net_disk_uid"))) {
                    return ok(link);
                }
            }
            String token = State.token(8);
            JsonObject link = Json.o("share_link", token, "share_link_id", st.nextId(), "password", State.code6().substring(0, 4),
                    "share_from_uid", String.valueOf(r.user.uid), "net_disk_uid", d.owner, "file_id", n.id, "file_type", n.contentType);
            st.shareLinks.put(token, link);
            return ok(link);
        });
        s.pub("nf:checkFilePassword", r -> {
            shared(st, r.json);
            return ok(null);
        });
        s.pub("POST s/nf/download", r -> {
            JsonObject req = r.json;
            if (req.has("data")) {
                JsonObject data = JsonParser.parseString(Json.s(req, "data")).getAsJsonObject();
                data.entrySet().forEach(e -> {
                    if (!req.has(e.getKey())) {
                        req.add(e.getKey(), e.getValue());
                    }
                });
            }
            Node n = shared(st, req);
            return new StubServer.Raw(n.data, n.contentType, n.name);
        });
        s.pub("GET s/nf", r -> {
            JsonObject req = Json.o("share_link", r.q("share_link"), "password", r.q("password"));
            Node n = shared(st, req);
            return new StubServer.Raw(n.data, n.contentType, n.name);
        });
        s.pub("nf:checkTrsDownloadCode", r -> {
            Att a = trs(st, r);
            User owner = a.owner == null ? null : st.users.get(Integer.parseInt(a.owner));
            return ok(Json.o("userName", owner == null ? "" : owner.fullName, "expirytime", Json.date(a.expiry),
                    "filesize", a.data.length, "securityLevel", "0", "filename", a.name, "drct", 0));
        });
        s.pub("nf:downloadTrsFile", r -> {
            Att a = trs(st, r);
            return new StubServer.Raw(a.data, a.contentType, a.name);
        });

        // ---- uploads into the disc
        s.on("upload:prepareCheckUploadSizeLimit", r -> {
            Disc d = disc(st, r);
            String reason = overflow(r.user, d, r.l("size", 0));
            if (reason != null) {
                JsonObject out = StubServer.envelope("FA_OVERFLOW", reason);
                out.addProperty("overflowReason", reason);
                return out;
            }
            return ok(Json.o("size", r.l("size", 0)));
        });
        s.on("upload:prepareNetfolder", r -> {
            Disc d = disc(st, r);
            Node parent = folder(d, r.s("fid") == null ? "9" : r.s("fid"));
            long size = r.l("size", 0);
            String crc = r.s("crc");
            for (Node n : d.nodes.values()) {
                if (!n.folder && parent.id.equals(n.parent) && n.data.length == size && crc != null && crc.equals(crc(n.data))) {
                    return ok(Json.o("mid", n.id, "actualSize", size, "size", size, "isNew", false, "crcOK", true, "attachmentId", n.id));
                }
            }
            String reason = overflow(r.user, d, size);
            if (reason != null) {
                JsonObject out = StubServer.envelope("FA_OVERFLOW", reason);
                out.addProperty("overflowReason", reason);
                return out;
            }
            Node n = new Node();
            n.id = st.nextId();
            n.parent = parent.id;
            n.name = name(d, r.need("fileName"), parent.id, null);
            n.contentType = r.s("contentType");
            n.uploader = r.user.email;
            n.expected = size;
            n.crc = crc;
            d.nodes.put(n.id, n);
            return ok(Json.o("mid", n.id, "actualSize", 0, "size", size, "isNew", true, "crcOK", false, "attachmentId", n.id));
        });
        s.on("upload:directDataNF", r -> {
            Node n = null;
            Team team = st.team(r.user);
            for (String owner : new String[]{"u" + r.user.uid, team == null ? null : team.netDiskId}) {
                Disc d = owner == null ? null : st.discs.get(owner);
                if (d != null && d.nodes.containsKey(r.need("mid"))) {
                    n = d.nodes.get(r.need("mid"));
                }
            }
            if (n == null || n.folder) {
                throw error("FA_FILE_NOT_FOUND", "文件不存在");
            }
            byte[] chunk = r.part().data;
            int offset = (int) r.l("offset", n.data.length);
            byte[] data = Arrays.copyOf(n.data, Math.max(n.data.length, offset + chunk.length));
            System.arraycopy(chunk, 0, data, offset, chunk.length);
            n.data = data;
            boolean crcOk = complete(n) && (n.crc == null || n.crc.equalsIgnoreCase(crc(n.data)));
            if (complete(n)) {
                n.expected = -1;
            }
            return ok(Json.o("mid", n.id, "attachmentId", n.id, "crcOK", crcOk, "actualSize", n.data.length));
        });
        s.on("upload:moveToNetFolder", r -> {
            String composeId = r.need("composeId");
            Compose c = Mail.compose(r.user, composeId);
            Att a = c.atts.remove(r.need("attachmentId"));
            if (a == null) {
                throw error("FA_ATTACHMENT_LOST", "附件丢失");
            }
            Disc d = disc(st, r);
            String fid = r.s("fid") != null ? r.s("fid") : composeId.startsWith("c:nf:") ? composeId.substring(5) : "9";
            Node parent = folder(d, fid);
            Node n = new Node();
            n.id = st.nextId();
            n.parent = parent.id;
            n.name = name(d, a.name, parent.id, null);
            n.data = a.data;
            n.contentType = a.contentType;
            n.uploader = r.user.email;
            d.nodes.put(n.id, n);
            return ok(Json.o("fileId", n.id));
        });
    }

    // ---- helpers -------------------------------------------------------------------------

    private static Disc disc(State st, Req r) {
        return st.disc(r.user, r.s("uid"));
    }

    private static boolean complete(Node n) {
        return n.expected < 0 || n.data.length >= n.expected;
    }

    private static Node folder(Disc d, String id) {
        Node n = id == null ? null : d.nodes.get(id.replaceAll("\\.0$", ""));
        if (n == null || !n.folder) {
            throw error("FA_FOLDER_NOT_FOUND", "文件夹不存在");
        }
        return n;
    }

    private static Node file(Disc d, String id) {
        Node n = id == null ? null : d.nodes.get(id);
        if (n == null || n.folder || !complete(n)) {
            throw error("FA_FILE_NOT_FOUND", "文件不存在");
        }
        return n;
    }

    private static boolean below(Disc d, Node n, String ancestor) {
        for (Node p = d.nodes.get(n.parent); p != null; p = d.nodes.get(p.parent)) {
            if (p.id.equals(ancestor)) {
                return true;
            }
        }
        return false;
    }

    /** A free name in the folder: a file keeps its name, a clash gets "(1)", "(2)"... */
    private static String name(Disc d, String wanted, String parent, Node self) {
        wanted = wanted.trim();
        if (wanted.isEmpty()) {
            throw error("FA_INVALID_PARAMETER", "名称不能为空");
        }
        String name = wanted;
        for (int n = 1; ; n++) {
            boolean taken = false;
            for (Node x : d.nodes.values()) {
                taken |= x != self && parent.equals(x.parent) && x.name.equals(name);
            }
            if (!taken) {
                return name;
            }
            if (self != null || d.nodes.get(parent) != null && isFolderName(d, wanted, parent)) {
                throw error("FA_NAME_EXISTS", "名称已存在");
            }
            int dot = wanted.lastIndexOf('.');
            name = dot > 0 ? wanted.substring(0, dot) + "(" + n + ")" + wanted.substring(dot) : wanted + "(" + n + ")";
        }
    }

    private static boolean isFolderName(Disc d, String name, String parent) {
        for (Node x : d.nodes.values()) {
            if (x.folder && parent.equals(x.parent) && x.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject folderInfo(Disc d, Node f, boolean children) {
        int count = 0;
        long size = 0;
        JsonArray kids = new JsonArray();
        for (Node n : d.nodes.values()) {
            if (f.id.equals(n.parent)) {
                if (n.folder) {
                    if (children) {
                        kids.add(folderInfo(d, n, true));
                    }
                } else if (complete(n)) {
                    count++;
                    size += n.data.length;
                }
            }
        }
        JsonObject o = Json.o("id", f.id, "name", f.name, "folderFlag", true, "fid", Integer.parseInt(f.id),
                "partId", f.parent, "creationDate", Json.date(f.created), "modifiable", !f.id.equals(d.root),
                "deletable", !f.id.equals(d.root) && !f.id.equals("9"), "stats", Json.o("fileCount", count, "fileSize", size),
                "accessibility", "private", "mode", "");
        if (children) {
            o.add("children", kids);
        }
        return o;
    }

    private static JsonObject fileInfo(Disc d, Node n) {
        return Json.o("id", n.id, "name", n.name, "folderFlag", false, "fid", Integer.parseInt(n.parent), "partId", n.parent,
                "size", n.data.length, "attsize", n.data.length, "contentType", n.contentType, "attt", n.contentType,
                "creationDate", Json.date(n.created), "sentDate", Json.date(n.created), "uploader", n.uploader, "from", n.from,
                "modifiable", true, "deletable", true, "mode", "",
                "misc", Json.o("hasKey", false, "location", d.owner, "dlTotal", n.data.length, "remainsize", 0, "remaintime", 0, "crc", crc(n.data)));
    }

    private static String overflow(User u, Disc d, long size) {
        long kb = 1024;
        if (size > Json.l(u.attrs, "pref_netfolder_max_file_size", 2L * 1024 * 1024) * kb) {
            return "pref_netfolder_max_file_size";
        }
        long used = size;
        int count = 1;
        for (Node n : d.nodes.values()) {
            used += n.data.length;
            count += n.folder ? 0 : 1;
        }
        if (count > Json.l(u.attrs, "pref_netfolder_max_file_count", 10000)) {
            return "pref_netfolder_max_file_count";
        }
        return used > Json.l(u.attrs, "pref_netfolder_quota", 10L * 1024 * 1024) * kb ? "pref_netfolder_quota" : null;
    }

    static String crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return Long.toHexString(crc.getValue());
    }

    private static Att asAtt(Node n) {
        Att a = new Att();
        a.id = n.id;
        a.name = n.name;
        a.contentType = n.contentType;
        a.data = n.data;
        return a;
    }

    /** A disc file as a mail attachment (for mails that attach net disc files). */
    static Att fileAsAttachment(State st, User u, String uid, String id) {
        return asAtt(file(st.disc(u, uid), id));
    }

    private static Node shared(State st, JsonObject req) {
        JsonObject link = st.shareLinks.get(Json.s(req, "share_link", ""));
        if (link == null) {
            throw error("FA_SHARE_LINK_NOT_FOUND", "分享链接不存在或已取消");
        }
        if (!Json.s(link, "password").equals(Json.s(req, "password"))) {
            throw error("FA_WRONG_PASSWORD", "提取码错误");
        }
        Disc d = st.discs.get(Json.s(link, "net_disk_uid"));
        Node n = d == null ? null : d.nodes.get(Json.s(link, "file_id"));
        if (n == null) {
            throw error("FA_FILE_NOT_FOUND", "文件已被删除");
        }
        return n;
    }

    private static Att trs(State st, Req r) {
        Att a = st.trs.get(r.need("key"));
        if (a == null || !a.code.equals(r.q("code") != null ? r.q("code") : r.s("code"))) {
            throw error("FA_TRS_CODE_ERROR", "提取码错误");
        }
        if (a.expiry < System.currentTimeMillis()) {
            throw error("FA_TRS_EXPIRED", "文件已过期");
        }
        return a;
    }
}
