/*
 * Records every ARouter navigation by registering itself as ARouter's pretreatment service, which
 * ARouter consults before each route; last(path) then answers which route and extras the app asked
 * for. record() must run after the app has initialised ARouter, and the list of postcards is
 * static, shared by all instances and kept for the whole process.
 */
package com.zy16163.cloudphone.host;

import android.content.Context;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.service.PretreatmentService;
import com.alibaba.android.arouter.launcher.ARouter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.util.ReflectionHelpers;

/**
 * The routes the app asked ARouter for, with their extras, oldest first: also those of screens
 * not in the build yet, which ARouter then reports lost. Recorded by ARouter's pretreatment hook.
 */
public final class Routes implements PretreatmentService {
    /**
     * Copy-on-write, so navigations can add entries while last() reads by index without locking.
     */
    private static final List<Postcard> asked = new CopyOnWriteArrayList<>();
    private static final String PATH = "/host/routes";

    /** The last route asked for with this path, or null. */
    public static Postcard last(String path) {
        // Walks from the newest entry back, so a path asked for twice gives its latest postcard.
        for (int i = asked.size() - 1; i >= 0; i--) {
            if (asked.get(i).getPath().equals(path)) return asked.get(i);
        }
        return null;
    }

    /** Hooks into ARouter (once the app has initialised it). */
    static void record() {
        // A provider route for this class under its own path and group, so ARouter can create and
        // init an instance of Routes.
        RouteMeta meta = RouteMeta.build(RouteType.PROVIDER, Routes.class, PATH, "host", null, -1, Integer.MIN_VALUE);
        ARouter.getInstance().addRouteGroup(atlas -> atlas.put(PATH, meta));
        Class<?> warehouse = ReflectionHelpers.loadClass(Routes.class.getClassLoader(), "com.alibaba.android.arouter.core.Warehouse");
        // Warehouse is not public API, so its providersIndex map, keyed by interface name, is
        // reached by reflection; this entry makes ARouter's lookup of PretreatmentService resolve
        // to this class.
        Map<String, RouteMeta> providers = ReflectionHelpers.getStaticField(warehouse, "providersIndex");
        providers.put(PretreatmentService.class.getName(), meta);
    }

    @Override
    public boolean onPretreatment(Context context, Postcard postcard) {
        asked.add(postcard);
        // Returning true lets every navigation go on unchanged; the hook only observes.
        return true;
    }

    @Override
    public void init(Context context) {}
}
