/*
 * Resolves which backend server the app talks to and builds its API, H5 page and push URLs. A
 * release build always uses the single product server through the shared ServerHolder. In a debug
 * build, the first call to getCurrentServer picks an entry from getServers using an index stored
 * in the "debug.env" preferences and replaces serverHolder with one wrapping it. Each URL getter
 * reads the current server on every call, so a change made through connectHost or the holder shows
 * up in later URLs.
 */
package com.zy16163.cloudphone.network;

import android.content.Context;
import android.text.TextUtils;

import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.google.gson.annotations.SerializedName;
import com.zy16163.cloudphone.core.ServerHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class CGService {
    public final static class Server implements Serializable {
        /**
         * Gson maps the JSON keys "name", "h5" and "logic" onto these fields.
         */
        @SerializedName("name")
        public String name;

        @SerializedName("h5")
        public String h5Domain;

        @SerializedName("logic")
        public String logicDomain;

        private boolean isDev;

        public Server(String name, String h5Domain, String logicDomain, boolean isDev) {
            this.name = name;
            this.h5Domain = h5Domain;
            this.logicDomain = logicDomain;
            this.isDev = isDev;
        }

        /**
         * Equality depends only on logicDomain, so two entries with different names or H5 domains
         * but the same logic domain count as equal; two null logic domains are also equal.
         */
        @Override
        public boolean equals(final Object obj) {
            return obj instanceof Server && (logicDomain != null
                    ? logicDomain.equals(((Server) obj).logicDomain)
                    : (((Server) obj).logicDomain == null));
        }

        @Override
        public String toString() {
            return String.format("name=[%s], h5=[%s], logic=[%s], isDev=[%s]", name, h5Domain, logicDomain, isDev);
        }

        public String getApi() {
            return "https://" + logicDomain;
        }

        public String getH5() {
            return "https://" + h5Domain + "/app";
        }

        public String getPush() {
            return "wss://" + logicDomain + "/push/ws";
        }

        public boolean isDev() {
            return isDev;
        }

        /**
         * Both domains must be non-null and non-empty; the name is not checked.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(h5Domain) && !TextUtils.isEmpty(logicDomain);
        }
    }

    public static CGService instance = new CGService();

    public final static Server productServer = new Server("product", "h5.example", "api.example", false);

    /**
     * The holder is reassigned in debug builds on the first call to getCurrentServer, so callers
     * should always read it through this class rather than keep a reference.
     */
    public static ServerHolder serverHolder = new ServerHolder(productServer);

    private static List<Server> servers;

    private static Server currentServer = null;

    public static Server getCurrentServer() {
        // In a release build the preference index is ignored and the holder, seeded with
        // productServer, decides the server.
        if (!MainThreadDispatcher.INSTANCE.getAppComponent().isDebug()) {
            return serverHolder.getServer();
        }
        if (currentServer == null) {
            final int idx = MainThreadDispatcher.INSTANCE.getApplication().getSharedPreferences("debug.env", Context.MODE_PRIVATE)
                    .getInt("debug.env.idx", 1);
            // An index past the end of the list falls back to entry 1; for example, a stored 7
            // with four debug servers selects "cm".
            currentServer = getServers().get(idx < getServers().size() ? idx : 1);
            // The chosen debug server becomes the base of a new holder, so earlier overrides held
            // by the old holder are discarded.
            serverHolder = new ServerHolder(currentServer);
        }
        return serverHolder.getServer();
    }

    /** 动态域名检查开始（true）或结束（false）；检查期间的新请求不再发起检查。 */
    public static void connectionEstablished(boolean checking) {
        serverHolder.setChecking(checking);
    }

    /** 保存检查通过的服务器，下次启动起使用。 */
    public static void saveServer(Server server) {
        serverHolder.saveServer(server);
    }

    /** 之后的请求改用 server（只改内存中的选择）。 */
    public static void connectHost(Server server) {
        serverHolder.overrideServer(server);
    }

    /**
     * The list is built once and cached, so the debug flag is read only on the first call.
     */
    public static List<Server> getServers() {
        if (servers != null) {
            return servers;
        }
        final boolean debug = MainThreadDispatcher.INSTANCE.getAppComponent().isDebug();
        final ArrayList<Server> servers = new ArrayList<>(debug ? 10 : 1);
        // Product is always at index 0; the three test servers at indexes 1 to 3 are added only in
        // debug builds.
        servers.add(productServer);
        if (debug) {
            servers.add(new Server("cm", "h5-test1.example", "api-test1.example", true));
            servers.add(new Server("cm02", "h5-test2.example", "api-test2.example", true));
            servers.add(new Server("cm03", "h5-test3.example", "api-test3.example", true));
        }
        return CGService.servers = servers;
    }

    public static String formatH5Url(String url, final Object... params) {
        if (params == null || (params.length == 0)) {
            return instance.getH5Url() + url;
        }
        try {
            return String.format(instance.getH5Url() + url, params);
        } catch (Exception ignored) {

        }
        // If formatting throws, the unformatted concatenation is returned instead, so callers
        // always get a URL back.
        return instance.getH5Url() + url;
    }

    public final String getApiUrl() {
        return getCurrentServer().getApi();
    }

    public final String getH5Url() {
        return getCurrentServer().getH5();
    }

    public final String getPushUrl() {
        return getCurrentServer().getPush();
    }

    public final String buildApiUrl(String path) {
        return getApiUrl() + path;
    }

    /**
     * The page URLs below use the raw H5 domain without the "/app" prefix that getH5 adds.
     */
    public String getSdkServerUrl() {
        return "https://" + getCurrentServer().h5Domain + "/sdkserver.html";
    }

    public String getAgreementUrl() {
        return "https://" + getCurrentServer().h5Domain + "/agreement.html";
    }

    public String getPolicyUrl() {
        return "https://" + getCurrentServer().h5Domain + "/policy.html";
    }

    public String getPolicyAttachmentUrl() {
        return "https://" + getCurrentServer().h5Domain + "/policy.html#zyysj_attachment";
    }
}
