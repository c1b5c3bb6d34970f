// Part of the server stand-in (stubs/server): the one HTTPS + WebSocket server on one port.
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import standin.Router.Reply;

/**
 * Stand-in for the app's backend: answers its HTTPS API, its web pages and its websockets on one
 * port of this machine, from the in-memory {@link State}. The app is pointed here by the system
 * property cloudphone.host = {@link #host()}.
 */
public class StandInServer {
    private static final String TRUST_PASSWORD = "standin";

    public final State state = new State();
    public final Router router = new Router();
    public final PushHub pushHub = new PushHub(state);
    public final MessageRoutes messages = new MessageRoutes(state, pushHub);
    private final MockWebServer server = new MockWebServer();
    private final HeldCertificate certificate;
    private volatile okhttp3.Headers lastApiHeaders;
    private final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();

    private StandInServer() {
        String localhost = InetAddress.getLoopbackAddress().getHostAddress();
        certificate = new HeldCertificate.Builder()
                .rsa2048()
                .commonName("localhost")
                .addSubjectAlternativeName("localhost")
                .addSubjectAlternativeName(localhost)
                .build();
        new AccountRoutes(state, () -> "https://" + host()).register(router);
        new GuideRoutes(state, () -> "https://" + host()).register(router);
        pushHub.register(router);
        new ConfigRoutes(state).register(router);
        new LogRoutes(state).register(router);
        new MineRoutes(state).register(router);
        new AnalyticsRoutes(state, () -> "https://" + host()).register(router);
        new BackgroundRoutes(state, pushHub, () -> "https://" + host()).register(router);
        new DeviceRoutes(state, pushHub, () -> "https://" + host()).register(router);
        new RechargeRoutes(state).register(router);
        new GatewayRoutes(state, () -> "https://" + host()).register(router);
        new TransferRoutes(state, pushHub).register(router);
        new PayRoutes(state, pushHub).register(router);
        new BatchRoutes(state, () -> "https://" + host()).register(router);
        new FileRoutes(state, pushHub, () -> "https://" + host()).register(router);
        new GroupRoutes(state, pushHub).register(router);
        messages.register(router);
        new ExchangeRoutes(state, pushHub).register(router);
        router.get("/policy.html", req -> page("隐私政策", req.path));
        router.get("/agreement.html", req -> page("用户协议", req.path));
        router.get("/sdkserver.html", req -> page("联系我们", req.path));
    }

    /** Starts on a free port. */
    public static StandInServer start() {
        return start(0);
    }

    public static StandInServer start(int port) {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        StandInServer s = new StandInServer();
        HandshakeCertificates serverCerts = new HandshakeCertificates.Builder()
                .heldCertificate(s.certificate)
                .build();
        s.server.useHttps(serverCerts.sslSocketFactory(), false);
        s.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                System.out.println("[stand-in] " + request.getMethod() + " " + request.getPath());
                if (request.getPath() != null && request.getPath().startsWith("/api/")) s.lastApiHeaders = request.getHeaders();
                s.inFlight.incrementAndGet();
                try {
                    return s.answer(request);
                } finally {
                    s.inFlight.decrementAndGet();
                }
            }
        });
        try {
            s.server.start(InetAddress.getByName("localhost"), port);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot start on port " + port, e);
        }
        return s;
    }

    private MockResponse answer(RecordedRequest request) {
        String path = request.getRequestUrl() == null ? "" : request.getRequestUrl().encodedPath();
        if ("GET".equals(request.getMethod()) && path.startsWith("/app/") && !router.has("GET", path)) {
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody(page("云手机", path).body);
        }
        return router.dispatch(request);
    }

    /** "localhost:port", the value for the app's cloudphone.host setting. */
    /** Requests being answered right now. */
    public int inFlight() {
        return inFlight.get();
    }

    /** A header of the last /api/ request the app sent. */
    public String lastHeader(String name) {
        okhttp3.Headers h = lastApiHeaders;
        return h == null ? null : h.get(name);
    }

    public String host() {
        return "localhost:" + server.getPort();
    }

    public int port() {
        return server.getPort();
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends a push event to the user's push socket; false if the user has none open. */
    public boolean push(String userId, String op, Object data) {
        return pushHub.push(userId, op, data);
    }

    /**
     * Makes every TLS client created afterwards in this JVM trust this server's certificate (and
     * only it): the javax.net.ssl.trustStore properties (read by default trust managers, e.g. of
     * Java-WebSocket), the default SSLContext (OkHttp on the JDK) and HttpsURLConnection.
     */
    public void trustItInThisJvm() {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("standin", certificate.certificate());
            File file = File.createTempFile("standin-trust", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, TRUST_PASSWORD.toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", TRUST_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

            HandshakeCertificates clientCerts = new HandshakeCertificates.Builder()
                    .addTrustedCertificate(certificate.certificate())
                    .build();
            SSLContext context = clientCerts.sslContext();
            SSLContext.setDefault(context);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException("cannot trust the stand-in's certificate", e);
        }
    }

    private static Reply page(String title, String path) {
        return WebPages.page(title, "<h1>" + title + "</h1><p>服务器替身页面：" + path + "</p>");
    }

    /** Manual run: java standin.StandInServer [port]; prints the host to give the app. */
    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[stand-in] listening on " + s.host());
    }
}
