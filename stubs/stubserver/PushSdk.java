package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Stand-in for the push SDK's server (com.tortatix.push.config.ApiUrls; point the SDK at it with the
 * JVM property mail.push.base = {@link StubServer#url()}): maps a host app to its push app, hands out
 * vendor credentials, keeps each device's info and vendor token, and records message receipts. It
 * pushes nothing itself. Answers {"code":1,"message","data"}; code 200 is an unknown app. The app of
 * this program (lib-base WMPush's appId and key) is registered from the start.
 */
public final class PushSdk {

    static final class App {
        final String appId;
        final String appKey;
        final String pushAppId;
        final String pushAppKey;
        /** Vendor credentials by channel type: {vendorAppId, vendorAppKey}. */
        final Map<Integer, String[]> vendors = new HashMap<>();

        App(String appId, String appKey, String pushAppId, String pushAppKey) {
            this.appId = appId;
            this.appKey = appKey;
            this.pushAppId = pushAppId;
            this.pushAppKey = pushAppKey;
        }
    }

    /** A device as the push server knows it: its info, its vendor token and channel. */
    public static final class Device {
        public String pushAppId;
        public String deviceName;
        public String sysVersion;
        public String resolution;
        public String token;
        public int pushType;
    }

    private final Map<String, App> apps = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    /** msgIds whose arrival, resp. click, a device reported. */
    public final List<String> arrived = new ArrayList<>();
    public final List<String> clicked = new ArrayList<>();

    PushSdk(StubServer s) {
        addApp("YOUR_APP_ID", "YOUR_APP_KEY");
        s.pub("POST sdk/app/mapping/id", r -> {
            App app = apps.get(r.s("appId"));
            if (app == null) {
                return fail(200, "app not registered");
            }
            return ok(Json.o("sdkAppId", app.appId, "pushAppId", app.pushAppId,
                    "pushAppKey", encrypt(app.pushAppKey, app.appKey)));
        });
        s.pub("POST app/upload/deviceInfo", r -> {
            if (pushApp(r) == null) {
                return fail(200, "unknown push app");
            }
            Device device = device(r);
            device.deviceName = r.s("deviceName");
            device.sysVersion = r.s("sysVersion");
            device.resolution = r.s("resolution");
            return ok(null);
        });
        s.pub("POST app/config/pull", r -> {
            App app = pushApp(r);
            if (app == null) {
                return fail(200, "unknown push app");
            }
            JsonArray certs = new JsonArray();
            for (int type : new int[]{(int) r.l("pushType", 1), 1}) {
                String[] vendor = app.vendors.computeIfAbsent(type,
                        t -> new String[]{String.valueOf(2882303761517000000L + apps.size() * 10L + t), random()});
                certs.add(Json.o("appId", app.pushAppId, "vendorAppId", vendor[0], "vendorAppKey", vendor[1]));
            }
            return ok(certs);
        });
        s.pub("POST app/activate/check", r -> {
            if (pushApp(r) == null) {
                return fail(200, "unknown push app");
            }
            Device device = device(r);
            device.token = r.need("token");
            device.pushType = (int) r.l("pushType", 0);
            return ok(null);
        });
        s.pub("POST app/activate/cancel", r -> {
            Device device = devices.get(r.s("deviceId"));
            if (device == null || device.token == null || !device.token.equals(r.s("token"))) {
                return fail(0, "token not bound");
            }
            device.token = null;
            return ok(null);
        });
        s.pub("POST app/state/update", r -> ok(null));
        s.pub("POST callback/msg/receipt", r -> {
            arrived.add(r.need("msgId"));
            return ok(null);
        });
        s.pub("POST callback/msg/click", r -> {
            clicked.add(r.need("msgId"));
            return ok(null);
        });
    }

    /** Registers a host app (as the push console would); its push app gets an id and key of its own. */
    public void addApp(String appId, String appKey) {
        apps.put(appId, new App(appId, appKey, "push" + (apps.size() + 1), random()));
    }

    /** The device with this id, or null before it reported anything. */
    public Device device(String deviceId) {
        return devices.get(deviceId);
    }

    private Device device(StubServer.Req r) {
        Device device = devices.computeIfAbsent(r.need("deviceId"), id -> new Device());
        device.pushAppId = r.s("appId");
        return device;
    }

    private App pushApp(StubServer.Req r) {
        for (App app : apps.values()) {
            if (app.pushAppId.equals(r.s("appId"))) {
                return app;
            }
        }
        return null;
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** DES with the host app's key, Base64: what the SDK's CryptoUtil decrypts. */
    private static String encrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static JsonObject ok(Object data) {
        JsonObject o = Json.o("code", 1, "message", "");
        if (data != null) {
            o.add("data", Json.tree(data));
        }
        return o;
    }

    private static JsonObject fail(int code, String message) {
        return Json.o("code", code, "message", message);
    }
}
