package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.State.Team;
import stubserver.State.User;
import stubserver.StubServer.Req;

import static stubserver.StubServer.error;
import static stubserver.StubServer.ok;

/**
 * Stand-in backend: personal address books and contact groups, and teams of the stub server
 * (creation, departments, members, join requests by invite link, team address book, team mail
 * groups that fan out to their members, team signature).
 */
final class Contacts {

    static final String EMAIL = "EMAIL;PREF", NAME = "FN", PHONE = "TEL;CELL;VOICE";
    private static final String TAKEN = "该邮箱已存在于通讯录中";
    /** Join request states (as the reader's join panel reads them). */
    static final int JOIN_WAITING = 0, JOIN_APPROVED = 1, JOIN_REFUSED = 2;

    private Contacts() {
    }

    static void register(StubServer s) {
        State st = s.state;
        // ---- address book
        s.on("pab:searchContacts", r -> {
            List<String> groups = Json.strings(r.json, "groups");
            String pattern = Json.s(r.json, "pattern", "").toLowerCase();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : r.user.contacts.values()) {
                boolean inGroup = groups.isEmpty() || !Collections.disjoint(groups, Json.strings(c, "groups"));
                boolean match = pattern.isEmpty() || (Json.s(c, NAME, "") + Json.s(c, EMAIL, "") + Json.s(c, PHONE, "")).toLowerCase().contains(pattern);
                if (inGroup && match) {
                    out.add(c);
                }
            }
            String field = NAME;
            boolean desc = false;
            for (JsonElement e : Json.arr(r.json, "orders")) {
                field = Json.s(e.getAsJsonObject(), "field", NAME);
                desc = Json.b(e.getAsJsonObject(), "desc");
            }
            String f = field;
            Comparator<JsonObject> c = Comparator.comparing(o -> Json.s(o, f, ""));
            out.sort(desc ? c.reversed() : c);
            return ok(out);
        });
        s.on("pab:getContacts", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (String id : Json.strings(r.json, "ids")) {
                out.add(contact(r.user, id));
            }
            return ok(out);
        });
        s.on("pab:createContacts", r -> {
            JsonArray items = Json.arr(r.json, "items");
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                JsonObject item = items.get(i).getAsJsonObject();
                String problem = check(r.user, item, null);
                if (problem != null) {
                    JsonObject out = StubServer.envelope(code(problem), problem);
                    out.addProperty("failIndex", i);
                    out.add("messages", Json.a(Collections.singletonList(Json.o("severity", "error", "summary", problem))));
                    return out;
                }
                JsonObject c = Json.copy(item);
                c.addProperty("id", st.nextId());
                checkGroups(r.user, c);
                r.user.contacts.put(Json.s(c, "id"), c);
                ids.add(Json.s(c, "id"));
            }
            JsonObject out = ok(ids);
            out.addProperty("failIndex", -1);
            return out;
        });
        s.on("pab:updateContacts", r -> {
            for (JsonElement e : Json.arr(r.json, "items")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject c = contact(r.user, Json.s(item, "id"));
                JsonObject merged = Json.copy(c);
                item.entrySet().forEach(x -> merged.add(x.getKey(), x.getValue()));
                String problem = check(r.user, merged, Json.s(item, "id"));
                if (problem != null) {
                    throw error(code(problem), problem);
                }
                checkGroups(r.user, merged);
                merged.entrySet().forEach(x -> c.add(x.getKey(), x.getValue()));
            }
            return ok(null);
        });
        s.on("pab:deleteContacts", r -> {
            for (String id : Json.strings(r.json, "ids")) {
                contact(r.user, id);
                r.user.contacts.remove(id);
            }
            return ok(null);
        });
        s.on("pab:getAllGroups", r -> ok(groups(r.user)));
        s.on("pab:updateAllGroups", r -> {
            boolean full = Json.b(r.json, "deleteReservedGroup");
            Map<String, JsonObject> next = new LinkedHashMap<>(full ? new LinkedHashMap<>() : r.user.groups);
            List<String> names = new ArrayList<>();
            for (JsonElement e : Json.arr(r.json, "groups")) {
                JsonObject g = e.getAsJsonObject();
                String name = Json.s(g, "name", "").trim();
                if (name.isEmpty() || names.contains(name)) {
                    throw error("FA_NAME_EXISTS", name.isEmpty() ? "分组名称不能为空" : "分组名称不能重复");
                }
                names.add(name);
                String id = Json.s(g, "id", "");
                // a copy, so a list refused further on leaves the held groups as they were
                JsonObject kept = id.isEmpty() || !r.user.groups.containsKey(id) ? null : Json.copy(r.user.groups.get(id));
                if (kept == null) {
                    id = st.nextId();
                    kept = Json.o("id", id, "reserved", false, "rev", 0);
                }
                kept.addProperty("name", name);
                kept.addProperty("rev", Json.i(kept, "rev", 0) + 1);
                next.put(id, kept);
            }
            if (!full) {
                for (JsonObject g : next.values()) {
                    long same = next.values().stream().filter(x -> Json.s(x, "name").equals(Json.s(g, "name"))).count();
                    if (same > 1) {
                        throw error("FA_NAME_EXISTS", "分组名称不能重复");
                    }
                }
            }
            r.user.groups.clear();
            r.user.groups.putAll(next);
            for (JsonObject c : r.user.contacts.values()) {
                List<String> kept = new ArrayList<>(Json.strings(c, "groups"));
                kept.retainAll(next.keySet());
                c.add("groups", Json.a(kept));
            }
            return ok(groups(r.user));
        });

        // ---- teams
        s.on("GET api/x/user/teaminfo", r -> ok(teamInfo(st, r.user)));
        s.on("GET api/x/team/dictinfo", r -> ok(DICT));
        s.on("POST api/x/team", r -> {
            if (st.team(r.user) != null) {
                throw error("FA_TEAM_EXISTS", "您已加入团队");
            }
            String name = r.need("name").trim();
            for (Team t : st.teams.values()) {
                if (t.name.equals(name)) {
                    throw error("FA_NAME_EXISTS", "名称已存在");
                }
            }
            Team t = new Team();
            t.id = (int) st.next();
            t.name = name;
            t.adminUid = r.user.uid;
            t.netDiskId = "t" + t.id;
            t.info = Json.o("industryCode", r.l("industryCode", 0), "typeCode", r.l("typeCode", 0),
                    "personnelScaleCode", r.l("personnelScaleCode", 0), "createTime", Json.date(System.currentTimeMillis()));
            t.departments.put(t.id, name);
            t.members.put(r.user.uid, Json.o("departmentId", t.id, "role", 1, "status", 1));
            st.teams.put(t.id, t);
            r.user.teamId = t.id;
            return ok(null);
        });
        s.on("PUT api/x/team/v2", r -> {
            Team t = admin(st, r);
            String name = r.need("name").trim();
            t.name = name;
            t.departments.put(t.id, name);
            return ok(null);
        });
        s.on("GET api/x/team/get/{id}/v2", r -> {
            Team t = st.team(r.user);
            if (t == null) {
                throw error("FA_NO_TEAM", "您还没有加入团队");
            }
            JsonObject v = Json.copy(t.info);
            v.addProperty("name", t.name);
            v.addProperty("authStatus", 0);
            v.addProperty("industryName", dictName("teamIndustryList", Json.i(t.info, "industryCode", 0)));
            v.addProperty("typeName", dictName("teamTypeList", Json.i(t.info, "typeCode", 0)));
            v.addProperty("personnelScaleName", dictName("teamScaleList", Json.i(t.info, "personnelScaleCode", 0)));
            v.addProperty("personnelCount", t.members.size());
            v.addProperty("departmentCount", t.departments.size());
            v.addProperty("departmentId", t.id);
            return ok(v);
        });
        s.on("GET api/x/team/{id}/address", r -> {
            Team t = member(st, r, r.params.get("id"));
            JsonArray departments = new JsonArray();
            JsonArray all = new JsonArray();
            for (Map.Entry<Integer, String> d : t.departments.entrySet()) {
                JsonArray users = new JsonArray();
                for (Map.Entry<Integer, JsonObject> m : t.members.entrySet()) {
                    if (Json.i(m.getValue(), "departmentId", 0) == d.getKey()) {
                        JsonObject u = teamUser(st, t, m.getKey());
                        users.add(u);
                        all.add(u);
                    }
                }
                departments.add(Json.o("departmentId", d.getKey(), "departmentName", d.getValue(), "userList", users));
            }
            return ok(Json.o("teamId", t.id, "teamName", t.name, "departmentList", departments, "userList", all));
        });
        s.on("GET api/x/mailGroup/team/{teamId}/list", r -> {
            Team t = member(st, r, r.params.get("teamId"));
            List<JsonObject> list = mailGroups(st, t);
            return ok(Json.o("pageInfo", Json.o("total", list.size(), "pageSize", list.size(), "pageNum", 1, "pages", 1), "list", list));
        });
        s.on("POST api/x/team/invite/url", r -> {
            Team t = st.team(r.user);
            if (t == null) {
                throw error("FA_NO_TEAM", "您还没有加入团队");
            }
            if (t.invite == null) {
                t.invite = State.token(10);
            }
            return ok(Accounts.base(r) + "api/x/team/join/" + t.invite);
        });
        // the invite link, opened by a signed-in user (the app's web view carries the session cookie)
        s.on("GET api/x/team/join/{token}", r -> {
            Team t = null;
            for (Team x : st.teams.values()) {
                if (r.params.get("token").equals(x.invite)) {
                    t = x;
                }
            }
            if (t == null) {
                throw error("FA_INVITE_INVALID", "邀请链接已失效");
            }
            if (st.team(r.user) != null) {
                throw error("FA_TEAM_EXISTS", "您已加入团队");
            }
            t.applications.put(r.user.uid, JOIN_WAITING);
            String wmi = Json.GSON.toJson(Json.o("userId", r.user.uid, "teamId", t.id, "email", r.user.email));
            User admin = st.users.get(t.adminUid);
            JsonObject attrs = Json.o("to", Collections.singletonList(admin.email), "subject", r.user.fullName + " 申请加入团队 " + t.name,
                    "content", "<p>" + Addr.format(r.user.fullName, r.user.email) + " 申请加入团队“" + t.name + "”。</p>",
                    "ctrls", Json.o("tag", ":ask_join_team", "wmi", wmi));
            Mail.deliver(st, r.user, attrs, null, Collections.singletonList(":ask_join_team"));
            byte[] page = ("<html><body><p>已向团队“" + t.name + "”的管理员提交加入申请。</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
            return new StubServer.Raw(page, "text/html;charset=UTF-8", null);
        });
        s.on("GET api/x/user/applystatus/teamuser/{userId}/team/{teamId}", r -> {
            Team t = teamById(st, r.params.get("teamId"));
            Integer status = t.applications.get(Integer.parseInt(r.params.get("userId")));
            if (status == null) {
                throw error("FA_NOT_FOUND", "没有该申请");
            }
            return ok(status);
        });
        s.on("POST api/x/user/approve", r -> {
            Team t = admin(st, r);
            int uid = (int) r.l("userId", 0);
            Integer status = t.applications.get(uid);
            if (status == null) {
                throw error("FA_NOT_FOUND", "没有该申请");
            }
            if (status != JOIN_WAITING) {
                throw error("FA_ALREADY_DONE", "该申请已处理");
            }
            int decision = (int) r.l("status", 0);
            User u = st.users.get(uid);
            if (decision == JOIN_APPROVED) {
                if (st.team(u) != null) {
                    throw error("FA_TEAM_EXISTS", "该用户已加入其他团队");
                }
                t.members.put(uid, Json.o("departmentId", t.id, "role", 0, "status", 1));
                u.teamId = t.id;
            } else if (decision != JOIN_REFUSED) {
                throw error("FA_INVALID_PARAMETER", "status");
            }
            t.applications.put(uid, decision);
            return ok(null);
        });
        s.on("PUT api/x/user/transfer/department", r -> {
            Team t = admin(st, r);
            int dept = (int) r.l("departmentId", t.id);
            if (!t.departments.containsKey(dept)) {
                throw error("FA_NOT_FOUND", "部门不存在");
            }
            for (String id : Json.strings(r.json, "teamUserIds")) {
                JsonObject m = t.members.get(Integer.parseInt(id));
                if (m == null) {
                    throw error("FA_NOT_FOUND", "成员不存在");
                }
                m.addProperty("departmentId", dept);
            }
            return ok(null);
        });
        s.on("GET api/x/teamsign/team/{teamId}/v2", r -> {
            Team t = member(st, r, r.params.get("teamId"));
            return ok(Json.o("id", t.id, "teamId", t.id, "isDisable", 1, "signContent", "", "signHtml", ""));
        });
    }

    // ---- address book --------------------------------------------------------------------

    private static JsonObject contact(User u, String id) {
        JsonObject c = id == null ? null : u.contacts.get(id);
        if (c == null) {
            throw error("FA_CONTACT_NOT_FOUND", "联系人不存在");
        }
        return c;
    }

    /** A reason the contact can't be saved, or null. */
    private static String check(User u, JsonObject item, String self) {
        String email = Json.s(item, EMAIL, "").trim();
        if (Json.s(item, NAME, "").trim().isEmpty() && email.isEmpty()) {
            return "姓名和邮箱不能都为空";
        }
        if (!email.isEmpty() && !Addr.valid(email)) {
            return "邮箱格式不正确";
        }
        for (JsonObject c : u.contacts.values()) {
            if (!email.isEmpty() && email.equalsIgnoreCase(Json.s(c, EMAIL, "")) && !Json.s(c, "id").equals(self)) {
                return TAKEN;
            }
        }
        return null;
    }

    /** The answer's code for a reason check gives: a taken address is FA_EMAIL_EXISTS, as the app's result reads it. */
    private static String code(String problem) {
        return TAKEN.equals(problem) ? "FA_EMAIL_EXISTS" : "FA_INVALID_CONTACT";
    }

    private static void checkGroups(User u, JsonObject c) {
        for (String g : Json.strings(c, "groups")) {
            if (!u.groups.containsKey(g)) {
                throw error("FA_GROUP_NOT_FOUND", "分组不存在");
            }
        }
    }

    private static List<JsonObject> groups(User u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : u.groups.values()) {
            JsonObject o = Json.copy(g);
            int count = 0;
            for (JsonObject c : u.contacts.values()) {
                count += Json.strings(c, "groups").contains(Json.s(g, "id")) ? 1 : 0;
            }
            o.addProperty("contactCount", count);
            out.add(o);
        }
        return out;
    }

    // ---- teams ---------------------------------------------------------------------------

    static JsonObject teamInfo(State st, User u) {
        Team t = st.team(u);
        if (t == null) {
            return Json.o("teamId", 0, "teamIdStr", "", "teamName", "", "role", -1, "status", 0);
        }
        JsonObject m = t.members.get(u.uid);
        User admin = st.users.get(t.adminUid);
        int folders = 0, files = 0;
        State.Disc d = st.discs.get(t.netDiskId);
        if (d != null) {
            for (State.Node n : d.nodes.values()) {
                folders += n.folder ? 1 : 0;
                files += n.folder ? 0 : 1;
            }
        }
        return Json.o("teamId", t.id, "teamIdStr", String.valueOf(t.id), "teamName", t.name, "name", u.fullName,
                "role", Json.i(m, "role", 0), "status", 1, "authStatus", 0, "authInfo", "", "departmentId", Json.i(m, "departmentId", t.id),
                "departmentName", t.departments.get(Json.i(m, "departmentId", t.id)), "departmentCount", t.departments.size(),
                "totalUserCount", t.members.size(), "priAdminName", admin.fullName, "priAdminEmail", admin.email,
                "industryName", dictName("teamIndustryList", Json.i(t.info, "industryCode", 0)), "teamLogo", "",
                "netDiskId", t.netDiskId, "netFileSize", files, "netFolderSize", folders, "netTeamFolderDilatationStatus", 0);
    }

    private static JsonObject teamUser(State st, Team t, int uid) {
        User u = st.users.get(uid);
        JsonObject m = t.members.get(uid);
        return Json.o("userId", uid, "uid", uid, "userName", u.fullName, "userEmail", u.email, "mobile", u.mobile,
                "role", Json.i(m, "role", 0), "departmentName", t.departments.get(Json.i(m, "departmentId", t.id)));
    }

    private static Team teamById(State st, String id) {
        Team t = st.teams.get((int) Double.parseDouble(id));
        if (t == null) {
            throw error("FA_NO_TEAM", "团队不存在");
        }
        return t;
    }

    private static Team member(State st, Req r, String id) {
        Team t = teamById(st, id);
        if (!t.members.containsKey(r.user.uid)) {
            throw error("FA_NO_PERMISSION", "您不是该团队成员");
        }
        return t;
    }

    private static Team admin(State st, Req r) {
        Team t = st.team(r.user);
        if (t == null || Json.i(t.members.get(r.user.uid), "role", 0) != 1) {
            throw error("FA_NO_PERMISSION", "只有团队管理员可以操作");
        }
        String teamId = r.s("teamId") != null ? r.s("teamId") : r.s("id");
        if (teamId != null && (int) Double.parseDouble(teamId) != t.id) {
            throw error("FA_NO_PERMISSION", "只有团队管理员可以操作");
        }
        return t;
    }

    /** The team's mail groups: everyone, and one per department. */
    static List<JsonObject> mailGroups(State st, Team t) {
        List<JsonObject> out = new ArrayList<>();
        String domain = st.users.get(t.adminUid).domain();
        for (Map.Entry<Integer, String> d : t.departments.entrySet()) {
            boolean all = d.getKey() == t.id;
            List<String> members = new ArrayList<>();
            for (Map.Entry<Integer, JsonObject> m : t.members.entrySet()) {
                if (all || Json.i(m.getValue(), "departmentId", 0) == d.getKey()) {
                    members.add(st.users.get(m.getKey()).email);
                }
            }
            String address = all ? "team" + t.id + "@" + domain : "team" + t.id + "-d" + d.getKey() + "@" + domain;
            out.add(Json.o("id", d.getKey(), "teamId", t.id, "groupName", all ? t.name + "全体成员" : d.getValue(),
                    "groupAddress", address, "groupMember", String.join(",", members), "createBy", t.adminUid,
                    "createTime", Json.s(t.info, "createTime", ""), "updateTime", Json.s(t.info, "createTime", "")));
        }
        return out;
    }

    /** The members a team mail group address stands for (empty when it is no group). */
    static List<String> expand(State st, String address) {
        String e = Addr.email(address);
        for (Team t : st.teams.values()) {
            for (JsonObject g : mailGroups(st, t)) {
                if (e.equals(Json.s(g, "groupAddress"))) {
                    List<String> out = new ArrayList<>();
                    for (String m : Json.s(g, "groupMember").split(",")) {
                        if (!m.isEmpty()) {
                            out.add(m);
                        }
                    }
                    return out;
                }
            }
        }
        return Collections.emptyList();
    }

    private static String dictName(String list, int code) {
        for (JsonElement e : DICT.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (Json.i(o, "code", -1) == code) {
                return Json.s(o, "name");
            }
            for (JsonElement c : Json.arr(o, "children")) {
                if (Json.i(c.getAsJsonObject(), "code", -1) == code) {
                    return Json.s(c.getAsJsonObject(), "name");
                }
            }
        }
        return "";
    }

    /** The dictionaries a team is described with (industry, type, size). */
    private static final JsonObject DICT = Json.o(
            "teamIndustryList", Json.a(java.util.Arrays.asList(
                    Json.o("code", 1, "name", "互联网/信息技术", "children", Json.a(java.util.Arrays.asList(
                            Json.o("id", 101, "code", 101, "parentId", 1, "name", "软件开发"),
                            Json.o("id", 102, "code", 102, "parentId", 1, "name", "电子商务")))),
                    Json.o("code", 2, "name", "教育", "children", Json.a(java.util.Arrays.asList(
                            Json.o("id", 201, "code", 201, "parentId", 2, "name", "学校"),
                            Json.o("id", 202, "code", 202, "parentId", 2, "name", "培训机构")))),
                    Json.o("code", 3, "name", "制造业", "children", Json.a(Collections.singletonList(
                            Json.o("id", 301, "code", 301, "parentId", 3, "name", "机械制造")))),
                    Json.o("code", 4, "name", "其他", "children", new JsonArray()))),
            "teamScaleList", Json.a(java.util.Arrays.asList(
                    Json.o("id", 1, "code", 1, "name", "1-20人"), Json.o("id", 2, "code", 2, "name", "21-99人"),
                    Json.o("id", 3, "code", 3, "name", "100-499人"), Json.o("id", 4, "code", 4, "name", "500人以上"))),
            "teamTypeList", Json.a(java.util.Arrays.asList(
                    Json.o("id", 1, "code", 1, "name", "企业"), Json.o("id", 2, "code", 2, "name", "政府/事业单位"),
                    Json.o("id", 3, "code", 3, "name", "社会团体"), Json.o("id", 4, "code", 4, "name", "其他"))));
}
