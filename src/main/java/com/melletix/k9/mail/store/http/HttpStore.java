/*
 * Talks to a webmail server's JSON-over-HTTP API for account work (email and mobile checks, SMS
 * and mail codes, registration, password change, phone binding, login, push tokens) and builds the
 * JSON bodies that folder code sends for mailbox operations. Session state lives in StoreConfig:
 * every request sends storeConfig.getCookieSet() as its Cookie header, refreshCookiesFromResponse
 * replaces that set from each successful reply's Set-Cookie headers, and command URLs embed the
 * current cookie SID. getHttpClient lazily builds one client, context and cookie store that every
 * request path shares. Login posts encrypted credentials, then calls getMeta and fetchUserInfo;
 * sendRequest can re-run login once when the server reports an expired session.
 */
package com.melletix.k9.mail.store.http;

import android.text.TextUtils;
import android.util.Log;

import com.example.baselib.GlobalConfig;
import com.example.baselib.helper.encrypt.EncryptConstant;
import com.example.baselib.helper.encrypt.RsaHelper;
import com.example.baselib.sp.SharedPreferencesUtils;
import com.example.baselib.store.UserInfoStore;
import com.melletix.k9.helper.RiskManager;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.ConnectionSecurity;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.K9MailLib;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.filter.Base64;
import com.melletix.k9.mail.ssl.TrustManagerFactory;
import com.melletix.k9.mail.store.StoreConfig;
import com.melletix.k9.mail.transport.HttpTools;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Only the two performPost overloads are synchronized; sendRequest, the login path and
 * getHttpClient take no lock of their own, though they share httpClient, httpContext and
 * authCookies.
 */
public class HttpStore {
    public static final String TAG = "HttpStore";
    public static boolean authenticated = false;
    public static boolean attached = false;
    /**
     * These static fields are shared by every HttpStore instance; checkLoginResult writes the
     * three login fields and performPost's failure path writes the three register fields from an
     * HttpResult reply.
     */
    public static String loginMessage = "";
    public static String registerMessage = "";
    /**
     * loginVar and registerVar hold the var of a failed reply cast to String; on the next login or
     * register they are sent back as transId, but only when RiskManager also has a non-empty sec
     * code and ticket.
     */
    public static String loginVar = "";
    public static String registerVar = "";
    public static String loginCode = "";
    public static String registerCode = "";
    /**
     * Holds the session state the store reads on every call: the cookie set used for the Cookie
     * header and the SID put into command URLs.
     */
    private final StoreConfig storeConfig;
    private final WMHttpClient.WMHttpClientFactory httpClientFactory;
    private final TrustManagerFactory trustManagerFactory;

    /**
     * httpClient, httpContext and authCookies stay null until the first getHttpClient call, which
     * creates all three together.
     */
    private WMHttpClient httpClient = null;
    private HttpContext httpContext = null;
    private CookieStore authCookies = null;

    /**
     * Stays 0 until performFormBasedAuthentication succeeds and sets it to 3; sendRequest re-logs
     * in on a 440 reply only when it is 3.
     */
    private short authenticationType = 0;
    private String cachedLoginUrl;
    private HttpFolder sendFolder = null;
    /**
     * Cache for getFolder, keyed by folder name, so repeated lookups of one name return the same
     * HttpFolder.
     */
    private Map<String, HttpFolder> folderList = new HashMap<>();

    private String hostname;
    private int port;
    private ConnectionSecurity mConnectionSecurity;
    private String username;
    private String password;
    private String alias;


    private String path;
    private String mailboxPath;
    private String formBasedAuthPath;

    /**
     * Built once in the constructor from the normalized root, path and mailbox path; later changes
     * to settings do not affect it.
     */
    private String baseUrl;
    private String authString;

    public HttpStore(TrustManagerFactory trustManagerFactory, HttpStoreSettings settings, StoreConfig storeConfig) {
        this(trustManagerFactory, settings, storeConfig, new WMHttpClient.WMHttpClientFactory());
    }

    public HttpStore(TrustManagerFactory trustManagerFactory, HttpStoreSettings settings, StoreConfig storeConfig,
            WMHttpClient.WMHttpClientFactory wmHttpClientFactory) {
        this.storeConfig = storeConfig;
        this.httpClientFactory = wmHttpClientFactory;
        this.trustManagerFactory = trustManagerFactory;

        hostname = settings.host;
        port = settings.port;
        mConnectionSecurity = settings.connectionSecurity;

        username = settings.username;
        password = settings.password;
        alias = settings.alias;

        path = settings.path;
        formBasedAuthPath = settings.authPath;
        mailboxPath = settings.mailboxPath;

        // Null or empty path defaults to "/api"; any other path gets a leading slash if it lacks
        // one, so "api" becomes "/api".
        if (path == null || path.equals("")) {
            path = "/api";
        } else if (!path.startsWith("/")) {
            path = "/" + path;
        }
        // Without a mailbox path the alias is used; alias "bob" gives "/bob", while "box/bob" is
        // normalized to "/box/bob".
        if (mailboxPath == null || mailboxPath.equals("")) {
            mailboxPath = "/" + alias;
        } else if (!mailboxPath.startsWith("/")) {
            mailboxPath = "/" + mailboxPath;
        }

        // The form auth path is only normalized when non-empty, so null or "" are kept as they
        // are.
        if (formBasedAuthPath != null && !formBasedAuthPath.equals("")) {
            if (!formBasedAuthPath.startsWith("/")) {
                formBasedAuthPath = "/" + formBasedAuthPath;
            }
        }

        baseUrl = getRoot() + path + mailboxPath;
        // Basic credentials are the Base64 of "username:password"; they are computed once here and
        // not refreshed if the password changes.
        authString = "Basic " + Base64.encode(username + ":" + password);
    }

    private String getRoot() {
        String hostUrl;
        // Only ConnectionSecurity.NONE gives plain http; every other security mode gives https,
        // and the port is always written explicitly.
        if (mConnectionSecurity == ConnectionSecurity.NONE) {
            hostUrl = "http" + "://" + hostname + ":" + port;
        } else {
            hostUrl = "https" + "://" + hostname + ":" + port;
        }
        return hostUrl;
    }

    /**
     * The SID is read from StoreConfig on each call, so a URL built after a re-login carries the
     * new SID; the template receives SID first, then the command.
     */
    public String getCommandURL(String command) {
        return String.format(HttpConstants.getHttpCommonUrl(),
                storeConfig.getCookieSID(), command);
    }

    /**
     * Same as getCommandURL but filled into the user-center template; all account calls in this
     * class (check, SMS, register, meta, login) use it.
     */
    public String getUCCommandURL(String command) {
        return String.format(HttpConstants.getUCCommonUrl(),
                storeConfig.getCookieSID(), command);
    }

    /**
     * The contact template takes its arguments in a different order: command first, then SID, then
     * two empty strings for its remaining slots.
     */
    public String getContactCommandURL(String command) {
        return String.format(HttpConstants.getContactCommonUrl(), command,
                storeConfig.getCookieSID(), "", "");
    }

    HttpContext getHttpContext() {
        return httpContext;
    }

    /**
     * Returns 3 after a successful form login and 0 before; folder code can use it to know whether
     * login has happened.
     */
    short getAuthentication() {
        return authenticationType;
    }

    StoreConfig getStoreConfig() {
        return storeConfig;
    }

    /**
     * Validating settings means running the full authenticate sequence, so it throws
     * MessagingException when the server rejects the credentials or is unreachable.
     */
    public void checkSettings() throws MessagingException {
        authenticate();
    }

    /**
     * 检查邮箱地址是否可用
     */
    public CheckResult checkMailName(String email) throws MessagingException {
        // 设置参数
        Object obj;
        // Starts from an empty CheckResult so the caller always gets a non-null object, even when
        // performPost returns null or an HttpResult from its failure path.
        CheckResult result = null;
        Map<String, Object> map = new HashMap<>();
        map.put("email", email);

        result = new CheckResult();
        // The body is {"email": email}; the reply is parsed straight into CheckResult by
        // performPost.
        obj = performPost(getUCCommandURL("uc:user.checkEmail"), map, CheckResult.class);
        if (obj instanceof CheckResult) {
            result = (CheckResult) obj;
        }

        return result;
    }


    /**
     * 检查手机号是否可用
     *
     * @param mobile 手机号码
     */
    public CheckMobileResult checkMobile(String mobile) throws MessagingException {


        // 设置参数
        Map<String, Object> map = new HashMap<>();
        // The body is {"mobile": mobile}.
        map.put("mobile", mobile);

        Object o = null;
        CheckMobileResult result = null;
        // The empty result is kept so that a null or HttpResult reply still yields a non-null
        // CheckMobileResult; the next line replaces o with the real reply.
        o = result = new CheckMobileResult();
        o = performPost(getUCCommandURL("uc:user.checkMobile"), map, CheckMobileResult.class);
        // A reply parsed as CheckMobileResult is returned as is.
        if (o != null && o instanceof CheckMobileResult) {
            result = (CheckMobileResult) o;
        } else if (o instanceof HttpResult) {
            HttpResult r = ((HttpResult) o);
            result.code = r.code;
            result.message = r.message;
            result.var = null;
        }

        return result;
    }


    /**
     * 发送短信验证码
     *
     * @param mobile 手机号码
     * @param type   类型
     */
    public SMSCodeResult sendSMSCode(String mobile, String type) {

        // 设置参数
        Map<String, Object> map = new HashMap<>();
        // Both fields are passed through unchanged; the body is {"mobile": ..., "type": ...}.
        map.put("mobile", mobile);
        map.put("type", type);
        Object o = null;
        // An empty SMSCodeResult is returned when performPost yields null or an HttpResult.
        SMSCodeResult result = new SMSCodeResult();

        o = performPost(getUCCommandURL("uc:user.sendSMSCode"), map, SMSCodeResult.class);
        if (o instanceof SMSCodeResult) {
            result = (SMSCodeResult) o;
        }

        return result;
    }

    /**
     * register
     *
     * @param mobile  电话
     * @param pwd     密码
     * @param smsCode smscode
     * @param mailbox 邮箱
     */
    public RegisterResult register(String mobile, String pwd, String smsCode, String mailbox) {

        // 设置参数
        Map<String, Object> map = new HashMap<>();

        try {
            // The password is encrypted by RsaHelper with key bytes from EncryptConstant; if that
            // throws, an empty RegisterResult is returned and no request is sent.
            map.put("password", RsaHelper.encryptByPrivateKey(pwd.getBytes(), EncryptConstant.getPrivateKey().getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
            return new RegisterResult();
        }
        // Tells the server the password field is encrypted; every call here that sends a password
        // also sets this flag.
        map.put("isEncrypt", true);
        map.put("mobile", mobile);
        map.put("smsCode", smsCode);
        map.put("email", mailbox);

        Object o = null;
        RegisterResult result = null;
        result = new RegisterResult();
        // performPost adds the risk header for this command and, when RiskManager has a sec code
        // and ticket and registerVar is set, the captcha fields.
        o = performPost(getUCCommandURL("uc:user.register"), map, RegisterResult.class);
        if (o != null && o instanceof RegisterResult) {
            result = (RegisterResult) o;
            // The SID is stored only when the reply carries a non-empty userInfo.sid; because
            // getUCCommandURL reads the SID, the getMeta call below then uses it.
            if (result.var != null && result.var.userInfo != null && !TextUtils.isEmpty(result.var.userInfo.sid)) {
                storeConfig.updateCookieSID(result.var.userInfo.sid);
            }
            // 注册成功，调用meta接口
            getMeta(true, false);
        } else if (o != null && o instanceof HttpResult) {
            // When the reply could only be parsed as HttpResult, the error is kept in httpResult
            // rather than losing it.
            result.httpResult = (HttpResult) o;
        }
        return result;
    }


    /**
     * 忘记密码修改密码
     */
    public ChangePwdResult changePwd(String email, String pwd, String smsCode) {

        // 设置参数
        Map<String, Object> map = new HashMap<>();
        // Body keys sent: email, password (encrypted), isEncrypt and smsCode.
        Object o = null;

        map.put("email", email);
        try {
            // If encryption throws, the error is only printed and the request is still sent
            // without a password key.
            map.put("password", RsaHelper.encryptByPrivateKey(pwd.getBytes(), EncryptConstant.getPrivateKey().getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("isEncrypt", true);
        map.put("smsCode", smsCode);


        ChangePwdResult result = null;
        result = new ChangePwdResult();
        // The reply becomes the result only when it parsed as ChangePwdResult; otherwise the empty
        // result is returned.
        o = performPost(getUCCommandURL("uc:user.changePwd"), map, ChangePwdResult.class);
        if (o instanceof ChangePwdResult) {
            result = (ChangePwdResult) o;
        }

        return result;
    }

    /**
     * 调用meta接口
     *
     * @param isRegister  是否返回注册信息
     * @param isFromLogin 是否返回用户信息
     */
    public MetaResult getMeta(boolean isRegister, boolean isFromLogin) {

        // 设置参数
        Map<String, Object> map = new HashMap<>();
        // regInfo asks for registration info and userInfo for the user's profile; register passes
        // true/false and login passes false/true.
        map.put("regInfo", isRegister);
        map.put("userInfo", isFromLogin);
        Object o = null;

        MetaResult result = null;
        result = new MetaResult();
        // getMeta never returns null: a null or HttpResult reply leaves the empty MetaResult in
        // place.
        o = performPost(getUCCommandURL("uc:getMeta"), map, MetaResult.class);
        if (o instanceof MetaResult) {
            result = (MetaResult) o;
        }

        return result;
    }

    /**
     * 绑定手机
     *
     * @param isRegister 是不是in注册还是更改 false是更改  true 是注册
     */
    public BindMobileResult bindMobile(String domain, boolean isRegister, String mobile, String pwd, String smsCode) {

        // 设置参数
        Map<String, Object> map = new HashMap<>();
        // Body keys: domain, inRegister, mobile, password (encrypted), isEncrypt and smsCode.
        map.put("domain", domain);
        map.put("inRegister", isRegister);
        map.put("mobile", mobile);
        try {
            // As in changePwd, an encryption failure is only printed and the request goes out
            // without a password.
            map.put("password", RsaHelper.encryptByPrivateKey(pwd.getBytes(), EncryptConstant.getPrivateKey().getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("isEncrypt", true);
        map.put("smsCode", smsCode);
        Object o = null;

        BindMobileResult result = null;
        result = new BindMobileResult();
        // Returns the empty BindMobileResult unless the reply parsed as BindMobileResult.
        o = performPost(getUCCommandURL("uc:user.bindMobile"), map, BindMobileResult.class);
        if (o instanceof BindMobileResult) {
            result = (BindMobileResult) o;
        }

        return result;
    }


    /**
     * 发送重置密码验证码
     */
    public EmailCodeResult sendMailCode(String mailbox, boolean resendCode) {

        // 设置参数
        Map<String, Object> map = new HashMap<>();
        map.put("email", mailbox);
        // resendCode is passed through as a boolean field of the body.
        map.put("resendCode", resendCode);

        Object o = null;
        EmailCodeResult result = null;
        result = new EmailCodeResult();

        // The request goes to the user-center reset-password preparation command.
        o = performPost(getUCCommandURL("uc:user.resetPassPrep"), map, EmailCodeResult.class);
        if (o instanceof EmailCodeResult) {
            result = (EmailCodeResult) o;
        }

        return result;
    }


    public TagResult getUserTags() {

        // An empty map makes performPost send the body "{}".
        HashMap<String, Object> map = new HashMap<>();
        Object o = null;
        o = performPost(getContactCommandURL("mbox:listTags"), map, TagResult.class);
        // Unlike the account calls, this returns null instead of an empty result when the reply is
        // not a TagResult.
        return o instanceof TagResult ? (TagResult) o : null;
    }

    /**
     * Gets the folders list in the personal namespace of the account.
     *
     * @return List with existing folders.
     */
    public List<HttpFolder> getPersonalNamespaces() throws MessagingException {
        // Fetches the client first so httpContext is created before the request.
        WMHttpClient httpClient = getHttpClient();
        String commandUrl = getCommandURL("mbox:getAllFolders");
        // Body {"flush":true,"stats":true,"threads":true}, built by getSpecialFoldersList.
        StringEntity messageBody = getSpecialFoldersList();

        Gson gson = JsonUtils.getJSONBuilder();
        HttpFoldersResult retFolders = null;

        String folderJson = null;
        Map<String, String> headers = new HashMap<>();
        // sendRequest sets the Cookie header again after copying caller headers, so this entry is
        // overwritten with the same value.
        headers.put("Cookie", storeConfig.getCookieSet());

        // doLogin is false, so an expired-session reply (440 or 202) throws instead of logging in
        // again.
        folderJson = this.sendRequest(commandUrl, "POST", messageBody, headers, false);
        // The folder list is the var field of the parsed HttpFoldersResult.
        retFolders = gson.fromJson(folderJson, HttpFoldersResult.class);

        return retFolders.var;

    }

    /**
     * Gets the folder stats for the list of folder ids provided
     *
     * @param folders List with folder ids to load.
     * @return Map<folder  ,  status > for each requested folder, can be empty if  folders param is null or empty
     */
    public Map getFolderStatus(List<String> folders) throws MessagingException {
        Map<String, String> headers = new HashMap<>();

        // A null or empty list returns an empty map without any network call.
        if (folders == null || folders.isEmpty()) {
            return new HashMap<>();
        }

        String commandUrl = getCommandURL("mbox:getFolderStats");
        // The ids are sent as {"ids":[...]} built by the array overload of getMessageCountParams.
        String countParams = getMessageCountParams(folders.toArray(new String[folders.size()]));
        // doLogin is true here, so an expired session triggers one re-login and retry inside
        // sendRequest.
        HttpResult result = processRequest(commandUrl, "POST", countParams, headers, true);

        if (result != null && result.var != null) {
           // Gson deserializes an untyped JSON object field into LinkedTreeMap, which is what this
           // cast relies on; the map is keyed by folder id.
           return (LinkedTreeMap) result.var;
        }
        // Reached when the reply had no var; only logged when protocol debugging is on.
        if (K9MailLib.isDebug() && K9MailLib.DEBUG_PROTOCOL_HTTP) {
            Timber.v("Counted messages and http returned: %d", 0);
        }
        return new HashMap();

    }

    protected String sendRequest(String url, String method, StringEntity messageBody,
            Map<String, String> headers, boolean doLogin) throws MessagingException {
        // A null url or method returns null without sending anything.
        if (url == null || method == null) {
            return null;
        }
        WMHttpClient httpClient = getHttpClient();
        try {
            // HttpGeneric carries any method name, set below, so one request object serves GET,
            // POST and others.
            HttpGeneric request = new HttpGeneric(url);
            if (messageBody != null) {
                request.setEntity(messageBody);
            }
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    request.setHeader(entry.getKey(), entry.getValue());
                }
            }
            // Set after the caller's headers so it replaces any Cookie header they supplied with
            // the stored cookie set.
            request.setHeader("Cookie", storeConfig.getCookieSet());
            request.setMethod(method);
            HttpResponse response = httpClient.executeOverride(request, httpContext);
            // Cookies are refreshed before the status is checked, so even error replies update the
            // stored cookie set.
            refreshCookiesFromResponse(response);
            final int statusCode = response.getStatusLine().getStatusCode();
            final HttpEntity ent = response.getEntity();

            // 401 is treated as rejected Basic credentials and is never retried.
            if (statusCode == 401) {
                throw new MessagingException(
                        "Invalid username or password for Basic authentication.");
            } else if (statusCode == 440) {
                // 440 means the session expired; with doLogin and a prior form login the store
                // logs in again and retries once with doLogin false, so a second 440 throws.
                if (doLogin && authenticationType == 3) {
                    performFormBasedAuthentication(null);
                    //retry
                    return sendRequest(url, method, messageBody, headers, false);
                } else {
                    throw new MessagingException("Authentication failure in sendRequest().");
                }
            } else if (statusCode == 302) {
                // A 302 always throws from handleUnexpectedRedirect, which the IOException catch
                // below wraps as MessagingException.
                handleUnexpectedRedirect(response, url);
            } else if ((statusCode < 200)
                    || (statusCode >= 300)) {
                throw new IOException("Error with code " + statusCode
                        + " during request processing: " + response.getStatusLine().toString());
            } else if (statusCode == 202) {
                if (!doLogin) {
                    InputStream errorStream = WMHttpClient.getUngzippedContent(ent);
                    String errorBody = pauseStreamToString(errorStream);
                    IOUtils.closeQuietly(errorStream);
                    Timber.e(errorBody);
                    throw new MessagingException("Authentication failure in sendRequest().");
                }
                // The old SID must be read before login, because login stores a new SID in
                // StoreConfig.
                String oldSid = storeConfig.getCookieSID();
                //login again
                performFormBasedAuthentication(null);
                // The URL embeds the SID, so it is rewritten; a URL containing SID "abc" and a new
                // SID "xyz" becomes the same URL with "xyz".
                String newUrl = url.replace(oldSid, storeConfig.getCookieSID());
                // The retry passes doLogin false, so a second 202 throws instead of looping.
                return sendRequest(newUrl, method, messageBody, headers, false);

            }
            // Any other 2xx reply returns its body, or null when there is no entity.
            String resultString = null;
            if (ent != null) {
                // The entity is unwrapped by WMHttpClient.getUngzippedContent before reading.
                InputStream istream = WMHttpClient.getUngzippedContent(ent);
                resultString = pauseStreamToString(istream);
                IOUtils.closeQuietly(istream);
            }
            return resultString;

        } catch (UnsupportedEncodingException e) {
            Timber.e(e, "UnsupportedEncodingException: ");
            throw new MessagingException("UnsupportedEncodingException", e);
        } catch (IOException e) {
            Timber.e(e, "IOException: ");
            throw new MessagingException("IOException", e);
        }

    }

    private synchronized Object performPost(String url, Map<String, Object> paramsMap, Class objClass) {
        // Empties the context cookie store so only the explicit Cookie header below carries
        // session cookies on this request.
        if (authCookies != null) {
            authCookies.clear();
        }
        String responseBody = null;
        WMHttpClient httpClient = null;
        try {
            // If the client cannot be created, the error is printed and null is returned, which
            // callers treat as no reply.
            httpClient = getHttpClient();
        } catch (MessagingException e1) {
            e1.printStackTrace();
            return null;
        }
        HttpGeneric commandPost = new HttpGeneric(url);
        commandPost.setMethod("POST");
        commandPost.setHeader("Content-Type", "text/x-json");
        commandPost.setHeader("Cookie", storeConfig.getCookieSet());
        // 注册时加上风控
        if (url != null) {
            // The risk header is added only for the register command.
            if (url.contains("uc:user.register")) {
                commandPost.setHeader("risk", RiskManager.getInstance().generateRiskString());
            }
        }
        try {

            Log.w(TAG, "request==>" + commandPost.getURI().toString());
            JSONObject json = new JSONObject();
            // Every param becomes a top-level JSON field; a null map gives "{}".
            if (paramsMap != null) {
                Set<String> keys = paramsMap.keySet();
                for (String key : keys) {
                    json.put(key, paramsMap.get(key));
                }
            }

            // For register, the captcha fields are added only when the sec code, ticket and
            // registerVar from an earlier failed register are all non-empty.
            if (url.contains("uc:user.register")) {
                String secCode = RiskManager.getInstance().getSecCode();
                String ticket = RiskManager.getInstance().getTicket();
                String transId = registerVar;
                boolean isTokenEmpty = TextUtils.isEmpty(secCode) || TextUtils.isEmpty(ticket) || TextUtils.isEmpty(transId);
                if (!isTokenEmpty) {//不为空
                    json.put("secCode", secCode);
                    json.put("capTicket", ticket);
                    json.put("transId", transId);
                }
            }

            // The body and the request signature are both made from json.toString(), so the signed
            // text matches the bytes sent.
            StringEntity messageBody = new StringEntity(json.toString(), "utf-8");
            messageBody.setContentType("text/x-json");
            commandPost.setEntity(messageBody);

            //add sign info
           HttpTools.generateRequestSign(json.toString(),commandPost);

            HttpResponse response = httpClient.executeOverride(commandPost, httpContext);
            final int statusCode = response.getStatusLine().getStatusCode();

            // Non-2xx returns null without refreshing cookies, unlike sendRequest.
            if (statusCode < 200 || statusCode >= 300) {
                return null;
            }
            refreshCookiesFromResponse(response);
            // getContentFromeResponse returns "" rather than null when there is no entity or the
            // read fails.
            responseBody = this.getContentFromeResponse(response);

            Gson jsonBuilder = JsonUtils.getJSONBuilder();
            // Parsing into objClass may throw; the catch then retries the same body as a plain
            // HttpResult.
            return jsonBuilder.fromJson(responseBody, objClass);
        } catch (Exception e) {
            // Any exception lands here, including network errors where responseBody is still null;
            // Gson then yields null and null is returned.
            HttpResult result = null;
            // 不能return null，注册失败处理
            Gson gson = JsonUtils.getJSONBuilder();
            result = gson.fromJson(responseBody, HttpResult.class);
            // Only register replies copy message, var and code into the static register fields;
            // registerVar then feeds transId on the next attempt.
            if (result != null && url.contains("uc:user.register")) {
                registerMessage = result.message;
                registerVar = (String) result.var;
                registerCode = result.code;
            }
            return result;
        }
    }


    /**
     * Same flow as the map overload, but the body is the given JSON string as is, with no risk
     * header or captcha fields.
     */
    private synchronized Object performPost(String url, String params, Class objClass) {
        if (authCookies != null) {
            authCookies.clear();
        }
        WMHttpClient httpClient = null;
        try {
            httpClient = getHttpClient();
        } catch (MessagingException e1) {
            e1.printStackTrace();
            return null;
        }
        HttpGeneric commandPost = new HttpGeneric(url);
        commandPost.setMethod("POST");
        commandPost.setHeader("Content-Type", "text/x-json");
        commandPost.setHeader("Cookie", storeConfig.getCookieSet());

        try {

            Log.w(TAG, "request==>" + commandPost.getURI().toString());

            StringEntity messageBody = new StringEntity(params, "utf-8");
            messageBody.setContentType("text/x-json");
            commandPost.setEntity(messageBody);

            //add sign info
            HttpTools.generateRequestSign(params,commandPost);

            HttpResponse response = httpClient.executeOverride(commandPost, httpContext);
            final int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode < 200 || statusCode >= 300) {
                // On a non-2xx reply idle expired connections are closed and null is returned
                // after the if/else.
                httpClient.getConnectionManager().closeExpiredConnections();
            } else {
                refreshCookiesFromResponse(response);
                String responseBody = this.getContentFromeResponse(response);

                Gson jsonBuilder = JsonUtils.getJSONBuilder();
                // Exceptions in parsing or sending are printed and also end in null, so callers
                // cannot tell a failure from an empty reply.
                return jsonBuilder.fromJson(responseBody, objClass);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean performFormBasedAuthentication(ConnectionInfo connInfo) throws IOException, MessagingException {
        if (authCookies != null) {
            // Cleared so that only the Cookie header set below carries the session on the login
            // request.
            authCookies.clear();
        }
        //登录
        WMHttpClient httpclient = getHttpClient();
        // The login URL embeds the current SID, which may still be an old or empty one before the
        // first login.
        HttpGeneric commandLogin = new HttpGeneric(getUCCommandURL("uc:user.login"));
        commandLogin.setMethod("POST");
        commandLogin.setHeader("Content-Type", "text/x-json");
        commandLogin.setHeader("Cookie", storeConfig.getCookieSet());
        // Login always carries the RiskManager risk header.
        commandLogin.setHeader("risk", RiskManager.getInstance().generateRiskString());
        boolean success = false;

        try {
            JSONObject json = new JSONObject();
            String secCode = RiskManager.getInstance().getSecCode();
            String ticket = RiskManager.getInstance().getTicket();
            // transId comes from loginVar, stored by checkLoginResult from the last failed login's
            // reply.
            String transId = loginVar;
            boolean isTokenEmpty = TextUtils.isEmpty(secCode) || TextUtils.isEmpty(ticket) || TextUtils.isEmpty(transId);
            if (!isTokenEmpty) {//不为空
                json.put("secCode", secCode);
                json.put("capTicket", ticket);
                json.put("transId", transId);
            }
            json.put("email", username);
            // The password is encrypted by RsaHelper before sending and isEncrypt is set to tell
            // the server.
            json.put("password", RsaHelper.encryptByPrivateKey(password.getBytes(), EncryptConstant.getPrivateKey().getBytes()));
            json.put("isEncrypt", true);

            //add sign info
            HttpTools.generateRequestSign(json.toString(),commandLogin);

            // The signature was made just above from the same JSON text that becomes this body.
            StringEntity messageBody = new StringEntity(json.toString(), "utf-8");
            messageBody.setContentType("text/x-json");
            commandLogin.setEntity(messageBody);
            HttpResponse response = httpclient.executeOverride(commandLogin, httpContext);

            final int statusCode = response.getStatusLine().getStatusCode();

            // A non-2xx reply leaves success false, which makes the check below throw.
            if (statusCode < 200 || statusCode >= 300) {
                success = false;
            } else {
                // Cookies are refreshed before checkLoginResult, which stores the new SID and user
                // id on S_OK.
                refreshCookiesFromResponse(response);
                success = checkLoginResult(response);
            }
        } catch (Exception e) {
            // Any JSON, encryption or I/O error is rethrown as MessagingException carrying its
            // message.
            e.printStackTrace();
            throw new MessagingException(e.getLocalizedMessage());
        }

        // The code below runs only after a successful login.
        if (!success) {
            throw new MessagingException("Invalid credentials provided for authentication.");
        }
        // Setting 3 enables sendRequest's re-login on 440; the meta and user info calls follow,
        // and the meta SID overwrites the one stored by checkLoginResult.
        authenticationType = 3;
        cachedLoginUrl = getUCCommandURL("uc:user.login");
        MetaResult result = getMeta(false, true);
        if (result != null) {
            // User id, SID, full name, email and uid are copied from the meta userInfo into
            // StoreConfig and UserInfoStore.
            if (result.var.userInfo != null) {
                storeConfig.updateUserID(result.var.userInfo.uid);
                storeConfig.updateCookieSID(result.var.userInfo.sid);
                UserInfoStore.setUserFullName(result.var.userInfo.getName());
                UserInfoStore.setEmail(result.var.userInfo.getEmail());
                UserInfoStore.setUid(result.var.userInfo.uid);
            }

        }
        // 获取个人信息
        fetchUserInfo();

        // Only true reaches this point; every failure path throws before here.
        return success;
    }

    private void fetchUserInfo() throws MessagingException {
        // 获取 邮件地址 姓名 昵称 性别 生日 手机号
        HttpGeneric commandLogin = new HttpGeneric(getCommandURL("user:getAttrs"));
        commandLogin.setMethod("POST");
        try {
            JSONObject json = new JSONObject();
            JSONArray attrArray = new JSONArray();
            // Requests six attributes: primary email, true name, nick name, gender, birthday and
            // mobile number.
            attrArray.put("primary_email");
            attrArray.put("true_name");
            attrArray.put("nick_name");
            attrArray.put("gender");
            attrArray.put("birthday");
            attrArray.put("mobile_number");

            json.put("attrIds", attrArray);
            StringEntity messageBody = new StringEntity(json.toString(), "UTF-8");
            messageBody.setContentEncoding("UTF-8");
            messageBody.setContentType("text/x-json");
            commandLogin.setEntity(messageBody);
            // The response body returned by performHttpRequest is not used here; cookies from the
            // reply are still refreshed.
            performHttpRequest(commandLogin);
        } catch (Exception e) {
            // Any error, including a failed request, is printed and rethrown as
            // MessagingException.
            e.printStackTrace();
            throw new MessagingException(e.getLocalizedMessage());
        }
    }

    public void refreshPushToken(int eventType, String deviceId, String deviceToken, String email, String uid) throws MessagingException {
        // The push endpoint uses its own host from HttpConstants, not the SID-bearing templates.
        HttpGeneric commandLogin = new HttpGeneric(
                HttpConstants.getPushHostUrl() + "/push/device");
        commandLogin.setMethod("POST");
        try {
            JSONObject json = new JSONObject();
            // clientType is a fixed value; the other fields come straight from the arguments.
            json.put("clientType", 2);
            json.put("deviceId", deviceId);
            json.put("deviceToken", deviceToken);
            json.put("email", email);
            json. put("uid", uid);

            json.put("eventType", eventType);
            Timber.d("Push upload params:" + json.toString());
            StringEntity messageBody = new StringEntity(json.toString(), "UTF-8");
            messageBody.setContentEncoding("UTF-8");
            // This body is sent as application/json, whereas the other requests here use
            // text/x-json.
            messageBody.setContentType("application/json");
            commandLogin.setEntity(messageBody);
            // The push reply body is not used; only success or an exception matters to callers.
            performHttpRequest(commandLogin);
        } catch (Exception e) {
            e.printStackTrace();
            throw new MessagingException(e.getLocalizedMessage(), e);
        }
    }

    private String performHttpRequest(HttpGeneric commandLogin) throws MessagingException, IOException {
        WMHttpClient httpclient = getHttpClient();
        // The stored cookie set is attached to every request sent through this helper.
        commandLogin.setHeader("Cookie", storeConfig.getCookieSet());

        HttpResponse response = httpclient.executeOverride(commandLogin, httpContext);
        final int statusCode = response.getStatusLine().getStatusCode();

        // Only a 2xx reply is read; other statuses, or a reply without an entity, return "".
        if (statusCode >= 200 && statusCode < 300) {
            HttpEntity entity = response.getEntity();
            // Cookies are refreshed from the successful reply before its body is read.
            refreshCookiesFromResponse(response);

            if (entity != null) {
                InputStream in = null;
                BufferedReader reader = null;

                String responseBody;
                try {
                    StringBuilder responseBodyBuilder = new StringBuilder();
                    in = WMHttpClient.getUngzippedContent(entity);
                    // readLine drops line breaks, so a multi-line body is joined into one line;
                    // that is harmless for JSON.
                    reader = new BufferedReader(new InputStreamReader(in), 8192);
                    String nextLine = null;
                    while ((nextLine = reader.readLine()) != null) {
                        responseBodyBuilder.append(nextLine);
                    }
                    IOUtils.closeQuietly(in);
                    responseBody = responseBodyBuilder.toString();
                    Log.i("ResponseContent", responseBody);
                    return responseBody;
                } catch (Exception e) {
                    Timber.e(e, "Exception during message parsing");
                    // Read or decode failures become a MessagingException; the finally block
                    // closes reader and stream either way.
                    throw new MessagingException("I/O Error", e);
                } finally {
                    IOUtils.closeQuietly(reader);
                    IOUtils.closeQuietly(in);
                }
            }
        }
        return "";
    }

    private boolean checkLoginResult(HttpResponse response) throws JSONException {
        final int statusCode = response.getStatusLine().getStatusCode();
        // Repeats the status check, so this method also works on a reply that was not pre-checked.
        if (statusCode < 200 || statusCode >= 300) {
            return false;
        }

        HttpEntity entity = response.getEntity();
        if (entity != null) {
            InputStream in = null;
            BufferedReader reader = null;
            LoginResult result = null;
            String responseBody = "";
            try {

                StringBuilder responseBodyBuilder = new StringBuilder();
                in = WMHttpClient.getUngzippedContent(entity);
                reader = new BufferedReader(new InputStreamReader(in), 8192);
                String nextLine = null;

                while ((nextLine = reader.readLine()) != null) {
                    responseBodyBuilder.append(nextLine);
                }
                IOUtils.closeQuietly(in);
                responseBody = responseBodyBuilder.toString();
                Log.i("Login-Result", "length=" + responseBody.length());
                Gson jsonBuilder = JsonUtils.getJSONBuilder();
                // The whole body is parsed as LoginResult; a mismatched shape throws and is
                // handled in the catch.
                result = jsonBuilder.fromJson(responseBody, LoginResult.class);
                // Success needs code "S_OK" and a non-null var.sid; then the SID and the uid from
                // var.userInfo are stored.
                if ("S_OK".equals(result.code)) {
                    if (result.var.sid != null) {
                        storeConfig.updateCookieSID(result.var.sid);
                        storeConfig.updateUserID(result.var.userInfo.uid);
                        return true;
                    }
                    // S_OK without a SID still counts as failure and keeps the server message.
                    loginMessage = result.message;
                    return false;

                }else{
                    // Any other code stores the server message for display and returns false.
                    loginMessage = result.message;
                }
                return false;
            } catch (Exception e) {
                // When the body does not fit LoginResult, it is reparsed as HttpResult and its
                // message, var and code are kept; loginVar then becomes transId on the next login.
                HttpResult result2 = null;
                Gson gson = JsonUtils.getJSONBuilder();
                result2 = gson.fromJson(responseBody, HttpResult.class);
                if (result2 != null) {
                    loginMessage = result2.message;
                    loginVar = (String) result2.var;
                    loginCode = result2.code;
                }
                Timber.e(e, "Exception during message parsing");
                return false;
            } finally {
                IOUtils.closeQuietly(reader);
                IOUtils.closeQuietly(in);
            }
        }

        // A reply without an entity counts as a failed login.
        return false;
    }


    /**
     * Never returns null: a non-2xx status, a missing entity or a read error all give "".
     */
    private String getContentFromeResponse(HttpResponse response) {
        final int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode < 200 || statusCode >= 300) {
            return "";
        }
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            InputStream in = null;
            BufferedReader reader = null;
            try {
                String responseBody;
                StringBuilder responseBodyBuilder = new StringBuilder();
                in = WMHttpClient.getUngzippedContent(entity);
                reader = new BufferedReader(new InputStreamReader(in), 8192);
                String nextLine = null;
                while ((nextLine = reader.readLine()) != null) {
                    responseBodyBuilder.append(nextLine);
                }
                IOUtils.closeQuietly(in);
                responseBody = responseBodyBuilder.toString();
                Log.i("content", "length=" + responseBody.length());
                return responseBody;
            } catch (Exception e) {
                Timber.e(e, "Exception during message parsing");
            } finally {
                IOUtils.closeQuietly(reader);
                IOUtils.closeQuietly(in);
            }
        }
        return "";
    }

    /**
     * Builds one Cookie string from every Set-Cookie header, e.g. "SID=x; Path=/" and "lang=zh;
     * HttpOnly" become "SID=x; lang=zh".
     */
    private void refreshCookiesFromResponse(HttpResponse response) {
        Header[] responseHeaders = response.getHeaders("Set-Cookie");
        int headerLen = responseHeaders.length;
        StringBuilder cookieBuilder = new StringBuilder();
        for (int i = 0; i < headerLen; i++) {
            // getHeaders already filters by name, so the name check mostly guards against null
            // entries.
            if (responseHeaders[i] != null && "Set-Cookie".equalsIgnoreCase(responseHeaders[i].getName())) {
                String headerValue = responseHeaders[i].getValue();
                int semicolonIdx = headerValue.indexOf(";");
                // keep only the name=value pair, dropping cookie attributes
                String cookiePair = semicolonIdx >= 0 ? headerValue.substring(0, semicolonIdx) : headerValue;
                // The separator is skipped after the last header index so the string does not end
                // in "; ".
                if (i == (headerLen - 1)) {
                    cookieBuilder.append(cookiePair);
                } else {
                    cookieBuilder.append(cookiePair + "; ");
                }
            }
        }

        String cookieSetStr = cookieBuilder.toString();
        // The stored set is replaced by what was built, which is an empty string when the reply
        // had no Set-Cookie header.
        storeConfig.refreshCookieSet(cookieSetStr);
    }

    /**
     * Reads the whole stream into one string without line breaks; returns "" on any read error.
     */
    private String pauseStreamToString(InputStream is) {
        BufferedReader reader = null;
        try {
            StringBuilder responseBodyBuilder = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(is), 8192);
            String nextLine;
            while ((nextLine = reader.readLine()) != null) {
                responseBodyBuilder.append(nextLine);
            }
            IOUtils.closeQuietly(is);
            String body = responseBodyBuilder.toString();
            // The full body is written to the log, not only its length.
            Log.i("ResponseContent", body);
            return body;
        } catch (Exception e) {
            Timber.e(e, "Exception during message parsing");
        } finally {
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(is);
        }
        return "";
    }

    public HttpFolder getFolder(String name) {
        // Returns the cached folder for this name, creating and caching one on first use.
        HttpFolder folder = folderList.get(name);
        if (folder == null) {
            folder = new HttpFolder(this, name);
            folderList.put(name, folder);
        }
        return folder;
    }

    private HttpFolder getSendSpoolFolder() {
        if (sendFolder == null) {
            // Resolved once through getFolder and then kept in sendFolder.
            sendFolder = getFolder("3");
        }
        return sendFolder;
    }

    /**
     * Returns a <code>StringEntity</code> with a json request body for the folder list request.
     *
     * @return <code>StringEntity</code> object with the json request body.
     */
    private StringEntity getSpecialFoldersList() {
        // Asks for folder stats and threads and sets flush; see getPersonalNamespaces for the
        // request.
        JSONObject json = new JSONObject();

        try {
            json.put("flush", true);
            json.put("stats", true);
            json.put("threads", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringEntity messageBody = null;
        try {
            // UTF-8 is always supported on Java, so messageBody is non-null in practice.
            messageBody = new StringEntity(json.toString(), "utf-8");
            messageBody.setContentEncoding("UTF-8");
            messageBody.setContentType("text/x-json");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return messageBody;
    }

    /**
     * Returns a <code>String</code> with a jason body request for count folder messages
     *
     * @param folderId The folder ID to be counted.
     * @return <code>String</code> object with the request jason body.
     */
    String getMessageCountParams(String folderId) {
        // For folder "5" the result is {"ids":["5"]}.
        JSONObject jsonObject = new JSONObject();
        JSONArray arrayObj = new JSONArray();
        try {
            arrayObj.put(folderId);
            jsonObject.put("ids", arrayObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Returns a <code>String</code> with a jason body request for count folder messages
     *
     * @param folderId The folder IDs to be counted.
     * @return <code>String</code> object with the request jason body.
     */
    String getMessageCountParams(String[] folderId) {
        // For folders "1" and "2" the result is {"ids":["1","2"]}, kept in array order.
        JSONObject jsonObject = new JSONObject();
        JSONArray arrayObj = new JSONArray();
        try {
            for (int i = 0; i < folderId.length; i++) {
                arrayObj.put(folderId[i]);
            }
            jsonObject.put("ids", arrayObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Returns a <code>String</code> with a jason body request for search messages that match certain
     * criteria
     *
     * @param folderId The folders to look for messages.
     * @return <code>String</code> object with the request jason body.
     */
    String getSearchMessageParams(List<Long> folderId, String requiredTag,
            Set<Flag> requiredFlags, Set<Flag> forbiddenFlags) throws MessagingException {
        JSONObject paramsObj = new JSONObject();
        JSONObject filterObj = new JSONObject();
        JSONObject flagsObj = new JSONObject();

        try {
            paramsObj.put("desc", true);
            // The folder ids are sent as fids, newest first (desc true).
            JSONArray arrayObj = new JSONArray(folderId.toArray());
            paramsObj.put("fids", arrayObj);

            if (requiredFlags != null) {

                for (Flag flag : requiredFlags) {
                    // FLAGGED maps to "flagged" and ATTACHED to "attached"; a required SEEN adds
                    // nothing, and any other flag is ignored.
                    switch (flag) {
                        case FLAGGED:
                            flagsObj.put("flagged", true);
                            break;
                        case ATTACHED:
                            flagsObj.put("attached", true);
                            break;
                        case SEEN:
                            break;
                    }
                }

            }
            // Only a forbidden SEEN is honoured, mapped to "read": false; other forbidden flags
            // are ignored.
            if (forbiddenFlags != null && forbiddenFlags.contains(Flag.SEEN)) {
                flagsObj.put("read", false);
            }

            // The filter object is added only when at least one flag was set; e.g. required
            // FLAGGED and forbidden SEEN give {"filter":{"flags":{"flagged":true,"read":false}}}.
            if (flagsObj.length() > 0) {
                filterObj.put("flags", flagsObj);
                paramsObj.put("filter", filterObj);
            }

            // A non-empty tag is sent as a one-element array.
            if (!TextUtils.isEmpty(requiredTag)) { // filter by tags
                JSONArray stringArray = new JSONArray();
                stringArray.put(requiredTag);
                paramsObj.put("tag", stringArray);
            }
            // Paging is fixed: start 0 and the literal limit and summary window below, ordered by
            // receivedDate, with tags and total requested.
            paramsObj.put("limit", 10001);
            paramsObj.put("order", "receivedDate");
            paramsObj.put("returnTag", true);
            paramsObj.put("returnTotal", true);
            paramsObj.put("start", 0);
            paramsObj.put("summaryWindowSize", 1001);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramsObj.toString();
    }

    /**
     * Returns a <code>String</code> with a jason body request for retrieve the message objects of the
     * given identifiers array.
     *
     * @param messageIdArray <code>String[]</code> found messages with a search request.
     * @return <code>String</code> object with the request jason body.
     */
    String getMessageEnvelopeParams(String[] messageIdArray) throws MessagingException {
        // A null or empty id array throws before any JSON is built.
        if (messageIdArray == null || messageIdArray.length < 1) {
            throw new MessagingException("Attempt to get flags on 0 length array for uids");
        }
        JSONObject paramsObj = new JSONObject();
        JSONArray arrayObj = new JSONArray();

        for (int i = 0; i < messageIdArray.length; i++) {
            arrayObj.put(messageIdArray[i]);
        }

        try {
            paramsObj.put("ids", arrayObj);
            // A summary window of 25 is requested along with tags.
            paramsObj.put("summaryWindowSize", 25);
            paramsObj.put("returnTag", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramsObj.toString();
    }

    /**
     * Returns a <code>String</code> with a jason body request for retrieve the message objects of the
     * given identifiers array.
     *
     * @param messageIdArray <code>String[]</code> found messages with a search request.
     * @return <code>String</code> object with the request jason body.
     */
    String getMessageThreadsParams(String[] messageIdArray) throws MessagingException {
        // Builds the same JSON as getMessageEnvelopeParams; the difference lies only in which
        // command the caller sends it with.
        if (messageIdArray == null || messageIdArray.length < 1) {
            throw new MessagingException("Attempt to get flags on 0 length array for uids");
        }
        JSONObject paramsObj = new JSONObject();
        JSONArray arrayObj = new JSONArray();

        for (int i = 0; i < messageIdArray.length; i++) {
            arrayObj.put(messageIdArray[i]);
        }

        try {
            paramsObj.put("ids", arrayObj);
            paramsObj.put("summaryWindowSize", 25);
            paramsObj.put("returnTag", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramsObj.toString();
    }

    /**
     * Gets a <code>String</code> with a jason body request for retrieve the message objects of the
     * given folder.
     *
     * @param folder            String folder to be used.
     * @param offset            offset of starting position.
     * @param acctCheckInterval number of messages to retrieve.
     * @return <code>String</code> object with the request jason body.
     */
    String getMessagesParams(String folder, int offset, int acctCheckInterval) {
        JSONObject paramsObj = new JSONObject();

        try {
            // The folder id is parsed with Integer.parseInt, so a non-numeric folder throws
            // NumberFormatException, which the JSONException catch does not handle.
            paramsObj.put("fid", Integer.parseInt(folder));
            paramsObj.put("start", offset);
            // acctCheckInterval is used for both limit and summary window; folder "1", offset 20
            // and 10 give {"fid":1,"start":20,"limit":10,...}.
            paramsObj.put("limit", acctCheckInterval);
            paramsObj.put("order", "receivedDate");
            paramsObj.put("desc", true);
            paramsObj.put("summaryWindowSize", acctCheckInterval);
            paramsObj.put("returnTotal", true);
            paramsObj.put("returnTag", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramsObj.toString();
    }

    /**
     * Gets a <code>String</code> with a jason body request for retrieve the threads of the
     * given folder.
     *
     * @param folder            String folder to be used.
     * @param offset            offset of starting position.
     * @param acctCheckInterval number of threads to retrieve.
     * @return <code>String</code> object with the request jason body.
     */
    String getThreadsParams(String folder, int offset, int acctCheckInterval) {
        JSONObject paramsObj = new JSONObject();

        try {
            // Same as getMessagesParams except the mode field below; parseInt has the same
            // NumberFormatException behaviour.
            paramsObj.put("fid", Integer.parseInt(folder));
            paramsObj.put("start", offset);
            paramsObj.put("limit", acctCheckInterval);
            paramsObj.put("order", "receivedDate");
            paramsObj.put("desc", true);
            paramsObj.put("summaryWindowSize", acctCheckInterval);
            paramsObj.put("returnTotal", true);
            paramsObj.put("returnTag", true);
            // mode "listid" is the only field that differs from getMessagesParams.
            paramsObj.put("mode", "listid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramsObj.toString();
    }

    /**
     * Gets a <code>String</code> with a jason body request for retrieve the contents of a message
     *
     * @param messageId String uid for the message to be downloaded.
     * @return <code>String</code> object with the request jason body.
     */
    String getMessageContentParams(String messageId) throws MessagingException {
        // A null or empty id throws before the body is built.
        if ((messageId == null) || (messageId.length() == 0)) {
            throw new MessagingException("Attempt to get message content on null uid");
        }
        JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("id", messageId);
            // Asks for HTML content without image or link filtering and with heads filtered and
            // auto naming.
            paramsObj.put("mode", "html");
            paramsObj.put("filterImages", false);
            paramsObj.put("filterLinks", false);
            paramsObj.put("proxyImage", false);
            paramsObj.put("filterHeads", true);
            paramsObj.put("autoName", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramsObj.toString();
    }

    /**
     * Gets a <code>String</code> with a jason body request for retrieve the flags from messages.
     *
     * @param messageIdArray <code>String[]</code> found messages with a search request.
     * @return <code>String</code> object with the request jason body.
     */
    String getMessageFlagsParams(String[] messageIdArray) throws MessagingException {
        // A null or empty array throws before any JSON is built.
        if (messageIdArray == null || messageIdArray.length < 1) {
            throw new MessagingException("Attempt to get flags on 0 length array for uids");
        }

        JSONObject paramsObj = new JSONObject();
        JSONArray arrayObj = new JSONArray();

        for (int i = 0; i < messageIdArray.length; i++) {
            arrayObj.put(messageIdArray[i]);
        }

        try {
            paramsObj.put("ids", arrayObj);
            // A smaller summary window of 10 is asked for than the envelope request.
            paramsObj.put("summaryWindowSize", 10);
            paramsObj.put("returnTag", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramsObj.toString();
    }

    /**
     * Gets a string for a message mark as read operation.
     *
     * @param messageIdArray <code>JSONArray</code> of <code>String</code> found messages with a search
     *                       request.
     * @param markAsRead     Boolean for marking as read true = read .
     * @return <code>String</code> object ready for send.
     */
    String getMarkMessagesReadParams(JSONArray messageIdArray, boolean markAsRead) throws MessagingException {
        // An empty array throws; the array is placed into the body as given.
        if (messageIdArray.length() == 0) {
            throw new MessagingException("Attempt to set read flag on 0 length array for uids");
        }

        JSONObject paramsObj = new JSONObject();
        JSONObject attrsObj = new JSONObject();
        JSONObject flagsObj = new JSONObject();
        try {
            // The body has the shape {"attrs":{"flags":{"read":true}},"ids":[...]} when markAsRead
            // is true.
            flagsObj.put("read", Boolean.valueOf(markAsRead));
            attrsObj.put("flags", flagsObj);
            paramsObj.put("attrs", attrsObj);
            paramsObj.put("ids", messageIdArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramsObj.toString();
    }

    /**
     * Gets a string for a message mark as flagged operation.
     *
     * @param messageIdArray <code>JSONArray</code> of <code>String</code> found messages with a search
     *                       request.
     * @return <code>String</code> object ready for send.
     */
    String getMarkMessagesFlagParams(JSONArray messageIdArray, boolean flaggedStatus) throws MessagingException {
        // An empty array throws before anything is built.
        if (messageIdArray.length() == 0) {
            throw new MessagingException("Attempt to set read flag on 0 length array for uids");
        }

        JSONObject paramsObj = new JSONObject();
        JSONObject attrsObj = new JSONObject();
        JSONObject flagsObj = new JSONObject();
        try {
            // The body has the shape {"attrs":{"flags":{"flagged":false}},"ids":[...]} when
            // flaggedStatus is false.
            flagsObj.put("flagged", Boolean.valueOf(flaggedStatus));
            attrsObj.put("flags", flagsObj);
            paramsObj.put("attrs", attrsObj);
            paramsObj.put("ids", messageIdArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramsObj.toString();
    }

    /**
     * Gets a string for a message delete operation.
     *
     * @param messageIdArray <code>JSONArray</code> of <code>String</code> found messages with a search
     *                       request.
     * @return <code>String</code> object ready for send.
     */
    String getDeleteMessagesParams(JSONArray messageIdArray) throws MessagingException {
        // An empty array throws; otherwise the body is just {"ids":[...]}.
        if (messageIdArray.length() == 0) {
            throw new MessagingException("Attempt to delete messages on 0 length array for uids");
        }

        JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("ids", messageIdArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramsObj.toString();
    }

    /**
     * Gets a string for a message compose (save or deliver) operation.
     *
     * @param messagetoParse Message object to be parsed as json for sending to the server.
     * @return <code>String</code> object ready for send.
     */

    String parseMessageComposeParams(Message messagetoParse) {

        JSONObject paramsObj = new JSONObject();
        JSONObject attrsObj = new JSONObject();

        try {

            // Recipients are packed by Address.packToJSONArray for to, cc and bcc.
            attrsObj.put("to", Address.packToJSONArray(messagetoParse.getTo()));
            attrsObj.put("cc", Address.packToJSONArray(messagetoParse.getCc()));
            attrsObj.put("bcc", Address.packToJSONArray(messagetoParse.getBcc()));
            // Attachments come from the shared preference "sp_attachment_json"; a malformed value
            // throws JSONException, which ends building early.
            String json =(String) SharedPreferencesUtils.getInstance().get("sp_attachment_json", "");
            if(!TextUtils.isEmpty(json)){
                attrsObj.put("attachments", new JSONArray(json));
            }
            attrsObj.put("subject", messagetoParse.getSubject());
            // HTML saved in "sp_message_content_html" takes precedence over the message's full
            // text.
            String str_edit = (String) SharedPreferencesUtils.getInstance().get("sp_message_content_html", "");
            if (TextUtils.isEmpty(str_edit)) {
                attrsObj.put("content", messagetoParse.getFullText());
            } else {
                attrsObj.put("content", str_edit);
            }
            // Control fields tag and wmi are added only when the message has ctrls.
            if (messagetoParse.getCtrls() != null) {
                JSONObject ctrls = new JSONObject();
                ctrls.put("tag", messagetoParse.getCtrls().getTagString());
                ctrls.put("wmi", messagetoParse.getCtrls().getWmi());
                attrsObj.put("ctrls", ctrls);
            }

            attrsObj.put("priority", 3);

            // A stored email without "@" gets "@" and the hostname appended, so "bob" with
            // hostname h becomes "bob@h".
            String thisEmail=UserInfoStore.getEmail();
            if(!TextUtils.isEmpty(thisEmail) && !thisEmail.contains("@")){
                thisEmail = thisEmail.concat("@");
                thisEmail = thisEmail.concat(hostname);
            }

            // Account settings JSON from preferences is embedded as accountSettings;
            // JSONObject.get throws when username is missing, which the catch turns into a body
            // without the later fields.
            String settings=(String) SharedPreferencesUtils.getInstance().get("sp_account_setting_json","");
            if(!TextUtils.isEmpty(settings)){
                JSONObject jsonObject=new JSONObject(settings);
                attrsObj.put("accountSettings",jsonObject);
                String sendersAddress=(String) jsonObject.get("username");
                // A non-empty username from the settings replaces the sender address built above.
                if(!TextUtils.isEmpty(sendersAddress)){
                    thisEmail = sendersAddress;
                }
            }

            // The sender is combined with the full name from UserInfoStore into one address
            // string.
            Address senderAdd = new Address(thisEmail, UserInfoStore.getUserFullName());
            attrsObj.put("account", senderAdd.toString());

            // A DRAFT message is saved; any other is delivered, and only delivery removes the
            // stored attachment JSON so the next compose starts without it.
            if (messagetoParse.isSet(Flag.DRAFT)) {
                paramsObj.put("action", "save");
            } else {
                paramsObj.put("action", "deliver");
                paramsObj.put("autosaveHitCounter", true);
                paramsObj.put("savePassword", false);
                SharedPreferencesUtils.getInstance().remove("sp_attachment_json");
            }
            // The compose id ties repeated saves and the final deliver to one server-side draft.
            paramsObj.put("id", messagetoParse.getComposeId());
            paramsObj.put("attrs", attrsObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramsObj.toString();
    }

    /**
     * Gets a string for a move or copy operation.
     *
     * @param folderId Destination folderId String.
     * @param ids      List of message uids.
     * @return <code>String</code> object ready for send.
     */
    String getMoveOrCopyMessagesParams(String folderId, List<String> ids) {
        JSONObject reauestJson = new JSONObject();
        JSONObject attrJson = new JSONObject();
        JSONArray idsJson = new JSONArray();

        // Ids keep their list order; a null list throws before the try.
        for (String id: ids)
            idsJson.put(id);

        try {

            // The destination folder id is parsed to an int; folder "4" with ids a and b gives
            // {"attrs":{"fid":4},"ids":["a","b"]}.
            attrJson.put("fid", Integer.parseInt(folderId));
            reauestJson.put("attrs", attrJson);
            reauestJson.put("ids", idsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return reauestJson.toString();
    }

    protected void authenticate() throws MessagingException {
        try {
            // getMeta runs first with both flags false, then the form login; any exception is
            // logged and wrapped as MessagingException.
            getMeta(false, false);
            performFormBasedAuthentication(null);
        } catch (Exception e) {
            Timber.e(e, "Error during authentication");
            throw new MessagingException("Error during authentication", e);
        }
    }

    public CookieStore getAuthCookies() {
        return authCookies;
    }

    public String getAlias() {
        return alias;
    }

    public String getUrl() {
        return baseUrl;
    }

    public WMHttpClient getHttpClient() throws MessagingException {
        // Built only once; later calls return the same client, context and cookie store.
        if (httpClient == null) {
            httpClient = httpClientFactory.create();
            // Connection and socket timeouts are both 15000 ms.
            httpClient.getParams().setParameter("http.connection.timeout", 15000);
            httpClient.getParams().setParameter("http.socket.timeout", 15000);

            // The context and cookie store are created together here, so they are non-null once
            // this method has run.
            httpContext = new BasicHttpContext();
            authCookies = new BasicCookieStore();
            // When a cookie set is stored, it is seeded as one cookie named "Cookie" whose value
            // is the whole set, scoped to the API domain and path "/".
            if (!TextUtils.isEmpty(storeConfig.getCookieSet())) {
                BasicClientCookie cookie = new BasicClientCookie("Cookie", storeConfig.getCookieSet());
                cookie.setVersion(0);
                cookie.setDomain(GlobalConfig.getAPIDomain());
                cookie.setPath("/");
                authCookies.addCookie(cookie);
            }
            // "http.cookie-store" is the context key HttpClient reads its cookie store from.
            httpContext.setAttribute("http.cookie-store", authCookies);

            SchemeRegistry registry = httpClient.getConnectionManager().getSchemeRegistry();
            try {
                // https on port 443 is registered with an HttpSocketFactory built from the trust
                // manager factory and the constructor's hostname.
                Scheme s = new Scheme("https", new HttpSocketFactory(trustManagerFactory, hostname, 443), 443);
                registry.register(s);
            } catch (NoSuchAlgorithmException nsae) {
                Timber.e(nsae, "NoSuchAlgorithmException in getHttpClient");
                throw new MessagingException("NoSuchAlgorithmException in getHttpClient: ", nsae);
            } catch (KeyManagementException kme) {
                Timber.e(kme, "KeyManagementException in getHttpClient");
                throw new MessagingException("KeyManagementException in getHttpClient: ", kme);
            }
        }
        return httpClient;
    }

    private void handleUnexpectedRedirect(HttpResponse response, String origUrl)
            throws IOException {
        // Always throws: the message names the Location target when the reply has one.
        if (response.getFirstHeader("Location") != null) {
            throw new IOException(
                    "Unexpected redirect during request processing. Expected response from: "
                            + origUrl + " but told to redirect to:"
                            + response.getFirstHeader("Location").getValue());

        } else {

            throw new IOException(
                    "Unexpected redirect during request processing. Expected response from: "
                            + origUrl + " but not told where to redirect to");
        }

    }

    /**
     * Returns the current cookie set from StoreConfig, the same value every request sends as its
     * Cookie header.
     */
    public String getAuthString() {
        return storeConfig.getCookieSet();
    }


    HttpResult processRequest(String httpUrl, String method, String messageBody,
            Map<String, String> headers, boolean doLogin) throws MessagingException {
        // When protocol debugging is on, the URL, method and full body are logged.
        if (K9MailLib.isDebug() && K9MailLib.DEBUG_PROTOCOL_HTTP) {
            Timber.v("processRequest url = '%s', method = '%s', messageBody = '%s'", httpUrl, method, messageBody);
        }
        // A null url or method returns null without sending.
        if (httpUrl == null || method == null) {
            return null;
        }

        WMHttpClient httpClient = getHttpClient();
        try {
            StringEntity messageEntity = null;
            // A null body sends no entity; otherwise it is UTF-8 text/x-json.
            if (messageBody != null) {
                messageEntity = new StringEntity(messageBody, "UTF-8");
                messageEntity.setContentType("text/x-json");
            }

            //add sign info
            HttpTools.generateRequestSign(httpUrl, messageBody, headers);

            // Unlike requestHttpData, this passes headers to the signer and sendRequest as given,
            // even when null.
            String responseBody = sendRequest(httpUrl, method, messageEntity, headers, doLogin);
            if (responseBody != null) {
                // The body is parsed into HttpResult; a null body, such as a reply without an
                // entity, gives null.
                return JsonUtils.getJSONBuilder().fromJson(responseBody, HttpResult.class);
            } else {
                return null;
            }

        } catch (UnsupportedEncodingException e) {
            Timber.e(e, "UnsupportedEncodingException: ");
            throw new MessagingException("UnsupportedEncodingException in processRequest() ", e);
        }
    }

    /**
     * Sends a request and returns the raw response body.
     *
     * @return the response body, or null if url or method is null or the response has no entity.
     */
    String requestHttpData(String httpUrl, String method, String messageBody,
            Map<String, String> headers) throws MessagingException {
        if (K9MailLib.isDebug() && K9MailLib.DEBUG_PROTOCOL_HTTP) {
            Timber.v("processRequest url = '%s', method = '%s', messageBody = '%s'", httpUrl, method, messageBody);
        }
        if (httpUrl == null || method == null) {
            return null;
        }

        WMHttpClient httpClient = getHttpClient();
        try {
            StringEntity messageEntity = null;
            if (messageBody != null) {
                messageEntity = new StringEntity(messageBody, "UTF-8");
                messageEntity.setContentType("text/x-json");
            }
            // A null headers map is replaced by an empty one, so a map is always passed to the
            // signer and to sendRequest.
            if (headers == null) {
                headers = new HashMap<>();
            }

            //add sign info
            HttpTools.generateRequestSign(httpUrl, messageBody, headers);

            // doLogin is true, so one re-login and retry can happen; the raw body is returned
            // unparsed.
            return sendRequest(httpUrl, method, messageEntity, headers, true);
        } catch (UnsupportedEncodingException e) {
            Timber.e(e, "UnsupportedEncodingException: ");
            throw new MessagingException("UnsupportedEncodingException in processRequest() ", e);
        }
    }

    public void sendMessages(List<? extends Message> messages) throws MessagingException {
        // The target folder id is the drafts folder from StoreConfig, looked up through the folder
        // cache.
        String sentFolderId = storeConfig.getDraftsFolder();
        HttpFolder sentFolder = getFolder(sentFolderId);
        try {
            // close runs in finally, so the folder is closed even when open or appendHttpMessages
            // throws.
            sentFolder.open();
            sentFolder.appendHttpMessages(messages);
        } finally {
            if (sentFolder != null) {
                sentFolder.close();
            }
        }
    }
}
