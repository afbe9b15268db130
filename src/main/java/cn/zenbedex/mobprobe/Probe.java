/*
 * Collects motion arrays (map keys "acc" and "gyr") together with scroll, touch and input arrays,
 * packs them into one JSON object with an eid, passes the UTF-8 bytes through two byte transforms
 * and hands the result to cn.zenbedex.mobprobe.c.b.a. init must succeed once before start or stop,
 * which otherwise throw IllegalStateException. start clears any pending reportTask, resets session
 * state, schedules reportTask after 3000 ms and returns the eid. reportTask reports and then
 * reschedules itself, so reports repeat every 3000 ms while d.a.b().i() stays true, until stop
 * posts one last upload and removes the task.
 */
package cn.zenbedex.mobprobe;

import android.app.Application;

import cn.zenbedex.mobprobe.a.a;
import cn.zenbedex.mobprobe.a.b;
import cn.zenbedex.mobprobe.f.d;
import cn.zenbedex.mobprobe.g.c;
import cn.zenbedex.mobprobe.h.e;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Probe {
    /**
     * Set only as the last step of init, so an exception partway through init leaves it false and
     * a later init call runs every step again.
     */
    private static volatile boolean initialized = false;
    /**
     * Used both for the first report after start and for each later repeat, because reportTask
     * reschedules through the same method.
     */
    private static final long REPORT_DELAY_MS = 3000;

    /**
     * Package-level wrapper so the anonymous Runnables below can call the private report method.
     */
    static void upload() {
        report();
    }

    static void scheduleUpload() {
        scheduleReport();
    }

    private Probe() {
    }

    /**
     * 初始化SDK
     */
    public static void init(Application application) {
        // Later calls after a successful init do nothing, so the lifecycle callbacks are
        // registered at most once per successful init.
        if (!initialized) {
            e.e("begin init...");
            b.a(application);
            cn.zenbedex.mobprobe.c.b.a();
            c.d();
            application.registerActivityLifecycleCallbacks(a.a());
            e.a = false;
            initialized = true;
        }
    }

    /**
     * 开始信息采集，并自动获取eid
     */
    public static String start() {
        if (!initialized) {
            throw new IllegalStateException("please init first");
        }
        // The pending reportTask is removed first, so calling start twice leaves one scheduled
        // copy rather than two chains.
        resetSession();
        c.b();
        scheduleReport();

        // Read after resetSession, so it returns whatever eid that reset leaves in place.
        return cn.zenbedex.mobprobe.h.b.b();
    }

    private static void scheduleReport() {
        // When i() is false nothing is scheduled, and a running reportTask chain ends after its
        // current report.
        if (cn.zenbedex.mobprobe.d.a.b().i()) {
            cn.zenbedex.mobprobe.a.c.a(reportTask, REPORT_DELAY_MS);
        }
    }

    private static void resetSession() {
        cn.zenbedex.mobprobe.a.c.c(reportTask);
        cn.zenbedex.mobprobe.h.b.a();
        cn.zenbedex.mobprobe.d.a.b().h();
        d.a().e();
    }

    public static void stop() {
        if (!initialized) {
            throw new IllegalStateException("please init first");
        }
        d.a().c();
        c.a();
        cn.zenbedex.mobprobe.d.a.b().g();

        if (cn.zenbedex.mobprobe.d.a.b().i()) {
            // This one-off Runnable is a different object from reportTask, so the removal below
            // does not cancel the final upload.
            cn.zenbedex.mobprobe.a.c.b(new Runnable() {
                @Override
                public void run() {
                    upload();
                }
            });
        }
        cn.zenbedex.mobprobe.a.c.c(reportTask);
    }

    private static void report() {
        JSONArray acc = null;
        JSONArray gyro = null;
        // A null map, or a missing key, leaves acc or gyro null; both are replaced with empty
        // arrays below. The scroll, touch and input arrays are used without a null check.
        Map<String, JSONArray> map = d.a().d();
        if (map != null) {
            acc = map.get("acc");
            gyro = map.get("gyr");
        }
        JSONArray scroll = cn.zenbedex.mobprobe.d.a.b().c(); //滑动事件
        JSONArray touch = cn.zenbedex.mobprobe.d.a.b().d(); //触摸事件
        JSONArray input = cn.zenbedex.mobprobe.d.a.b().e(); //键入事件

        if (acc == null) {
            acc = new JSONArray();
        }

        if (gyro == null) {
            gyro = new JSONArray();
        }

        // Sends only if at least one array has data: with acc 0, gyro 0, scroll 2, touch 0 and
        // input 0, shouldReport is true.
        boolean shouldReport = acc.length() > 0 || gyro.length() > 0 || scroll.length() > 0 || touch.length() > 0 || input.length() > 0;
        if (shouldReport) {
            // Called only when a report is about to be built, before the payload is assembled.
            cn.zenbedex.mobprobe.d.a.b().f();
            JSONObject params = new JSONObject();
            try {
                params.put("accelerate", acc);
                params.put("gyro", gyro);
                params.put("input", input);
                params.put("scroll", scroll);
                params.put("touch", touch);
                params.put("eid", cn.zenbedex.mobprobe.h.b.b());
                e.a(params.toString());
                e.d("input:" + input.length() + ",scroll:" + scroll.length() + ",touch:" + touch.length() + ",acc:" + acc.length() + ",gyr:" + gyro.length());

                byte[] content = cn.zenbedex.mobprobe.h.c.a(params.toString().getBytes("UTF-8"));
                content = cn.zenbedex.mobprobe.h.a.a(content);
                // An empty or null result from the transforms is dropped without sending.
                if (content != null && content.length > 0) {
                    cn.zenbedex.mobprobe.c.b.a(cn.zenbedex.mobprobe.b.a.a(), content, null);
                }

            } catch (Exception ex) {
                // Any failure, including encoding or the send call, is printed and swallowed, so
                // reportTask still goes on to reschedule.
                ex.printStackTrace();
            }

        }
    }

    /**
     * A single static instance, so c.c can remove exactly the task that was scheduled.
     */
    private static final Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            upload();
            scheduleUpload();
        }
    };

    /**
     * 自定义host
     */
    public static void setHost(String host) {
        cn.zenbedex.mobprobe.b.a.a(host);
    }
}
