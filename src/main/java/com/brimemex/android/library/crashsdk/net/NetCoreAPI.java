/*
 * Sends the crash SDK's two HTTP requests through one shared OkHttp client owned by the single
 * enum constant: an init call with a JSON body, and a multipart crash-file upload. initNet must
 * run first, because it fills the static initUrl and uploadUrl, which stay null until then, from
 * the chosen Net base or the mail.crash.base system property. Both request methods URL-encode
 * JSONAPI's head JSON into the X-Client-Data header and enqueue the call. They then report through
 * INetCallBack: non-2xx replies and I/O errors go to onFailure, and a Moshi-parsed ResponseJSON
 * goes to onSuccess. On every API level, server certificates are checked by the platform's default
 * trust manager.
 */
package com.brimemex.android.library.crashsdk.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.brimemex.android.library.crashsdk.logger.Logger;
import com.brimemex.android.library.crashsdk.net.json.PostInitJSON;
import com.brimemex.android.library.crashsdk.net.json.PostUploadJSON;
import com.brimemex.android.library.crashsdk.net.json.ResponseJSON;
import com.brimemex.android.library.crashsdk.sys.CrashCore;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The single constant is built when the enum class is initialised, before the static fields below
 * are assigned, so the constructor must not read logger, appQuery or the media types; it uses only
 * static methods and instance helpers.
 */
public enum NetCoreAPI implements INetInterface {
    INSTANCE;

    /**
     * 是否为海外包
     */
    public enum Net {
        // 国内
        NET_MAINLAND("https://dlog.mainland.example"),

        // 海外
        NET_OVERSEA("https://dlog.oversea.example");

        private final String URL;

        Net(String url) {
            this.URL = url;
        }

        public String getURL() {
            return URL;
        }
    }

    private static Logger logger = Logger.forTag("CrashSDK.NetCoreAPI");

    /**
     * Built once in the constructor and reused by both request methods.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * Read once at class initialisation, so CrashCore.sUserStrategy must be set before NetCoreAPI
     * is first used, and a later change of app ID is not seen; an ID of abc gives ?appId=abc.
     */
    private static String appQuery = "?appId=" + CrashCore.sUserStrategy.getAppID();

    /**
     * Null until initNet runs; being static, the last initNet call sets them for every caller.
     */
    private static String initUrl;
    private static String uploadUrl;

    public static final MediaType MEDIA_TYPE_MULTIPART
        = MediaType.parse("multipart/form-data; charset=utf-8");
    public static final MediaType MEDIA_TYPE_OCTETSTREAM
        = MediaType.parse("application/octet-stream");

    /**
     * Has no charset, so RequestBody.create(MediaType, String) encodes the init body as UTF-8 and
     * adds charset=utf-8 to the content type.
     */
    public static final MediaType MEDIA_TYPE_JSON
        = MediaType.parse("application/json");

    /**
     * Both branches build the same client: 10 s connect, write and read timeouts, up to 3 retries
     * of non-2xx responses, and TLS limited to MODERN_TLS or COMPATIBLE_TLS (see connectionSpecs).
     * They differ only in how the trust manager and hostname verifier are created.
     */
    NetCoreAPI() {
        // Both branches hand server checks to the platform trust manager; the older branch uses
        // one TrustAllManager object for both the socket factory and the builder.
        if (Build.VERSION.SDK_INT >= 21) {
            // RetryInterceptor is an application interceptor, so each retry passes through
            // NetworkInterceptor again.
            mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addNetworkInterceptor(new NetworkInterceptor())
                .addInterceptor(new RetryInterceptor(3))
                .connectionSpecs(connectionSpecs())
                .sslSocketFactory(createSSLSocketFactory(), createTrustManager())
                .hostnameVerifier(createHostnameVerifier())
                .build();
        } else {
            TrustAllManager trustManager = new TrustAllManager();
            mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addNetworkInterceptor(new NetworkInterceptor())
                .addInterceptor(new RetryInterceptor(3))
                .connectionSpecs(connectionSpecs())
                .sslSocketFactory(createTrustAllSSLFactory(trustManager), trustManager)
                .hostnameVerifier(createTrustAllHostnameVerifier())
                .build();
        }

    }


    /**
     * TLS only; plain http too when mail.crash.base points the SDK at a stand-in on this machine.
     */
    private static List<ConnectionSpec> connectionSpecs() {
        // Read once when the client is built, while initNet reads the same property on each call,
        // so setting it later changes the URLs but not whether plain http is allowed.
        if (System.getProperty("mail.crash.base") != null) {
            return Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT);
        }
        return Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS);
    }

    /**
     * Null or empty names fail; otherwise the host must be absent from whiteLists and pass the
     * platform default verifier, and since whiteLists is empty the result is the default
     * verifier's answer.
     */
    private HostnameVerifier createHostnameVerifier() {
        return (hostname, session) -> {
            if (TextUtils.isEmpty(hostname)) return false;
            List<String> whiteLists = Arrays.asList(new String[0]);
            return !whiteLists.contains(hostname)
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        };
    }

    /**
     * If the SSLContext lookup or init throws, the trace is printed and null is returned to the
     * builder.
     */
    private SSLSocketFactory createSSLSocketFactory() {

        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{createTrustManager()}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return ssfFactory;
    }


    /**
     * checkServerTrusted fetches the platform manager on every handshake and fails with
     * CertificateException when none is found; client checks do nothing and no issuers are listed.
     */
    private X509TrustManager createTrustManager() {

        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // 交由系统默认的证书校验
                X509TrustManager platformTrustManager = getPlatformTrustManager();
                if (platformTrustManager == null) {
                    throw new CertificateException("No platform trust manager");
                }
                platformTrustManager.checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
    }

    /**
     * A null KeyStore makes the factory load the system CA store; the first X509TrustManager is
     * returned, or null after printing the trace on a lookup error.
     */
    private static X509TrustManager getPlatformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Non-static inner class, so each instance refers to INSTANCE; its checks match those of
     * createTrustManager's anonymous class.
     */
    class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // 交由系统默认的证书校验
            X509TrustManager platformTrustManager = getPlatformTrustManager();
            if (platformTrustManager == null) {
                throw new CertificateException("No platform trust manager");
            }
            platformTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }


    /**
     * Like createHostnameVerifier without the whiteLists step.
     */
    protected HostnameVerifier createTrustAllHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                if (TextUtils.isEmpty(s)) return false;
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        };
    }


    /**
     * Catches any exception, not only the two checked ones, and then returns null.
     */
    protected SSLSocketFactory createTrustAllSSLFactory(TrustAllManager trustAllManager) {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{trustAllManager}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }


    /**
     * 初始化信息
     *
     * @param context  上下文
     * @param callback 回调
     */
    @Override
    public void initApp(Context context, INetCallBack callback) {
        // HEAD-扫地器/检测数据
        // POST-扫地器/检测数据
        PostInitJSON postInit = JSONAPI.generatePostInitJSON(JSONAPI.generateHeadJSON(context));
        // 加入请求队列并获取响应数据
        Request request = null;
        // URL-encoding keeps the header ASCII, as OkHttp requires of header values; UTF-8 must
        // exist on every Java platform, so the catch is not expected to run.
        try {
            request = new Request.Builder()
                .url(initUrl)
                .header("X-Client-Data", URLEncoder.encode(JSONAPI.generateHeadJSON2String(context), "UTF-8"))
                .post(RequestBody.create(
                    MEDIA_TYPE_JSON,
                    JSONAPI.generatePostInitJSON2String(postInit)
                ))
                .build();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Returns at once; both callbacks run on an OkHttp dispatcher thread after
        // RetryInterceptor is done.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // I/O errors such as timeouts land here without a RetryInterceptor retry, which
                // only repeats non-2xx replies.
                logger.warn("/Init.OkHttpClient.onFailure：" + e.getMessage());

                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A non-2xx reply that is still failing after RetryInterceptor's retries is passed
                // to callback.onFailure.
                if (!response.isSuccessful()) {
                    response.close();
                    callback.onFailure("Unexpected code " + response.message());
                    return;
                }

                String bodyString;
                try {
                    // string() reads and closes the body, so this path needs no explicit close.
                    bodyString = response.body().string();
                } catch (IOException e) {
                    callback.onFailure(e.getMessage());
                    return;
                }
                logger.debug("/Init.OkHttpClient.onResponse：" + bodyString);

                // 解析JSON并且回调
                Moshi moshi = new Moshi.Builder().build();
                JsonAdapter<ResponseJSON> jsonAdapter = moshi.adapter(ResponseJSON.class);
                // Malformed JSON makes fromJson throw out of onResponse, so neither callback
                // method runs in that case.
                callback.onSuccess(jsonAdapter.fromJson(bodyString));
            }
        });
    }


    public void initNet(Net net) {
        // The JVM property mail.crash.base points the SDK at another server (e.g. a stand-in).
        String base = System.getProperty("mail.crash.base", net.getURL()).replaceAll("/$", "");
        initUrl = base + "/v2/init" + appQuery;
        uploadUrl = base + "/upload" + appQuery;
    }


    /**
     * A null crashTime is sent as the text null through String.valueOf, while a null extraInfo
     * becomes an empty string. The file part is read as the body is written, and again on each
     * retry, so crashFile must stay in place until a callback runs.
     */
    @Override
    public void reportCrash(Context context, int crashType, File crashFile, INetCallBack callback) {
        // HEAD-扫地器/文件上传
        // POST-扫地器/文件上传
        PostUploadJSON postUpload = JSONAPI.generatePostUploadJSON(JSONAPI.generateHeadJSON(context), crashType, crashFile.getName());

        // 请求数据
        MultipartBody multipartBody = new MultipartBody.Builder()
            .setType(MEDIA_TYPE_MULTIPART)
            .addFormDataPart("appId", postUpload.getAppId())
            .addFormDataPart("timestamp", String.valueOf(postUpload.getTimestamp()))
            .addFormDataPart("sign", postUpload.getSign())
            .addFormDataPart("crashType", String.valueOf(postUpload.getCrashType()))
            .addFormDataPart("crashTime", String.valueOf(postUpload.getCrashTime()))
            .addFormDataPart("timeZone", String.valueOf(postUpload.getTimeZone()))
            .addFormDataPart("processUpTime", String.valueOf(postUpload.getProcessUpTime()))
            .addFormDataPart("extraInfo", postUpload.getExtraInfo() == null ? "" : postUpload.getExtraInfo())
            .addFormDataPart("upload_file_minidump", crashFile.getName(), RequestBody.create(MEDIA_TYPE_OCTETSTREAM, crashFile))
            .build();

        Request request = null;
        try {

            request = new Request.Builder()
                .url(uploadUrl)
                .header("X-Client-Data", URLEncoder.encode(JSONAPI.generateHeadJSON2String(context), "UTF-8"))
                .post(multipartBody)
                .build();


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // 执行
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Logged at debug, where initApp logs the same case at warn.
                logger.debug("/Upload.OkHttpClient.onFailure：" + e.getMessage());

                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A non-2xx status left after retries is passed to callback.onFailure; others are
                // parsed as a ResponseJSON.
                logger.debug("/Upload.OkHttpClient.onResponse：" + response);
                if (!response.isSuccessful()) {
                    response.close();
                    callback.onFailure("Unexpected code " + response.message());
                    return;
                }

                // 解析JSON并且回调
                Moshi moshi = new Moshi.Builder().build();
                JsonAdapter<ResponseJSON> jsonAdapter = moshi.adapter(ResponseJSON.class);

                String bodyString;
                try {
                    bodyString = response.body().string();
                } catch (IOException e) {
                    callback.onFailure(e.getMessage());
                    return;
                }
                // Parses as in initApp: malformed JSON throws here and leaves both callback
                // methods uncalled.
                callback.onSuccess(jsonAdapter.fromJson(bodyString));
            }
        });
    }
}
