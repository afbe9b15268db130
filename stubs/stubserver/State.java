/*
 * Keeps every record in plain maps and lists, with one counter starting at 10000 that supplies
 * user ids, recent-login ids and disc root ids. A user is found by uid or by lower-cased address,
 * and aliases share the address map. login opens a session, sets three cookies and adds a
 * recent-login record unless a live one already has the same device and email. findSession drops a
 * session idle longer than twelve hours and otherwise refreshes it. A user's or team's disc is
 * created on first access, and only a user's own disc or their team's disc is returned.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in backend: everything the stub server keeps (in memory): accounts, sessions, SMS codes,
 * mailboxes, net discs, teams, calendars and the shared business records of team mails.
 */
final class State {

    static final long SESSION_IDLE_MS = 12L * 3600 * 1000;
    static final long SMS_VALID_MS = 10L * 60 * 1000;
    /** The mail domains this server hosts (what x/mobile/baseinfo reports). */
    static final String[] DOMAINS = {"alpha.example", "beta.example", "gamma.example"};

    static final int INBOX = 1, DRAFTS = 2, SENT = 3, DELETED = 4, SPAM = 5, VIRUS = 6;

    private static final SecureRandom RANDOM = new SecureRandom();

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> byAddress = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, JsonObject> tickets = new HashMap<>();
    final Map<Long, JsonObject> recentLogins = new LinkedHashMap<>();
    final Map<String, Disc> discs = new HashMap<>();
    final Map<Integer, Team> teams = new LinkedHashMap<>();
    final Map<Long, JsonObject> calendars = new LinkedHashMap<>();
    final Map<Long, JsonObject> events = new LinkedHashMap<>();
    final Map<String, JsonObject> business = new LinkedHashMap<>();
    final Map<String, JsonObject> teamDrafts = new HashMap<>();
    final List<JsonObject> futures = new ArrayList<>();
    final Map<String, JsonObject> shareLinks = new HashMap<>();
    final Map<String, Att> trs = new HashMap<>();
    final Map<String, Att> uploads = new HashMap<>();
    final Map<String, JsonObject> mailShares = new HashMap<>();
    /** Up-link SMS checks: codes handed out (code -> expiry) and phones that texted one (-> expiry). */
    final Map<String, Long> upCodes = new HashMap<>();
    final Map<String, Long> upVerified = new HashMap<>();
    /** Phones that receive no codes (the carrier's setting): they prove themselves by texting up. */
    final Set<String> upOnly = new HashSet<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final Map<String, JsonObject> devices = new HashMap<>();
    private long seq = 10000;

    long next() {
        return ++seq;
    }

    String nextId() {
        return String.valueOf(next());
    }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String code6() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    // ---- accounts ------------------------------------------------------------------------

    static final class User {
        final int uid;
        String email;
        String password;
        String mobile = "";
        String mobileEmail = "";
        String fullName;
        String address = "";
        String avatar = "";
        int gender;
        long created = System.currentTimeMillis();
        long lastLoginTime;
        int teamId;
        /** Login asks for a second check by SMS to the bound phone (the user's security setting). */
        boolean secondaryVerification;
        final List<String> aliases = new ArrayList<>();
        final Map<Integer, Folder> folders = new LinkedHashMap<>();
        final Map<String, Msg> msgs = new LinkedHashMap<>();
        final Map<String, JsonObject> tags = new LinkedHashMap<>();
        final Map<String, JsonObject> contacts = new LinkedHashMap<>();
        final Map<String, JsonObject> groups = new LinkedHashMap<>();
        final JsonObject attrs = new JsonObject();
        final JsonObject config = new JsonObject();
        final List<JsonObject> signatures = new ArrayList<>();
        final Map<Integer, JsonObject> pops = new LinkedHashMap<>();
        final Map<Long, JsonObject> notes = new LinkedHashMap<>();
        final Map<String, JsonObject> resumes = new LinkedHashMap<>();
        final Map<String, Compose> composes = new HashMap<>();
        final List<String> devices = new ArrayList<>();

        User(int uid) {
            this.uid = uid;
        }

        String domain() {
            return email.substring(email.indexOf('@') + 1);
        }
    }

    static final class Session {
        String sid;
        String ssid;
        String coremail;
        User user;
        long last;
        /** When the app last said it is in use (x/heartbeat/app). */
        long heartbeat;
    }

    static final class Sms {
        String code;
        long expires;
    }

    static final class Folder {
        int id;
        String name;
        int parentId = -1;
        boolean system;
        boolean pop;
        int keepPeriod;
    }

    // ---- mail ----------------------------------------------------------------------------

    static final class Att {
        String id;
        String name;
        String contentType;
        byte[] data = new byte[0];
        boolean inlined;
        String key;
        String code;
        long expiry;
        String owner;

        Att copy() {
            Att a = new Att();
            a.id = id;
            a.name = name;
            a.contentType = contentType;
            a.data = data;
            a.inlined = inlined;
            a.key = key;
            a.code = code;
            a.expiry = expiry;
            return a;
        }
    }

    static final class Msg {
        String id;
        int fid;
        String from = "";
        List<String> to = new ArrayList<>();
        List<String> cc = new ArrayList<>();
        List<String> bcc = new ArrayList<>();
        String subject = "";
        String html = "";
        long sent;
        long received;
        JsonObject flags = new JsonObject();
        List<String> tags = new ArrayList<>();
        List<Att> atts = new ArrayList<>();
        List<Att> trs = new ArrayList<>();
        String rootid;
        String memo;
        String defer;
        int priority = 3;
        boolean requestReadReceipt;
        String encpwd;
        boolean keepPassword;
        JsonObject ctrls = new JsonObject();
        JsonObject calendar;
        long scheduleDate;
        /** Sender side: the copies delivered to local recipients (uid:mid). */
        List<String> copies = new ArrayList<>();
        /** Recipient side: the sender's message (uid:mid). */
        String origin;
        /** The compose attrs kept with a draft (restoreDraft / editMessage). */
        JsonObject composeAttrs;

        boolean flag(String name) {
            return Json.b(flags, name);
        }

        long size() {
            long size = html.length() + subject.length();
            for (Att a : atts) {
                size += a.data.length;
            }
            return size;
        }
    }

    /** A message being written: its attrs and the attachments uploaded to it. */
    static final class Compose {
        String id;
        JsonObject attrs = new JsonObject();
        final Map<String, Att> atts = new LinkedHashMap<>();
        String draftId;
    }

    // ---- net disc, teams -----------------------------------------------------------------

    static final class Node {
        String id;
        String parent;
        boolean folder;
        String name;
        byte[] data = new byte[0];
        String contentType;
        long created = System.currentTimeMillis();
        String uploader = "";
        String from = "";
        /** Size announced for a chunked upload still running (-1 when complete), and its CRC. */
        long expected = -1;
        String crc;
    }

    /** One net disc: the personal one of a user ("u<uid>") or a team's (its netDiskId). */
    static final class Disc {
        final String owner;
        final String root;
        final Map<String, Node> nodes = new LinkedHashMap<>();

        Disc(String owner, String root) {
            this.owner = owner;
            this.root = root;
        }
    }

    static final class Team {
        int id;
        String name;
        JsonObject info = new JsonObject();
        int adminUid;
        String netDiskId;
        final Map<Integer, String> departments = new LinkedHashMap<>();
        /** uid -> {departmentId, role, status} */
        final Map<Integer, JsonObject> members = new LinkedHashMap<>();
        /** uid -> application status (0 waiting, 1 approved, 2 refused) */
        final Map<Integer, Integer> applications = new LinkedHashMap<>();
        final List<JsonObject> mailGroups = new ArrayList<>();
        String invite;
    }

    // ---- users and sessions --------------------------------------------------------------

    User user(String address) {
        return address == null ? null : byAddress.get(Addr.email(address).toLowerCase(Locale.ROOT));
    }

    User createUser(String email, String password, String mobile) {
        email = email.trim().toLowerCase(Locale.ROOT);
        if (user(email) != null) {
            throw StubServer.error("FA_EMAIL_EXISTS", "邮箱已存在");
        }
        User u = new User((int) next());
        u.email = email;
        u.password = password;
        u.mobile = mobile == null ? "" : mobile;
        u.fullName = email.substring(0, email.indexOf('@'));
        String[][] system = {{"1", "收件箱"}, {"2", "草稿箱"}, {"3", "已发送"}, {"4", "已删除"}, {"5", "垃圾邮件"}, {"6", "病毒文件夹"}};
        for (String[] f : system) {
            Folder folder = new Folder();
            folder.id = Integer.parseInt(f[0]);
            folder.name = f[1];
            folder.system = true;
            u.folders.put(folder.id, folder);
        }
        u.attrs.addProperty("default_sender_address", email);
        u.attrs.addProperty("true_name", u.fullName);
        u.attrs.addProperty("pref_quota", 1024 * 1024);
        u.attrs.addProperty("pref_upload_size", 50 * 1024);
        u.attrs.addProperty("replyf", 1);
        u.attrs.addProperty("forwardf", 1);
        u.attrs.addProperty("addo", 1);
        u.attrs.addProperty("save_sent", 1);
        u.attrs.addProperty("maxlist", 25);
        u.config.addProperty("enableRecall", true);
        u.config.addProperty("enableMobileSign", 0);
        u.config.addProperty("mobileSign", "");
        u.config.addProperty("flags", 0);
        u.config.addProperty("enableDelay", false);
        u.config.addProperty("delaySec", 0);
        users.put(u.uid, u);
        byAddress.put(email, u);
        return u;
    }

    void addAlias(User u, String address) {
        address = address.toLowerCase(Locale.ROOT);
        User other = byAddress.get(address);
        if (other != null && other != u) {
            throw StubServer.error("FA_EMAIL_EXISTS", "邮箱已存在");
        }
        byAddress.put(address, u);
        if (!u.aliases.contains(address)) {
            u.aliases.add(address);
        }
    }

    Session login(User u, StubServer.Req r) {
        Session s = new Session();
        s.sid = token(16);
        s.ssid = token(16);
        s.coremail = token(12);
        s.user = u;
        s.last = System.currentTimeMillis();
        sessions.put(s.sid, s);
        u.lastLoginTime = s.last;
        r.setCookie("Coremail.sid", s.sid);
        r.setCookie("Coremail", s.coremail);
        r.setCookie("ssid", s.ssid);
        r.session = s;
        r.user = u;
        String device = r.headers.getOrDefault("device-id", "");
        boolean known = false;
        for (JsonObject rec : recentLogins.values()) {
            known |= device.equals(Json.s(rec, "deviceId")) && u.email.equals(Json.s(rec, "email"))
                    && Json.l(rec, "isDelete", 0) == 0;
        }
        if (!known) {
            long id = next();
            recentLogins.put(id, Json.o("id", id, "email", u.email, "deviceId", device, "resource", 1, "isDelete", 0,
                    "createTime", Json.date(s.last), "updateTime", Json.date(s.last)));
        }
        return s;
    }

    Session findSession(List<String> sids) {
        long now = System.currentTimeMillis();
        for (String sid : sids) {
            if (sid == null || sid.isEmpty()) {
                continue;
            }
            Session s = sessions.get(sid);
            if (s != null && now - s.last > SESSION_IDLE_MS) {
                sessions.remove(sid);
                s = null;
            }
            if (s != null) {
                s.last = now;
                return s;
            }
        }
        return null;
    }

    void endSessions(User u) {
        sessions.values().removeIf(s -> s.user == u);
    }

    // ---- SMS -----------------------------------------------------------------------------

    /** Issues a code to the phone; the "gateway" is the server's log. */
    void sendSms(String mobile, String purpose) {
        if (mobile == null || !mobile.matches("\\+?\\d{5,15}")) {
            throw StubServer.error("FA_INVALID_MOBILE", "手机号码格式不正确");
        }
        if (upOnly.contains(mobile)) {
            throw StubServer.error("FA_SMS_UP_ONLY", "该手机号无法接收验证码，请发送短信验证");
        }
        Sms s = new Sms();
        s.code = code6();
        s.expires = System.currentTimeMillis() + SMS_VALID_MS;
        sms.put(mobile, s);
        System.out.println("[stubserver sms] to " + mobile + " (" + purpose + "): code " + s.code);
    }

    /** Checks a code sent to the phone; it stays valid until it expires. */
    void checkSms(String mobile, String code) {
        Sms s = mobile == null ? null : sms.get(mobile);
        if (s == null || System.currentTimeMillis() > s.expires) {
            throw StubServer.error("FA_SMS_CODE_EXPIRED", "验证码已过期，请重新获取");
        }
        if (!s.code.equals(code)) {
            throw StubServer.error("FA_SMS_CODE_ERROR", "验证码错误");
        }
    }

    List<User> usersByMobile(String mobile) {
        List<User> out = new ArrayList<>();
        for (User u : users.values()) {
            if (!mobile.isEmpty() && mobile.equals(u.mobile)) {
                out.add(u);
            }
        }
        return out;
    }

    // ---- discs and teams -----------------------------------------------------------------

    Disc disc(User u, String uid) {
        String owner = uid == null || uid.isEmpty() || uid.equals(String.valueOf(u.uid)) ? "u" + u.uid : uid;
        Disc d = discs.get(owner);
        if (d == null) {
            Team team = null;
            for (Team t : teams.values()) {
                if (owner.equals(t.netDiskId)) {
                    team = t;
                }
            }
            if (!owner.equals("u" + u.uid) && team == null) {
                throw StubServer.error("FA_NO_PERMISSION", "无权访问该网盘");
            }
            d = new Disc(owner, nextId());
            Node root = new Node();
            root.id = d.root;
            root.folder = true;
            root.name = team == null ? "我的网盘" : team.name;
            d.nodes.put(root.id, root);
            if (team == null) {
                Node transit = new Node();
                transit.id = "9";
                transit.parent = root.id;
                transit.folder = true;
                transit.name = "超大附件";
                d.nodes.put(transit.id, transit);
            }
            discs.put(owner, d);
        }
        Team team = teams.get(u.teamId);
        if (!owner.equals("u" + u.uid) && (team == null || !owner.equals(team.netDiskId))) {
            throw StubServer.error("FA_NO_PERMISSION", "无权访问该网盘");
        }
        return d;
    }

    Team team(User u) {
        return teams.get(u.teamId);
    }
}
