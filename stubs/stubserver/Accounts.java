/*
 * Registers the account endpoints on the given StubServer, and each handler reads and changes the
 * shared State that register takes from the server. Phone checks take one of two paths: a
 * down-link code checked by State.checkSms, or, when no code is sent, an up-link record in
 * upVerified. That record is written only after upSms/getConfig has issued a code and
 * upSms/receive has matched it. A phone bound to several accounts turns loginWithCaptcha into a
 * ticket, which listEmailsByTicket and chooseEmailForCaptchaLogin then accept until it expires.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;

import stubserver.State.Session;
import stubserver.State.User;
import stubserver.StubServer.Req;

import static stubserver.StubServer.error;
import static stubserver.StubServer.ok;

/**
 * Stand-in backend: accounts of the stub server. Login and sessions, phone login, registration,
 * SMS codes, passwords, phone numbers, profile, settings, signatures, POP/IMAP accounts, version
 * check, and the plain answers for ads, tracking, logging and captcha.
 */
final class Accounts {

    /** The public half of the app's password key (X.509); the app encrypts with the private half. */
    private static final String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCo8MVqakYTRZP93hDof1T3scHX9iiMA5dPmyczZSN5+ecxDnO7tXi1JGzyZ6JcD7Ds8PTSpcNCqbou+hA2qN8HaYaH0QV2snQTgQEoYXj3KtloRKANZ3jkFg2mMcoXEMkHnI7RhS1dtpXMq38aJutWAoyHgKrtz2peyFuYBU3WRwIDAQAB";
    /** The number users text for an up-link SMS check. */
    static final String SMS_PROVIDER = "1069000000";
    /** The local part of each domain's customer-service mailbox (feedback mail goes there). */
    static final String SERVICE_MAILBOX = "helpdesk@";

    private Accounts() {
    }

    static void register(StubServer s) {
        State st = s.state;
        // ---- login / session
        s.pub("POST api/x/api/user/loginV3", r -> login(st, r));
        s.pub("uc:user.login", r -> login(st, r));
        s.on("user:getAttrs", r -> ok(attrs(r.user, Json.strings(r.json, "attrIds"))));
        s.on("user:setAttrs", r -> {
            JsonObject attrs = Json.obj(r.json, "attrs");
            String sender = Json.s(attrs, "default_sender_address");
            if (sender != null && !ownsAddress(st, r.user, sender)) {
                throw error("FA_INVALID_SENDER", "发件人地址不属于该帐号");
            }
            attrs.entrySet().forEach(e -> r.user.attrs.add(e.getKey(), e.getValue()));
            return ok(null);
        });
        s.pub("POST api/x/api/user/checkMobileForCaptchaLogin", r -> {
            if (st.usersByMobile(r.need("mobile")).isEmpty()) {
                throw error("FA_MOBILE_NOT_BOUND", "该手机号未绑定邮箱");
            }
            return ok(Json.o("smsType", st.upOnly.contains(r.need("mobile")) ? 2 : 0));
        });
        s.pub("POST api/x/api/user/sendCaptchaForLogin", r -> {
            String mobile = r.need("mobile");
            if (st.usersByMobile(mobile).isEmpty()) {
                throw error("FA_MOBILE_NOT_BOUND", "该手机号未绑定邮箱");
            }
            st.sendSms(mobile, "login");
            return ok(null);
        });
        s.pub("POST api/x/api/user/loginWithCaptcha", r -> {
            String mobile = r.need("mobile");
            checkPhone(st, mobile, r.s("smsCode"));
            List<User> users = st.usersByMobile(mobile);
            if (users.isEmpty()) {
                throw error("FA_MOBILE_NOT_BOUND", "该手机号未绑定邮箱");
            }
            if (users.size() > 1) {
                String ticket = State.token(12);
                st.tickets.put(ticket, Json.o("mobile", mobile, "expires", System.currentTimeMillis() + State.SMS_VALID_MS));
                throw new StubServer.Fail("FA_NEED_TO_CHOSE_EMAIL", "请选择要登录的邮箱", ticket);
            }
            Session session = st.login(users.get(0), r);
            return ok(loginVar(session, true));
        });
        s.pub("GET api/x/api/user/listEmailsByTicket", r -> {
            String ticket = r.need("ticketId");
            JsonArray emails = new JsonArray();
            boolean first = true;
            for (User u : ticketUsers(st, ticket)) {
                emails.add(Json.o("email", u.email, "avatar", u.avatar, "lastLogin", first));
                first = false;
            }
            return ok(Json.o("ticket", ticket, "emails", emails));
        });
        s.pub("POST api/x/api/user/chooseEmailForCaptchaLogin", r -> {
            List<User> allowed = ticketUsers(st, r.need("ticket"));
            JsonArray out = new JsonArray();
            for (String email : Json.strings(r.json, "emails")) {
                User u = st.user(email);
                if (u == null || !allowed.contains(u)) {
                    throw error("FA_BAD_USER", "帐号不正确，请重新设置");
                }
                out.add(loginVar(st.login(u, r), true));
            }
            st.tickets.remove(r.s("ticket"));
            return ok(out);
        });
        s.pub("POST api/x/api/user/appSecondaryVerificationCheckMobile", r -> {
            if (st.usersByMobile(r.need("mobile")).isEmpty()) {
                throw error("FA_MOBILE_NOT_BOUND", "手机号与帐号不匹配");
            }
            return ok(Json.o("smsType", st.upOnly.contains(r.need("mobile")) ? 1 : 0));
        });
        s.pub("POST api/x/api/user/secondaryVerificationSMSCode", r -> {
            User u = st.user(r.need("email"));
            String mobile = r.need("mobile");
            if (u == null || !mobile.equals(u.mobile)) {
                throw error("FA_MOBILE_NOT_MATCH", "手机号与帐号不匹配");
            }
            st.tickets.put("2fa:" + mobile, Json.o("email", u.email));
            st.sendSms(mobile, "secondary verification");
            return ok(null);
        });
        s.pub("POST api/x/api/user/secondaryVerification", r -> {
            String mobile = r.need("mobile");
            checkPhone(st, mobile, r.s("smsCode"));
            JsonObject pending = st.tickets.remove("2fa:" + mobile);
            User u = pending != null ? st.user(Json.s(pending, "email")) : r.s("email") != null ? st.user(r.s("email")) : null;
            if (u == null) {
                List<User> users = st.usersByMobile(mobile);
                u = users.isEmpty() ? null : users.get(0);
            }
            if (u == null || !mobile.equals(u.mobile)) {
                throw error("FA_MOBILE_NOT_MATCH", "手机号与帐号不匹配");
            }
            return ok(loginVar(st.login(u, r), true));
        });
        // risk/captcha service: answered plainly, never asks for a slider
        s.pub("GET api/x/api/captcha/getInitParams", r -> ok(Json.o("appId", "stubserver", "capTicket", State.token(8))));
        s.pub("uc:getMeta", r -> {
            User u = r.user;
            JsonObject var = Json.o("domain", u == null ? State.DOMAINS[0] : u.domain(), "domains", State.DOMAINS,
                    "isLogin", u != null, "virtualSeg", new String[0], "hasCustomed", false, "supportTel", "");
            if (u != null) {
                var.add("regInfo", Json.o("canBindMobile", u.mobileEmail.isEmpty(), "mobile", u.mobile, "email", u.email));
                var.add("userInfo", userInfo(u, r.session));
            }
            return ok(var);
        });
        // each hosted domain's customer-service mailbox, which the mobile meta names as its supportTel
        for (String domain : State.DOMAINS) {
            st.createUser(SERVICE_MAILBOX + domain, State.token(16), "");
        }
        s.pub("POST api/x/mobile/baseinfo", r -> {
            JsonObject var = new JsonObject();
            String[] keys = {"w88com", "w111com", "wEmailcn"};
            for (int i = 0; i < keys.length; i++) {
                var.add(keys[i], Json.o("domain", State.DOMAINS[i], "supportTel", SERVICE_MAILBOX + State.DOMAINS[i], "havingBeauty", false));
            }
            var.add("domainWhiteList", Json.tree(State.DOMAINS));
            return ok(var);
        });
        s.pub("GET api/x/mobile/list/accounts", r -> {
            String device = r.headers.getOrDefault("device-id", "");
            JsonArray out = new JsonArray();
            for (JsonObject rec : st.recentLogins.values()) {
                if (device.equals(Json.s(rec, "deviceId")) && Json.l(rec, "isDelete", 0) == 0) {
                    out.add(rec);
                }
            }
            return ok(out);
        });
        s.pub("DELETE api/x/mobile/del/account/{id}", r -> {
            JsonObject rec = st.recentLogins.get(Long.parseLong(r.params.get("id")));
            if (rec == null || !r.headers.getOrDefault("device-id", "").equals(Json.s(rec, "deviceId"))) {
                throw error("FA_NOT_FOUND", "记录不存在");
            }
            rec.addProperty("isDelete", 1);
            rec.addProperty("updateTime", Json.date(System.currentTimeMillis()));
            return ok(null);
        });
        s.on("uc:user.logout", r -> {
            st.sessions.remove(r.session.sid);
            r.setCookie("Coremail.sid", "");
            r.setCookie("Coremail", "");
            return ok(null);
        });
        s.on("POST api/x/heartbeat/app", r -> {
            r.session.heartbeat = System.currentTimeMillis();
            return ok(null);
        });
        // logging and tracking: accepted
        s.pub("POST api/x/mobile/log", r -> ok(null));
        s.pub("POST api/x/track/reportAction", r -> ok(null));
        s.pub("GET api/x/operational/{location}", r -> ok(s.advertisements.getOrDefault(r.params.get("location"), new JsonArray()).deepCopy()));

        // ---- registration, SMS, passwords, phones
        s.pub("uc:user.checkEmailForMobile", r -> ok(checkEmail(st, r.need("email"))));
        s.pub("uc:user.checkEmail", r -> {
            JsonObject c = checkEmail(st, r.need("email"));
            return ok(Json.o("isOk", Json.b(c, "isValid"), "isValid", Json.b(c, "isValid"), "message", Json.s(c, "message")));
        });
        s.pub("uc:user.checkMobileV2", r -> {
            String mobile = r.need("mobile");
            if (!mobile.matches("\\+?\\d{5,15}")) {
                throw new StubServer.Fail("FA_INVALID_MOBILE", "手机号码格式不正确", Json.o("isOk", false, "message", "手机号码格式不正确"));
            }
            if (st.usersByMobile(mobile).size() >= 5) {
                throw new StubServer.Fail("FA_MOBILE_LIMIT", "该手机号绑定的邮箱已达上限", Json.o("isOk", false, "message", "该手机号绑定的邮箱已达上限"));
            }
            return ok(Json.o("isOk", true, "message", "", "smsType", 0));
        });
        s.pub("uc:user.checkMobile", r -> {
            String mobile = r.need("mobile");
            boolean ok = mobile.matches("\\+?\\d{5,15}") && st.usersByMobile(mobile).size() < 5;
            String message = ok ? "" : "该手机号不能再注册邮箱";
            return Json.o("code", ok ? "S_OK" : "EX", "message", message, "var", Json.o("isOk", ok, "message", message));
        });
        s.pub("uc:user.sendSMSCode", r -> {
            st.sendSms(r.need("mobile"), r.s("type"));
            return ok(Json.o("isOk", true, "smsType", 0));
        });
        s.pub("uc:user.smsValid", r -> {
            st.checkSms(phoneOf(st, r), r.need("smsCode"));
            return ok(null);
        });
        StubServer.Handler register = r -> {
            String email = r.need("email").trim().toLowerCase(Locale.ROOT);
            JsonObject check = checkEmail(st, email);
            if (!Json.b(check, "isValid")) {
                throw error(st.user(email) != null ? "FA_EMAIL_EXISTS" : "FA_INVALID_EMAIL", Json.s(check, "message"));
            }
            String password = password(r);
            checkPasswordRule(password);
            String mobile = r.need("mobile");
            checkPhone(st, mobile, r.s("smsCode"));
            User u = st.createUser(email, password, mobile);
            Session session = st.login(u, r);
            return ok(Json.o("isOk", true, "canBindMobile", true, "userInfo", userInfo(u, session)));
        };
        s.pub("uc:user.registerV2", register);
        s.pub("uc:user.register", register);
        s.on("uc:user.bindMobile", r -> {
            bindMobile(st, r, Json.s(r.json, "domain"));
            return ok(null);
        });
        s.on("POST api/x/api/bindMobileV2", r -> {
            bindMobile(st, r, null);
            return ok(null);
        });
        s.on("uc:user.changeMobile", r -> {
            User u = r.user;
            String mobile = r.need("mobile");
            if (!mobile.equals(u.mobile)) {
                throw error("FA_MOBILE_NOT_MATCH", "原手机号不正确");
            }
            st.checkSms(mobile, r.need("smsCode"));
            String newMobile = r.need("newMobile");
            st.checkSms(newMobile, r.need("newSmsCode"));
            u.mobile = newMobile;
            return ok(null);
        });
        s.pub("uc:user.changePwd", r -> {
            User u = r.s("email") != null ? st.user(r.s("email")) : r.user;
            if (u == null) {
                throw error("FA_BAD_USER", "帐号不正确，请重新设置");
            }
            st.checkSms(u.mobile, r.need("smsCode"));
            String password = password(r);
            checkPasswordRule(password);
            u.password = password;
            st.endSessions(u);
            return ok(null);
        });
        s.pub("uc:user.resetPassPrep", r -> {
            User u = st.user(r.need("email"));
            if (u == null) {
                throw error("FA_BAD_USER", "该邮箱不存在");
            }
            boolean sent = false;
            if (r.b("resendCode") && !u.mobile.isEmpty()) {
                st.sendSms(u.mobile, "reset password");
                sent = true;
            }
            return ok(Json.o("isMailOK", true, "mobile", hide(u.mobile), "smsCodeSent", sent));
        });
        s.pub("uc:user.resetPass", r -> {
            User u = st.user(r.need("email"));
            String mobile = r.need("mobile");
            if (u == null || !mobile.equals(u.mobile)) {
                throw error("FA_MOBILE_NOT_MATCH", "手机号与帐号不匹配");
            }
            st.sendSms(mobile, "reset password");
            return ok(null);
        });
        s.on("uc:user.addEmailName", r -> {
            String email = r.need("email").trim().toLowerCase(Locale.ROOT);
            JsonObject check = checkEmail(st, email);
            if (!Json.b(check, "isValid")) {
                throw error("FA_EMAIL_EXISTS", Json.s(check, "message"));
            }
            st.addAlias(r.user, email);
            r.user.email = email;
            return ok(null);
        });
        s.pub("GET api/x/user/forgetEmailForApp/{phone}", r -> {
            String mobile = r.params.get("phone");
            checkPhone(st, mobile, r.s("smsCode"));
            List<String> emails = new ArrayList<>();
            for (User u : st.usersByMobile(mobile)) {
                emails.add(u.email);
            }
            return ok(emails);
        });
        s.pub("GET api/x/upSms/getConfig", r -> {
            String code = State.code6();
            st.upCodes.put(code, System.currentTimeMillis() + State.SMS_VALID_MS);
            return ok(Json.o("providerMobile", SMS_PROVIDER, "userCode", code, "content", code));
        });
        // the SMS gateway's callback for a text a phone sent to SMS_PROVIDER (up-link check)
        s.pub("POST api/x/upSms/receive", r -> {
            String content = r.need("content").trim();
            Long expires = st.upCodes.remove(content);
            if (expires == null || expires < System.currentTimeMillis()) {
                throw error("FA_SMS_CODE_ERROR", "验证码错误");
            }
            st.upVerified.put(r.need("mobile"), System.currentTimeMillis() + State.SMS_VALID_MS);
            return ok(null);
        });

        // ---- profile and settings
        s.on("uc:user.getInfo", r -> ok(userInfo(r.user, r.session)));
        s.on("uc:user.setInfo", r -> {
            User u = r.user;
            u.fullName = Json.s(r.json, "fullName", u.fullName);
            u.gender = Json.i(r.json, "gender", u.gender);
            u.address = Json.s(r.json, "address", u.address);
            u.avatar = Json.s(r.json, "avatar", u.avatar);
            u.attrs.addProperty("true_name", u.fullName);
            return ok(null);
        });
        s.on("POST api/x/file/uploadFullPath", r -> {
            StubServer.Part part = r.part();
            State.Att a = new State.Att();
            a.id = State.token(8);
            a.name = part.filename == null ? "file" : part.filename;
            a.contentType = part.contentType;
            a.data = part.data;
            st.uploads.put(a.id, a);
            return ok(base(r) + "api/x/file/get/" + a.id);
        });
        s.pub("GET api/x/file/get/{id}", r -> {
            State.Att a = st.uploads.get(r.params.get("id"));
            if (a == null) {
                throw error("FA_NOT_FOUND", "文件不存在");
            }
            return new StubServer.Raw(a.data, a.contentType, a.name);
        });
        s.pub("GET s/a/{avatar*}", r -> {
            String encoded = java.net.URLDecoder.decode(r.params.get("avatar").replaceFirst("^e-", ""), StandardCharsets.UTF_8.name());
            String email = new String(Base64.getMimeDecoder().decode(encoded.replace('-', '+').replace('_', '/').replace(' ', '+')), StandardCharsets.UTF_8);
            User u = st.user(email);
            String avatar = u == null ? "" : u.avatar;
            State.Att a = avatar.contains("api/x/file/get/") ? st.uploads.get(avatar.substring(avatar.lastIndexOf('/') + 1)) : null;
            if (a == null) {
                throw error("FA_NOT_FOUND", "没有头像");
            }
            return new StubServer.Raw(a.data, a.contentType, null);
        });
        s.on("GET user/avatarByEmail/{uid}", r -> {
            User u = st.users.get(Integer.parseInt(r.params.get("uid")));
            if (u == null) {
                throw error("FA_BAD_USER", "帐号不正确，请重新设置");
            }
            return ok(userInfo(u, null));
        });
        s.on("user:getHeadImageData", r -> {
            String avatar = r.user.avatar;
            State.Att a = avatar.contains("api/x/file/get/") ? st.uploads.get(avatar.substring(avatar.lastIndexOf('/') + 1)) : null;
            if (a == null) {
                throw error("FA_NOT_FOUND", "没有头像");
            }
            return new StubServer.Raw(a.data, a.contentType, null);
        });
        s.on("POST api/x/feedBackLogin", r -> {
            JsonObject f = Json.copy(r.json);
            f.addProperty("uid", r.user.uid);
            f.addProperty("time", Json.date(System.currentTimeMillis()));
            st.feedback.add(f);
            return ok(null);
        });
        s.on("user:getSignatures", r -> ok(r.user.signatures));
        s.on("GET api/x/userConfig", r -> ok(r.user.config));
        s.on("POST api/x/userConfig", r -> {
            r.json.entrySet().forEach(e -> r.user.config.add(e.getKey(), e.getValue()));
            return ok(null);
        });

        // ---- POP/IMAP proxy accounts (kept; the stub reaches no outside server)
        s.on("GET api/x/mailProxy/proxyAccount", r -> ok(pops(r.user)));
        s.on("user:getPOPAccounts", r -> ok(pops(r.user)));
        s.on("POST api/x/mailProxy/proxyAccount", r -> {
            JsonArray ids = new JsonArray();
            for (JsonElement e : Json.arr(r.json, "items")) {
                JsonObject item = e.getAsJsonObject();
                checkPop(item);
                String username = Json.s(item, "username");
                for (JsonObject p : r.user.pops.values()) {
                    if (username.equalsIgnoreCase(Json.s(p, "username"))) {
                        throw error("FA_SAME_USER", "此帐号已存在，无法重复添加");
                    }
                }
                State.Folder folder = Mail.createFolder(st, r.user, Json.s(item, "folderName", username), -1);
                int id = (int) st.next();
                JsonObject pop = Json.copy(item);
                pop.addProperty("id", id);
                pop.addProperty("fid", folder.id);
                pop.addProperty("uid", String.valueOf(r.user.uid));
                pop.addProperty("type", Json.s(item, "type", "pop3"));
                pop.addProperty("senderType", 0);
                pop.add("stats", Json.o("code", "S_OK", "startTime", "", "endTime", "", "failedMessage", ""));
                if (Json.s(pop, "name", "").isEmpty()) {
                    pop.addProperty("name", username);
                }
                r.user.pops.put(id, pop);
                ids.add(id);
            }
            return ok(ids);
        });
        s.on("PUT api/x/mailProxy/proxyAccount", r -> {
            List<JsonElement> items = new ArrayList<>();
            Json.arr(r.json, "items").forEach(items::add);
            if (r.json.has("id")) {
                items.add(r.json);
            }
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                JsonObject pop = r.user.pops.get(Json.i(item, "id", -1));
                if (pop == null) {
                    throw error("FA_NOT_FOUND", "帐户不存在");
                }
                item.entrySet().forEach(x -> {
                    if (!x.getKey().equals("id") && !x.getKey().equals("items")) {
                        pop.add(x.getKey(), x.getValue());
                    }
                });
            }
            return ok(null);
        });
        s.on("DELETE api/x/mailProxy/proxyAccount", r -> {
            for (String id : Json.strings(r.json, "ids")) {
                if (r.user.pops.remove(Integer.parseInt(id)) == null) {
                    throw error("FA_NOT_FOUND", "帐户不存在");
                }
            }
            return ok(null);
        });
        s.on("user:syncPOPAccounts", r -> {
            List<String> ids = Json.strings(r.json, "ids");
            if (r.json.has("id")) {
                ids.add(Json.s(r.json, "id"));
            }
            for (String id : ids) {
                JsonObject pop = r.user.pops.get(Integer.parseInt(id));
                if (pop == null) {
                    throw error("FA_NOT_FOUND", "帐户不存在");
                }
                String now = Json.date(System.currentTimeMillis());
                pop.add("stats", Json.o("code", "S_OK", "startTime", now, "endTime", now, "failedMessage", ""));
            }
            return ok(null);
        });
        s.on("user:checkPOPAccount", r -> {
            checkPop(r.json.has("items") ? Json.arr(r.json, "items").get(0).getAsJsonObject() : r.json);
            return ok(null);
        });
        s.on("GET api/x/mobile/popImapConfig", r -> {
            JsonArray out = new JsonArray();
            for (String d : State.DOMAINS) {
                JsonObject pop = Json.o("server", "pop." + d, "useSSL", true, "type", "pop3", "port", 110, "sslPort", 995,
                        "smtpHost", "smtp." + d, "smtpUseSSL", true, "smtpSSLPort", 465, "smtpPort", 25);
                JsonObject imap = Json.o("server", "imap." + d, "useSSL", true, "type", "imap", "port", 143, "sslPort", 993,
                        "smtpHost", "smtp." + d, "smtpUseSSL", true, "smtpSSLPort", 465, "smtpPort", 25);
                out.add(Json.o("domain", d, "defaultType", "imap", "displayable", true, "iconUrl", "", "largeIconUrl", "",
                        "pop3", pop, "imap", imap));
            }
            return ok(out);
        });

        // ---- push registration and versions
        s.pub("POST mailserver/push/device", r -> {
            st.devices.put(Json.s(r.json, "deviceId", ""), Json.copy(r.json));
            return ok(null);
        });
        s.pub("POST api/x/push/device", r -> {
            String deviceId = Json.s(r.json, "deviceId", "");
            if (Json.i(r.json, "eventType", 1) == 3) {
                st.devices.remove(deviceId);
            } else {
                st.devices.put(deviceId, Json.copy(r.json));
            }
            return ok(null);
        });
        s.pub("GET api/x/app/checkVersionV2", r -> {
            JsonObject latest = s.latestVersion;
            long client = Long.parseLong(r.headers.getOrDefault("version-code", "0").replaceAll("\\D", "0"));
            if (latest == null || Json.l(latest, "versionCode", 0) <= client) {
                return ok(Json.o("versionName", r.headers.getOrDefault("version-name", ""), "versionCode", client,
                        "updateType", 0, "updateContent", "", "downloadUrl", ""));
            }
            JsonObject var = Json.copy(latest);
            var.remove("apk");
            var.addProperty("downloadUrl", base(r) + "api/x/app/download/" + Json.s(latest, "versionCode") + ".apk");
            return ok(var);
        });
        s.pub("GET api/x/app/download/{file}", r -> {
            JsonObject latest = s.latestVersion;
            if (latest == null || !r.params.get("file").equals(Json.s(latest, "versionCode") + ".apk")) {
                throw error("FA_NOT_FOUND", "安装包不存在");
            }
            return new StubServer.Raw(Base64.getDecoder().decode(Json.s(latest, "apk")),
                    "application/vnd.android.package-archive", r.params.get("file"));
        });
    }

    // ---- helpers -------------------------------------------------------------------------

    static String base(Req r) {
        return "http://" + r.headers.getOrDefault("host", "127.0.0.1") + "/";
    }

    private static Object login(State st, Req r) {
        String email = r.need("email");
        User u = st.user(email);
        String password = password(r);
        if (u == null || !u.password.equals(password)) {
            throw error("FA_BAD_PASSWORD", "帐号或密码不正确");
        }
        if (u.secondaryVerification) {
            throw new StubServer.Fail("SE_VERIFICATION", "请完成登录二次验证", hide(u.mobile));
        }
        Session session = st.login(u, r);
        return ok(loginVar(session, false));
    }

    private static JsonObject loginVar(Session s, boolean token) {
        JsonObject var = Json.o("sid", s.sid, "ssid", s.ssid, "userInfo", userInfo(s.user, s));
        if (token) {
            var.addProperty("token", s.coremail);
        }
        return var;
    }

    static JsonObject userInfo(User u, Session s) {
        // "email" is the custom-name address: none while the phone-number mailbox is the only one
        return Json.o("uid", u.uid, "sid", s == null ? null : s.sid, "email", u.email.equals(u.mobileEmail) ? "" : u.email, "loginEmail", u.email,
                "primaryEmail", u.email, "fullName", u.fullName, "mobile", u.mobile, "hideMobile", hide(u.mobile),
                "mobileEmail", u.mobileEmail, "hideMobileEmail", hide(u.mobileEmail), "signature", Json.s(u.config, "mobileSign", ""),
                "address", u.address, "avatar", u.avatar, "gender", u.gender, "type", 0, "locale", "zh_CN",
                "lastLoginTime", u.lastLoginTime / 1000);
    }

    private static JsonObject attrs(User u, List<String> ids) {
        JsonObject all = Json.copy(u.attrs);
        all.addProperty("email", u.email);
        all.addProperty("primary_email", u.email);
        all.addProperty("mobile_number", u.mobile);
        all.addProperty("gender", u.gender);
        if (ids.isEmpty()) {
            return all;
        }
        JsonObject out = new JsonObject();
        for (String id : ids) {
            if (all.has(id)) {
                out.add(id, all.get(id));
            }
        }
        return out;
    }

    static boolean ownsAddress(State st, User u, String address) {
        if (st.user(address) == u || address.matches("@\\d+") && u.pops.containsKey(Integer.parseInt(address.substring(1)))) {
            return true;
        }
        for (JsonObject p : u.pops.values()) {
            if (Addr.email(address).equalsIgnoreCase(Json.s(p, "username", ""))) {
                return true;
            }
        }
        return false;
    }

    /** The password of a request: RSA text decrypted with the public key when isEncrypt is set. */
    static String password(Req r) {
        String value = r.need("password");
        if (!r.b("isEncrypt")) {
            return value;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(RSA_PUBLIC_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw error("FA_BAD_PASSWORD", "帐号或密码不正确");
        }
    }

    private static void checkPasswordRule(String password) {
        if (password.length() < 6 || password.length() > 32) {
            throw error("FA_INVALID_PASSWORD", "密码长度需为6-32位");
        }
    }

    private static JsonObject checkEmail(State st, String email) {
        email = email.trim().toLowerCase(Locale.ROOT);
        String message = "";
        boolean valid = Addr.valid(email);
        if (!valid) {
            message = "邮箱格式不正确";
        } else if (st.user(email) != null) {
            valid = false;
            message = "该邮箱已被注册";
        }
        JsonArray recommend = new JsonArray();
        if (!valid && email.contains("@")) {
            String name = email.substring(0, email.indexOf('@')).replaceAll("[^a-z0-9._-]", "");
            String domain = email.substring(email.indexOf('@'));
            for (int n = 1; recommend.size() < 3 && n < 100 && !name.isEmpty(); n++) {
                if (st.user(name + n + domain) == null) {
                    recommend.add(name + n + domain);
                }
            }
        }
        return Json.o("result", valid ? 0 : 1, "email", email, "isValid", valid, "isOK", valid, "reservedType", 0,
                "price", 0, "message", message, "recommendEmails", recommend);
    }

    /** A phone proved by a down-link code, or (no code) by an up-link text the gateway reported. */
    private static void checkPhone(State st, String mobile, String smsCode) {
        if (smsCode != null && !smsCode.isEmpty()) {
            st.checkSms(mobile, smsCode);
            return;
        }
        Long until = st.upVerified.get(mobile);
        if (until == null || until < System.currentTimeMillis()) {
            throw error("FA_SMS_NOT_RECEIVED", "未收到验证短信，请先发送短信");
        }
    }

    private static String phoneOf(State st, Req r) {
        if (r.s("mobile") != null) {
            return r.s("mobile");
        }
        User u = r.s("email") != null ? st.user(r.s("email")) : null;
        if (u == null) {
            u = r.user;
        }
        if (u == null || u.mobile.isEmpty()) {
            throw error("FA_MOBILE_NOT_BOUND", "帐号未绑定手机号");
        }
        return u.mobile;
    }

    private static void bindMobile(State st, Req r, String domain) {
        User u = r.user;
        String mobile = r.need("mobile");
        st.checkSms(mobile, r.need("smsCode"));
        if (domain != null) {
            domain = domain.replaceFirst("^\\.", "");
        }
        boolean hosted = false;
        for (String d : State.DOMAINS) {
            hosted |= d.equals(domain);
        }
        String mobileEmail = mobile + "@" + (hosted ? domain : u.domain());
        st.addAlias(u, mobileEmail);
        u.mobile = mobile;
        u.mobileEmail = mobileEmail;
    }

    private static List<User> ticketUsers(State st, String ticket) {
        JsonObject t = st.tickets.get(ticket);
        if (t == null || Json.l(t, "expires", 0) < System.currentTimeMillis()) {
            throw error("FA_TICKET_EXPIRED", "登录已过期，请重新验证");
        }
        return st.usersByMobile(Json.s(t, "mobile"));
    }

    /** The POP/IMAP accounts as listed: without their passwords. */
    private static List<JsonObject> pops(User u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : u.pops.values()) {
            JsonObject c = Json.copy(p);
            c.remove("password");
            c.remove("smtpPassword");
            out.add(c);
        }
        return out;
    }

    private static void checkPop(JsonObject item) {
        for (String key : new String[]{"username", "server"}) {
            if (Json.s(item, key, "").isEmpty()) {
                throw error("FA_BAD_SERVER", "服务器地址或端口不正确，请重新设置");
            }
        }
        if (!Addr.valid(Json.s(item, "username"))) {
            throw error("FA_BAD_USER", "帐号不正确，请重新设置");
        }
    }

    static String hide(String s) {
        if (s != null && s.contains("@")) {
            String name = s.substring(0, s.indexOf('@'));
            return name.substring(0, Math.min(3, name.length())) + "***" + s.substring(s.indexOf('@'));
        }
        if (s == null || s.length() < 7) {
            return s == null ? "" : s;
        }
        return s.substring(0, 3) + "****" + s.substring(7);
    }
}
