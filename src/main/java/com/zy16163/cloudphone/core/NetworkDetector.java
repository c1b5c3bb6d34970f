/*
 * Runs three kinds of network probe from one shared instance. Each static test hands a single task
 * to the executor in Config, which by default starts a new thread, and reports through its
 * callback from that task. Only pingTest writes to Result, which readers share through current()
 * or getResult(). Fields of Config and Result are volatile because they are written and read on
 * different threads.
 */
package com.zy16163.cloudphone.core;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The launcher's network tests: HTTP latency to each region's ping URL, UDP echo to each region's
 * UDP addresses, and the download rate of a speed-test URL. Each test runs on the configured
 * executor and reports once.
 */
public final class NetworkDetector {
    public static final NetworkDetector instance = new NetworkDetector();
    /**
     * The number of datagrams udpEcho sends to each address; it also scales the latency timeout
     * below.
     */
    private static final int UDP_PACKETS = 5;
    /**
     * The connect, read and per-datagram receive limit in ms; the bandwidth test triples it for
     * its own connection.
     */
    private static final int TIMEOUT_MS = 1000;
    /**
     * How long the bandwidth test keeps reading before it stops counting bytes.
     */
    private static final long BANDWIDTH_MS = 3000;

    /** Runs a named test. */
    public interface Executor {
        /**
         * tag is "ping-test", "udp-test" or "bandwidth-test"; the default executor uses it as the
         * thread name.
         */
        void execute(Runnable task, String tag);
    }

    /** Writes a log line at an android.util.Log level. */
    public interface Logger {
        /**
         * Only udpTest logs, at level 6 (android.util.Log.ERROR), with the test name, the address
         * and the exception as args.
         */
        void log(int level, Object[] args);
    }

    public interface PingCallback {
        /**
         * Keys are the URLs probed; a value is null when that URL failed or timed out.
         */
        void onResult(Map<String, Long> delays);
    }

    public interface UdpCallback {
        /**
         * results holds only the addresses that finished; error is the last exception seen, or
         * null when every address finished.
         */
        void onResult(Map<String, UdpEchoResult> results, Throwable error);
    }

    public interface BandwidthCallback {
        /**
         * On failure bitsPerSecond is 0 and error is set; on success error is null.
         */
        void onResult(String url, long bitsPerSecond, Exception error);
    }

    /** Where tests run and log. */
    public static final class Config {
        /**
         * The default gives every test a new thread, so tests run side by side unless an executor
         * that queues them is set.
         */
        private volatile Executor executor = (task, tag) -> new Thread(task, tag).start();
        /**
         * The default logger drops every line.
         */
        private volatile Logger logger = (level, args) -> { };

        public void setExecutor(Executor executor) {
            this.executor = executor;
        }

        public void setLogger(Logger logger) {
            this.logger = logger;
        }
    }

    /** The last latency measured, and how long each test may take. */
    public static final class Result {
        /**
         * Stays -1 until a pingTest gets at least one answer. After that it holds the best delay
         * of the latest run with any answer, so a run where every URL fails keeps the old value.
         */
        private volatile long latency = -1;

        public long getLatency() {
            return latency;
        }

        /**
         * 3000 + 1000 = 4000 ms, the read window plus one timeout.
         */
        public long getBandwidthTimeout() {
            return BANDWIDTH_MS + TIMEOUT_MS;
        }

        /**
         * 1000 × 5 = 5000 ms, the longest udpEcho waits on one address when all five datagrams are
         * lost.
         */
        public int getLatencyTimeout() {
            return TIMEOUT_MS * UDP_PACKETS;
        }
    }

    /**
     * One Config and one Result for the whole process, reached through instance.
     */
    private final Config config = new Config();
    private final Result result = new Result();

    private NetworkDetector() {
    }

    public Config config() {
        return config;
    }

    public Result current() {
        return result;
    }

    public Result getResult() {
        return result;
    }

    /** The HTTP round trip to each URL in ms; unreachable URLs map to null. */
    public static void pingTest(Set<String> urls, PingCallback callback) {
        instance.config.executor.execute(() -> {
            Map<String, Long> delays = new HashMap<>();
            // Long.MAX_VALUE marks that no URL has answered yet. For example, delays of 120, null
            // and 80 leave best at 80.
            long best = Long.MAX_VALUE;
            // URLs are probed one after another, each allowed a 1 s connect and a 1 s read, so
            // slow URLs add up before the callback runs.
            for (String url : urls) {
                Long ms = httpDelay(url);
                delays.put(url, ms);
                if (ms != null) best = Math.min(best, ms);
            }
            if (best != Long.MAX_VALUE) instance.result.latency = best;
            callback.onResult(delays);
        }, "ping-test");
    }

    /** UDP echo to each "ip:port": packets lost and the mean round trip of those that came back. */
    public static void udpTest(Set<String> addresses, UdpCallback callback) {
        instance.config.executor.execute(() -> {
            Map<String, UdpEchoResult> results = new HashMap<>();
            Throwable error = null;
            // One bad address does not stop the rest; its exception is logged and kept as error.
            for (String address : addresses) {
                try {
                    results.put(address, udpEcho(address));
                } catch (Exception e) {
                    error = e;
                    instance.config.logger.log(6, new Object[]{"udp test", address, e});
                }
            }
            callback.onResult(results, error);
        }, "udp-test");
    }

    /** Downloads url for up to three seconds; the rate in bits a second. */
    public static void detectBandwidth(String url, BandwidthCallback callback) {
        instance.config.executor.execute(() -> {
            long start = System.currentTimeMillis();
            long bytes = 0;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(TIMEOUT_MS * 3);
                c.setReadTimeout(TIMEOUT_MS * 3);
                try (InputStream in = c.getInputStream()) {
                    byte[] buf = new byte[16 * 1024];
                    int n;
                    // The loop ends at end of stream or once the window has passed. The bytes of
                    // the read that crosses the window are not counted.
                    while ((n = in.read(buf)) > 0 && System.currentTimeMillis() - start < BANDWIDTH_MS) {
                        bytes += n;
                    }
                } finally {
                    c.disconnect();
                }
                // The time is at least 1 ms so the division never divides by zero. For example,
                // 750,000 bytes in 3000 ms gives 750000 × 8 × 1000 / 3000 = 2,000,000 bits a
                // second.
                long ms = Math.max(1, System.currentTimeMillis() - start);
                callback.onResult(url, bytes * 8 * 1000 / ms, null);
            } catch (Exception e) {
                // Any failure, from a malformed URL to a connection error, reports 0 along with
                // the exception.
                callback.onResult(url, 0, e);
            }
        }, "bandwidth-test");
    }

    private static Long httpDelay(String url) {
        // The time covers the connect, the request and the response headers; the body is never
        // read.
        long start = System.currentTimeMillis();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            // Any status code counts as an answer; only an exception, such as a timeout, gives
            // null.
            c.getResponseCode();
            c.disconnect();
            return System.currentTimeMillis() - start;
        } catch (Exception e) {
            return null;
        }
    }

    private static UdpEchoResult udpEcho(String address) throws Exception {
        // The address is split at the last colon so the host part may itself contain colons. An
        // address with no colon throws, and udpTest records that as the address's error.
        int colon = address.lastIndexOf(':');
        InetSocketAddress target = new InetSocketAddress(address.substring(0, colon),
                Integer.parseInt(address.substring(colon + 1)));
        int received = 0;
        long totalMs = 0;
        try (DatagramSocket socket = new DatagramSocket()) {
            // Each receive waits at most 1 s; a timeout counts that datagram as lost and the loop
            // moves on.
            socket.setSoTimeout(TIMEOUT_MS);
            // Replies longer than 64 bytes are cut to fit, since only their arrival is measured.
            byte[] in = new byte[64];
            for (int i = 0; i < UDP_PACKETS; i++) {
                // Replies are not matched to payloads, so any datagram that arrives within the
                // wait counts as the answer to the one just sent.
                byte[] out = ("ping" + i).getBytes();
                long sent = System.currentTimeMillis();
                socket.send(new DatagramPacket(out, out.length, target));
                try {
                    socket.receive(new DatagramPacket(in, in.length));
                    received++;
                    totalMs += System.currentTimeMillis() - sent;
                } catch (SocketTimeoutException lost) {
                    // counted as lost
                }
            }
        }
        // For example, 3 of 5 replies gives 1 − 0.6 = 0.4. The float cast keeps 3 / 5 from
        // becoming integer 0.
        float loss = 1f - received / (float) UDP_PACKETS;
        // With no replies the mean is reported as the 1000 ms timeout. Otherwise it is in whole
        // ms; for example, 90 ms over 3 replies gives 30.
        return new UdpEchoResult(loss, received == 0 ? TIMEOUT_MS : totalMs / received);
    }
}
