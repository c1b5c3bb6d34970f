/*
 * Measures round-trip time to the host of a URL by sending ICMP packets over a datagram socket and
 * waiting for replies. run resolves the URL, builds one IcmpPacket, opens a socket for the address
 * family, then sends up to five requests, timing each round that gets a reply and passing it to h;
 * after the loop it passes the average to f. Failures go to g and end the run, run returns
 * whenever b() or i() is true at the checked points, and the socket is closed before run returns.
 */
package com.zy16163.cloudphone.core;

import android.os.Build;
import android.os.SystemClock;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructPollfd;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public final class IcmpPingTask extends ProbeTask {
    private static final String logTag = ProbeTask.class.getSimpleName();
    private static final short pollEvents = (short) (OsConstants.POLLIN != 0 ? OsConstants.POLLIN : 1);

    /**
     * On Android 8 and later the call is made directly and an ErrnoException propagates to run;
     * earlier versions reach the same method by reflection and only log a failure, so the ping
     * goes on without the option.
     */
    private void setTosOption(java.io.FileDescriptor fd) throws ErrnoException
    {
        int DEFAULT_TOS = 0x10;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // since Android 8
            Os.setsockoptInt(fd, OsConstants.IPPROTO_IP, OsConstants.IP_TOS, DEFAULT_TOS);
        }
        else
        {
            // before Android 8
            try
            {
                // 下面是使用反射调用隐藏的方法
                Method method = Os.class.getMethod("setsockoptInt", java.io.FileDescriptor.class, int.class, int.class, int.class);
                method.invoke(null, fd, OsConstants.IPPROTO_IP, OsConstants.IP_TOS, DEFAULT_TOS);
            }
            catch(NoSuchMethodException | InvocationTargetException | IllegalAccessException e)
            {
                Log.e(logTag, "Could not setsockOptInt()", e);
            }
            catch (Exception e) {
                Log.e(logTag, "Could not setsockOptInt()", e);
            }
        }
    }

    private long elapsedMillis(long startTime, long endTime) {
        return endTime - startTime;
    }

    @Override
    public final void run() {
        if (b()) {
            return;
        }

        InetAddress host;
        int port;
        try {
            // A malformed URL or an unknown host is passed to g and nothing is sent.
            URL url = new URL(e());
            host = InetAddress.getByName(url.getHost());
            port = url.getPort();
        } catch (MalformedURLException | UnknownHostException ex) {
            g(ex);
            return;
        }

        // The address type picks the ICMP type byte here and the socket family and protocol below,
        // so packet and socket always match.
        boolean v6 = host instanceof Inet6Address;
        byte icmpCode = v6 ? (byte) -128 : 8;
        byte[] contentBytes = "abcdefghijklmnopqrstuvwabcdefghi".getBytes();
        IcmpPacket icmpPkt = new IcmpPacket(icmpCode, contentBytes);

        if (b()) {
            return;
        }

        java.io.FileDescriptor fd = null;
        // The average divides by the number of rounds that got a reply. For example, two replies
        // of 30 ms give 60 / 2 = 30.
        int requestCount = 5;
        int replyCount = 0;
        long totalCostTime = 0L;
        try {
            fd = Os.socket(v6 ? OsConstants.AF_INET6 : OsConstants.AF_INET, OsConstants.SOCK_DGRAM,
                    v6 ? OsConstants.IPPROTO_ICMPV6 : OsConstants.IPPROTO_ICMP);

            if (!fd.valid()) {
                g(new IOException("Invalid FD " + fd.toString()));
                return;
            }
            // The socket is bound through d() only when d() is non-null and only on API 23 and
            // later; otherwise it stays unbound.
            if (d() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    d().bindSocket(fd);
                }
            }
            setTosOption(fd);

            if (b()) {
                return;
            }

            StructPollfd fds = new StructPollfd();
            fds.fd = fd;
            fds.events = pollEvents;

            for (int n = 0; n < requestCount; n++) {

                if (b()) {
                    return;
                }

                // 循环里每次都要新的ICMP请求数据，因为identifier自增
                ByteBuffer req = icmpPkt.encode();
                // The receive buffer is as long as the request, which is 40 bytes with the 32-byte
                // payload used here.
                final int length = req.limit();
                byte[] recvBuffer = new byte[length];

                long startTime = SystemClock.elapsedRealtime();
                int ret = Os.sendto(fd, req, 0, host, port);
                if (ret < 0) {
                    g(new IOException("sendTo() failed"));
                    return;
                }

                StructPollfd[] fds2 = new StructPollfd[1];
                fds2[0] = fds;

                // wait up to 3 seconds
                ret = Os.poll(fds2, 3000);
                // A timeout returns 0, not a negative value, so it is not an error; revents then
                // does not match and the round counts no reply.
                if (ret < 0) {
                    g(new IOException("poll() failed"));
                    return;
                }

                if (fds.revents == pollEvents) {
                    // 将位复位
                    fds.revents = 0;
                    ret = Os.recvfrom(fd, recvBuffer, 0, length, 64, null);
                    if (ret < 0) {
                        Log.d(logTag, "recvFrom() return failure: " + ret);
                    }
                    // 只有收到回复时才统计耗时
                    long endTime = SystemClock.elapsedRealtime();
                    // For a send at 1000 ms and a reply at 1025 ms of elapsedRealtime, costTime is
                    // 25, and h receives 25 with the round index n.
                    long costTime = elapsedMillis(startTime, endTime);
                    totalCostTime += costTime;
                    replyCount++;
                    h(costTime, n);
                }

                // When i() is true, run returns before the average is reported; the finally block
                // still closes the socket.
                if (i()) {
                    return;
                }
            } // end for
        } catch (ErrnoException | IOException ex) {
            g(ex);
            return;
        } catch (Exception ex) {
            g(ex);
            return;
        } finally {
            if (fd != null) {
                try {
                    Os.close(fd);
                } catch (ErrnoException ex) {
                }
            }
        }
        // socket关闭后再回调平均耗时
        f(replyCount > 0 ? totalCostTime / replyCount : 0L);
    }

    IcmpPingTask(String url, ProbeListener l) {
        super(url, l);
    }

    /**
     * Builds ICMP packet bytes: an 8-byte header of type, a zero code, checksum, identifier and
     * sequence number, followed by the payload.
     */
    public static final class IcmpPacket {
        /**
         * Shared by every packet in the process, so identifiers keep counting across tasks; the
         * short cast in encode wraps them every 65536 values.
         */
        private static AtomicInteger identifierCounter = new AtomicInteger(0);
        private short identifier = (short) 0xDBB;
        private short sequenceNumber;
        private final byte type;
        private final byte[] payload;
        private boolean autoIncrement = true;

        /**
         * A null payload becomes empty, giving an 8-byte packet; more than 65507 bytes is
         * rejected.
         */
        IcmpPacket(byte type, byte[] payload) {
            this.type = type;
            if (payload == null) {
                this.payload = new byte[0];
            } else if (payload.length > 65507) {
                throw new IllegalArgumentException("Payload limited to 65507");
            } else {
                this.payload = payload;
            }
        }


        /**
         * Computes the one's-complement sum in 16-bit words: even-index bytes are added as high
         * bytes and odd-index bytes as low bytes, folding the carry back in after each add, and
         * the result is inverted. For bytes 0x01, 0x02 the sum is 0x0102 and the result 0xFEFD;
         * with odd length the last byte counts as a high byte with a zero low byte.
         */
        static short computeChecksum(final byte[] buf, final int length) {
            long sum = 0;
            for (int i = 0; i < length; i += 2) {
                final int bH = (buf[i] & 0xff) << 8;
                sum += bH;
                sum = (sum >> 16) + (0xffff & sum);
            }

            for (int i = 1; i < length; i += 2) {
                final int bL = buf[i] & 0xff;
                sum += bL;
                sum = (sum >> 16) + (0xffff & sum);
            }

            sum = (sum >> 16) + (0xffff & sum);
            return (short) ((sum ^ 0xffff) & 0xffff);
        }

        public final ByteBuffer encode() {
            if (this.autoIncrement) {
                this.identifier = (short) identifierCounter.getAndIncrement();
            }

            int size = 8 + payload.length;

            byte[] bytes = new byte[size];
            ByteBuffer buffer = ByteBuffer.wrap(bytes);

            buffer.put(this.type);
            buffer.put((byte) 0);
            // The checksum slot is skipped and left zero while the sum is computed, then filled by
            // absolute index.
            final int checksumIndex = buffer.position();
            ((Buffer) buffer).position(buffer.position() + 2);

            buffer.putShort(this.identifier);
            buffer.putShort(this.sequenceNumber);

            buffer.put(payload);

            short checksum = computeChecksum(bytes, size);
            buffer.putShort(checksumIndex, checksum);
            ((Buffer) buffer).flip();
            return buffer;
        }
    }
}
