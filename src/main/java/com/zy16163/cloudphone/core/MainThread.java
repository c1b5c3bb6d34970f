/*
 * Runs SDK HTTP requests on a cached pool of daemon threads named cg-http and supplies their
 * settings. The shared HttpConfig reads the server address and user agent from NApi's config on
 * every call. It adds a bearer Authorization header only while the account is logged in. Hosts
 * answers whether the object a request was made for has been destroyed.
 */
package com.zy16163.cloudphone.core;

import com.quavino.gaming.api.NApi;
import com.quavino.gaming.api.NAccount;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the streaming SDK's HTTP requests on a worker pool, with the SDK's request settings: the
 * API base from {@link NApi}'s config and the account's bearer token.
 */
public final class MainThread {
    /**
     * Daemon threads do not keep the process alive. A cached pool adds threads as requests arrive
     * and reuses idle ones, which end after sitting idle.
     */
    private static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "cg-http");
        t.setDaemon(true);
        return t;
    });
    private static final HttpConfig config = new HttpConfig() {
        @Override
        public String getBaseUrl() {
            return NApi.getIns().getConfig().SERVER_API;
        }

        @Override
        public Map<String, String> getHeaders() {
            // A fresh map is built per call, so a login, logout or new token applies to the next
            // request.
            Map<String, String> headers = new HashMap<>();
            NAccount account = NApi.getIns().getAccount();
            if (account.isLogin()) headers.put("Authorization", "Bearer " + account.getToken());
            headers.put("User-Agent", NApi.getIns().getConfig().UA);
            return headers;
        }
    };

    private MainThread() {
    }

    private static final Hosts hosts = new Hosts();

    /** Whether the object a request was made for is gone. */
    public static Hosts get() {
        return hosts;
    }

    /** A lifecycle owner (fragment, activity) is gone once destroyed; other objects never are. */
    public static final class Hosts {
        /**
         * Targets that are not lifecycle owners, including null, give false.
         */
        public boolean isDestroyed(Object target) {
            return target instanceof androidx.lifecycle.LifecycleOwner
                    && ((androidx.lifecycle.LifecycleOwner) target).getLifecycle().getCurrentState()
                    == androidx.lifecycle.Lifecycle.State.DESTROYED;
        }
    }

    public static HttpConfig getConfig() {
        return config;
    }

    public static void execute(Runnable request) {
        pool.execute(request);
    }
}
