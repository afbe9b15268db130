package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the crash SDK's report server (crashsdk NetCoreAPI; point the SDK at it with the JVM
 * property mail.crash.base = {@link StubServer#url()}): counts the apps' start-ups (v2/init) and keeps
 * each uploaded crash record. Answers {"code":0,"message","data":{"status":true}}; code 1 for a
 * request without appId or crash file.
 */
public final class CrashSdk {

    /** One uploaded crash record. */
    public static final class Report {
        public String appId;
        public int crashType;
        public String fileName;
        public String text;
    }

    public int inits;
    public final List<Report> reports = new ArrayList<>();

    CrashSdk(StubServer s) {
        s.pub("POST v2/init", r -> {
            if (r.q("appId") == null) {
                return answer(1, "missing appId");
            }
            inits++;
            return answer(0, "ok");
        });
        s.pub("POST upload", r -> {
            Report report = new Report();
            report.appId = r.q("appId");
            for (StubServer.Part part : r.parts) {
                if ("crashType".equals(part.name)) {
                    report.crashType = Integer.parseInt(new String(part.data, StandardCharsets.UTF_8));
                } else if ("upload_file_minidump".equals(part.name)) {
                    report.fileName = part.filename;
                    report.text = new String(part.data, StandardCharsets.UTF_8);
                }
            }
            if (report.appId == null || report.text == null) {
                return answer(1, "missing appId or crash file");
            }
            reports.add(report);
            return answer(0, "ok");
        });
    }

    private static JsonObject answer(int code, String message) {
        return Json.o("code", code, "message", message, "data", Json.o("status", code == 0));
    }
}
