package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in backend: plain answers for the push SDK's registration server (under push/) and the
 * crash SDK's report server (under dlog/). They keep what devices report and accept it; no push
 * is sent and no crash is analysed.
 */
final class Sdks {

    private Sdks() {
    }

    static void register(StubServer s) {
        State st = s.state;
        for (String method : new String[]{"POST", "GET"}) {
            s.pub(method + " push/sdk/app/mapping/id", r -> {
                String appId = r.s("appId") != null ? r.s("appId") : r.s("sdkAppId");
                return push(Json.o("sdkAppId", appId, "pushAppId", appId, "pushAppKey", r.s("appKey") == null ? "" : r.s("appKey")));
            });
            s.pub(method + " push/app/config/pull", r -> {
                JsonArray certificates = new JsonArray();
                certificates.add(Json.o("appId", r.s("appId"), "xmAppId", "", "xmAppKey", ""));
                return push(certificates);
            });
            for (String path : new String[]{"app/upload/deviceInfo", "app/state/update", "app/activate/check", "app/activate/cancel",
                    "callback/msg/receipt", "callback/msg/click"}) {
                s.pub(method + " push/" + path, r -> {
                    st.devices.put("push:" + r.s("deviceId"), Json.copy(r.json));
                    return push("");
                });
            }
        }
        s.pub("POST mailserver/push/device", r -> {
            st.devices.put(Json.s(r.json, "deviceId", ""), Json.copy(r.json));
            return StubServer.ok(null);
        });
        s.pub("POST dlog/v2/init", r -> crash());
        s.pub("POST dlog/upload", r -> {
            st.feedback.add(Json.o("crashReport", r.q("appId"), "parts", r.parts.size()));
            return crash();
        });
    }

    private static JsonObject push(Object data) {
        return Json.o("code", 200, "message", "success", "data", data);
    }

    private static JsonObject crash() {
        return Json.o("code", 0, "data", Json.o("status", true));
    }
}
