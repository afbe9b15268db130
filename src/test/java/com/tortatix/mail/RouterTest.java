/*
 * Checks the app's route table against real navigation under Robolectric. The generated root fills
 * a map of group name to group class, and each group fills a map of path to RouteMeta. Every path
 * is then navigated through ARouter with one string extra. A fragment route must return an
 * instance of its destination; every other route must have started an activity whose component is
 * the destination and which carries the extra.
 */
package com.tortatix.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    /** Every path in the app's route tables reaches its class through ARouter, with the caller's extras. */
    @Test
    public void eachRegisteredPathOpensItsClass() throws Exception {
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        new ARouter$$Root$$app().loadInto(groups);
        // The mail group must be present, so an empty or wrong root table fails here instead of
        // passing with no routes checked.
        assertTrue(groups.containsKey("mail"));
        for (Class<? extends IRouteGroup> group : groups.values()) {
            Map<String, RouteMeta> routes = new HashMap<>();
            // Each group class is built through its public no-argument constructor, then fills the
            // path-to-RouteMeta map.
            group.getConstructor().newInstance().loadInto(routes);
            for (Map.Entry<String, RouteMeta> route : routes.entrySet()) {
                // Every route gets the same k=v extra, so the activity branch can check that the
                // caller's extras arrive.
                Object result = ARouter.getInstance().build(route.getKey()).withString("k", "v").navigation();
                Class<?> target = route.getValue().getDestination();
                // Every route type other than FRAGMENT is checked as an activity start.
                if (route.getValue().getType() == RouteType.FRAGMENT) {
                    assertNotNull(route.getKey(), result);
                    assertEquals(route.getKey(), target, result.getClass());
                } else {
                    // getNextStartedActivity takes the oldest intent off the shadow application's
                    // queue, so each route sees only the start it caused; a route that started
                    // nothing leaves null.
                    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    assertNotNull(route.getKey(), started);
                    assertEquals(route.getKey(), target.getName(), started.getComponent().getClassName());
                    assertEquals("v", started.getStringExtra("k"));
                }
            }
        }
    }
}
