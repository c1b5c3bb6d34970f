/*
 * Finds the distribution channel of the installed APK and caches it in memory and in the "device"
 * preferences. getChannel prefers a cached value and rereads the APK only when the package's
 * update time has changed or nothing is stored. It first looks for a META-INF/channel.<name> zip
 * entry, then for a value under a fixed id in the APK Signing Block, and falls back to "dev". The
 * signing-block path finds the ZIP end-of-central-directory record, reads the central directory
 * offset from it, reads the block that ends right before that offset, and splits it into
 * id-to-value buffers. A channel starting with "zykeepchannel-" is stored without the prefix and
 * pinned, so later updates reuse the cached value.
 */
package com.zy16163.cloudphone.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.zy16163.cloudphone.core.SharedPrefs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 用于从apk包中提取渠道信息
 */
public final class ApkChannelUtil {

    /**
     * Process-wide cache; an empty value means the channel is still unresolved.
     */
    private static String sChannel = "";

    public static String getChannel(Context context) {
        if (context == null) {
            return "";
        }

        if (!TextUtils.isEmpty(sChannel)) {
            return sChannel;
        }

        SharedPrefs sharedPrefs = SharedPrefs.KeyValueStoreFactory.get("device");

        // A pinned channel takes priority over update detection as long as its stored value is
        // non-empty.
        boolean keepChannel = sharedPrefs.getBoolean("package_keep_channel", false);
        if (keepChannel) {
            sChannel = sharedPrefs.getString("package_cache_channel", "");
            if (!TextUtils.isEmpty(sChannel)) {
                return sChannel;
            }
        }

        // Reached only when no pinned value was returned; as a side effect it records the current
        // update time.
        boolean pluginUpdated = isAppUpdated(sharedPrefs, context);

        if (!pluginUpdated) {
            sChannel = sharedPrefs.getString("package_cache_channel", "");
            if (!TextUtils.isEmpty(sChannel)) {
                return sChannel;
            }
        }

        sChannel = readChannel(context);

        // e.g. "zykeepchannel-abc" sets the pin flag and is stored as "abc".
        if (sChannel.startsWith("zykeepchannel-")) {
            sharedPrefs.putBoolean("package_keep_channel", true);
            sChannel = sChannel.substring("zykeepchannel-".length());
        }

        sharedPrefs.putString("package_cache_channel", sChannel);

        return sChannel;
    }

    /**
     * Resolution order: zip entry name, then signing-block value under the fixed id, then "dev".
     */
    private static String readChannel(Context context) {

        File apkFile = new File(context.getApplicationInfo().sourceDir);

        String channel;

        // 尝试从apk中读取channel标识
        channel = readChannelFromApk(apkFile);

        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        // 尝试从 APK 签名块中读取 channel
        channel = ApkSignatureReader.getSignatureString(
                apkFile,
                880363693);

        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        return "dev";
    }

    /**
     * Compares the package's lastUpdateTime with the value stored last time and stores the new one
     * when they differ; the first run compares against 0 and so reports an update. If the package
     * lookup fails, no update is reported.
     */
    public static boolean isAppUpdated(SharedPrefs sharedPrefs, Context context) {
        String packageName = context.getPackageName();
        long lastUpdateTime;

        long newLastUpdateTime;

        // 读取保存的最后更新时间
        newLastUpdateTime = sharedPrefs.getLong("package_last_update_time", 0);

        boolean result = false;

        try {
            lastUpdateTime = context.getPackageManager().getPackageInfo(packageName, 0).lastUpdateTime;

            if (newLastUpdateTime != lastUpdateTime) {
                // 保存最后更新时间，用于下次检查
                sharedPrefs.putLong("package_last_update_time", lastUpdateTime);

                result = true;
            }
        } catch (Exception ignored) {

        }

        return result;
    }

    /**
     * Returns the suffix of the first entry whose name starts with the prefix, e.g.
     * META-INF/channel.store1 gives store1; read errors or no match give an empty string.
     */
    private static String readChannelFromApk(File apkFile) {
        final String prefix = "META-INF/channel.";
        Enumeration<? extends ZipEntry> entries;
        try {
            entries = new ZipFile(apkFile).entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                if (entryName.startsWith(prefix))
                    return entryName.replace(prefix, "");
            }
        } catch (IOException ignored) {

        }
        return "";
    }

    public static String getCurrentChannel() {
        return getChannel(MainThreadDispatcher.INSTANCE.getApplication());
    }

    final static class ApkSignatureReader {

        /**
         * @param apkFile 安装包文件
         * @param keyId   获取键值对的key id
         */
        public static byte[] getSignatureValue(File apkFile, int keyId) {

            // Null when the file cannot be read or has no valid signing block.
            Map<Integer, ByteBuffer> keyPairs = readIdValueMap(apkFile);

            if (keyPairs == null) {
                return null;
            }

            ByteBuffer valueBuf = keyPairs.get(keyId);

            if (valueBuf == null) {
                return null;
            }

            return toByteArray(valueBuf);
        }

        private static Map<Integer, ByteBuffer> readIdValueMap(File apkFile) {

            Map<Integer, ByteBuffer> keyPairs = null;

            try (
                    RandomAccessFile raf = new RandomAccessFile(apkFile, "r");
                    FileChannel channel = raf.getChannel()
            ) {

                // Throws when the APK has no well-formed block, which leaves keyPairs null.
                Pair<ByteBuffer, Long> signingBlockPair = ApkSigningBlockParser.findSigningBlock(channel);

                // 签名块
                ByteBuffer signingBlock = signingBlockPair.getFirst();

                keyPairs = ApkSigningBlockParser.readIdValuePairs(signingBlock);

            } catch (IOException | SignatureNotFoundException ignored) {

            }

            return keyPairs;
        }

        /**
         * The value shares its backing array with the whole block, so only the bytes between
         * position and limit, shifted by arrayOffset, are copied.
         */
        private static byte[] toByteArray(ByteBuffer buffer) {
            byte[] bytes = buffer.array();
            return Arrays.copyOfRange(bytes, buffer.arrayOffset()
                    + buffer.position(), buffer.arrayOffset()
                    + buffer.limit());
        }

        /**
         * Decodes the value as UTF-8; returns null when the id is absent.
         */
        public static String getSignatureString(File apkFile, int keyId) {
            byte[] signValue = getSignatureValue(apkFile, keyId);

            if (signValue == null) {
                return null;
            }

            String signatureString = null;

            try {
                signatureString = new String(signValue, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return signatureString;
        }
    }


    final static class ApkSigningBlockParser {

        /**
         * 获取 apk signing block
         */
        static Pair<ByteBuffer, Long> findSigningBlock(FileChannel channel) throws IOException, SignatureNotFoundException {
            // The block, when present, sits directly before the central directory.
            long centralDirOffset = getCentralDirOffset(channel);
            return findSigningBlockAt(channel, centralDirOffset);
        }

        static long getCentralDirOffset(FileChannel channel) throws IOException {
            // The scan yields the comment length, from which readCentralDirOffsetAt derives the
            // field position using the file size.
            long eocdOffset = findEocdOffset(channel);

            return readCentralDirOffsetAt(channel, eocdOffset);
        }

        static Pair<ByteBuffer, Long> findSigningBlockAt(FileChannel channel, long centralDirOffset) throws IOException, SignatureNotFoundException {
            // 32 bytes covers at least the 8-byte size header plus the 24-byte footer.
            if (centralDirOffset < 32) {
                throw new SignatureNotFoundException(
                        "APK too small for APK Signing Block. ZIP Central Directory offset: "
                                + centralDirOffset);
            }

            // Read the footer of the APK Signing Block
            ByteBuffer footer = ByteBuffer.allocate(24);
            // The footer holds an 8-byte block size followed by 16 bytes that must equal the two
            // constants checked below.
            channel.position(centralDirOffset - 24);
            channel.read(footer);

            footer.order(ByteOrder.LITTLE_ENDIAN);

            // Check whether this APK even contains APK Signing Block
            long apkSigSize = footer.getLong(0);
            if (footer.getLong(8) != 2334950737559900225L ||
                    footer.getLong(16) != 3617552046287187010L) {
                throw new SignatureNotFoundException(
                        "No APK Signing Block before ZIP Central Directory");
            }

            // The size excludes the leading 8-byte size field but includes the footer, so it
            // cannot be smaller than the footer; the upper bound keeps 8 + size within an int.
            if ((apkSigSize < footer.capacity()) || (apkSigSize > Integer.MAX_VALUE - 8)) {
                throw new SignatureNotFoundException(
                        "APK Signing Block size out of range: " + apkSigSize);
            }
            // e.g. a central directory at 10000 with a size of 4096 gives totalSize 4104 and a
            // block start of 5896.
            int totalSize = (int) (8 + apkSigSize);

            long apkSigBlockOffset = centralDirOffset - totalSize;
            if (apkSigBlockOffset < 0) {
                throw new SignatureNotFoundException(
                        "APK Signing Block offset out of range: " + apkSigBlockOffset);
            }

            // Read the APK Signing Block
            ByteBuffer apkSigBlock = ByteBuffer.allocate(totalSize);
            channel.position(apkSigBlockOffset);
            channel.read(apkSigBlock);

            apkSigBlock.order(ByteOrder.LITTLE_ENDIAN);

            // The size copy at the start must equal the footer's, otherwise the bytes before the
            // central directory do not form one consistent block.
            long apkSigSizeAgain = apkSigBlock.getLong(0);
            if (apkSigSizeAgain != apkSigSize) {
                throw new SignatureNotFoundException(
                        "APK Signing Block sizes in header and footer do not match: "
                                + apkSigSizeAgain + " vs " + apkSigSize);
            }

            return Pair.of(apkSigBlock, apkSigBlockOffset);
        }

        /**
         * Entries lie between the 8-byte header and the 24-byte footer; each is an 8-byte length,
         * a 4-byte id and length minus 4 bytes of value.
         */
        static Map<Integer, ByteBuffer> readIdValuePairs(ByteBuffer block) throws SignatureNotFoundException {
            checkLittleEndian(block);

            ByteBuffer pairs = sliceRange(block, 8, block.capacity() - 24);

            Map<Integer, ByteBuffer> result = new LinkedHashMap<Integer, ByteBuffer>();

            // pos counts entries from 1 and is used only in error messages.
            for (int pos = 1; pairs.hasRemaining(); pos++) {
                if (pairs.remaining() < 8) {
                    throw new SignatureNotFoundException(
                            "Insufficient data to read size of APK Signing Block entry #" + pos);
                }

                long entryLength = pairs.getLong();

                if ((entryLength < 4) || (entryLength > Integer.MAX_VALUE)) {
                    throw new SignatureNotFoundException(
                            "APK Signing Block entry #" + pos + " size out of range: " + entryLength);
                }

                // Computed before the id is read, so the loop jumps past the whole entry
                // regardless of how much the slice consumed.
                int nextEntryPos = pairs.position() + (int) entryLength;

                if ((int) entryLength > pairs.remaining()) {
                    throw new SignatureNotFoundException(
                            "APK Signing Block entry #" + pos
                                    + " size out of range: " + (int) entryLength
                                    + ", available: " + pairs.remaining());
                }

                Integer id = pairs.getInt();
                int lenWithoutId = (int) entryLength - 4;
                final int valueLength = lenWithoutId;
                // e.g. a length of 12 yields the id plus an 8-byte value; a repeated id overwrites
                // the earlier value, and the map keeps first-insertion order.
                result.put(id, sliceLengthPrefixed(pairs, valueLength));
                ((Buffer) pairs).position(nextEntryPos);
            }

            return result;
        }

        /**
         * Cuts valueLength bytes at the current position into a view, advances buf past them, and
         * restores its limit in finally even if slicing fails.
         */
        private static ByteBuffer sliceLengthPrefixed(ByteBuffer buf, int valueLength) throws BufferUnderflowException {
            if (valueLength < 0) {
                throw new IllegalArgumentException("size: " + valueLength);
            }
            int originalLimit = buf.limit();
            int limit = buf.position() + valueLength;
            // limit < position catches an int overflow of position + valueLength.
            if ((limit < buf.position()) || (limit > originalLimit)) {
                throw new BufferUnderflowException();
            }

            ((Buffer) buf).limit(limit);
            try {
                ByteBuffer result = buf.slice();
                // A slice does not inherit the byte order, so it is copied explicitly.
                result.order(buf.order());
                ((Buffer) buf).position(limit);
                return result;
            } finally {
                ((Buffer) buf).limit(originalLimit);
            }
        }

        // 返回 EOCD 记录中的注释长度
        private static long findEocdOffset(FileChannel channel)
                throws IOException {
            long fileSize = channel.size();
            // 22 bytes is the size of an EOCD record with an empty comment.
            if (fileSize < 22) {
                throw new IOException(
                        "APK too small for ZIP End of Central Directory (EOCD) record");
            }

            // The comment length field is 2 bytes, so at most 65536 lengths are tried, fewer for
            // short files.
            long maxCommentLength = Math.min(fileSize - 22, 65535L);

            long maxCommentLen = maxCommentLength;

            // Tries comment lengths from 0 upward; for a 1000-byte file, length 0 checks offset
            // 978. A candidate counts only if its first four bytes equal the expected constant and
            // its comment length field, 20 bytes in, equals the guessed length.
            for (int commentLength = 0; commentLength <= maxCommentLen; commentLength++) {
                long eocdOffsetInFile = fileSize
                        - 22
                        - commentLength;
                ByteBuffer eocdBuf = ByteBuffer.allocate(4);
                channel.position(eocdOffsetInFile);
                channel.read(eocdBuf);
                eocdBuf.order(ByteOrder.LITTLE_ENDIAN);

                if (eocdBuf.getInt(0) != 101010256) {
                    continue;
                }

                ByteBuffer commentLenBuf = ByteBuffer.allocate(2);
                channel.position(eocdOffsetInFile + 20);
                channel.read(commentLenBuf);
                commentLenBuf.order(ByteOrder.LITTLE_ENDIAN);
                int actualCommentLen = commentLenBuf.getShort(0);
                if (actualCommentLen != commentLength) {
                    continue;
                }

                return actualCommentLen;

            }
            throw new IOException(
                    "ZIP End of Central Directory (EOCD) record not found");
        }

        /**
         * Returns a view of bytes start..end with the same byte order and leaves the source's
         * position and limit as they were.
         */
        private static ByteBuffer sliceRange(ByteBuffer buffer, int start, int end) {
            if (start < 0) {
                throw new IllegalArgumentException("start: " + start);
            }
            if (end < start) {
                throw new IllegalArgumentException("end < start: " + end + " < " + start);
            }

            int capacity = buffer.capacity();
            if (end > buffer.capacity()) {
                throw new IllegalArgumentException("end > capacity: " + end + " > " + capacity);
            }

            int originalLimit = buffer.limit();
            int originalPosition = buffer.position();
            // Position goes to 0 before each limit change, so the later position calls always stay
            // within the current limit.
            try {
                ((Buffer) buffer).position(0);
                ((Buffer) buffer).limit(end);
                ((Buffer) buffer).position(start);
                ByteBuffer result = buffer.slice();

                result.order(buffer.order());
                return result;
            } finally {
                ((Buffer) buffer).position(0);
                ((Buffer) buffer).limit(originalLimit);
                ((Buffer) buffer).position(originalPosition);
            }
        }

        static long readCentralDirOffsetAt(FileChannel channel, long startOffset) throws IOException {

            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // The EOCD starts at size - 22 - commentLength and the central directory offset lies
            // 16 bytes into it, hence size - commentLength - 6; e.g. a 1000-byte file with no
            // comment is read at 994.
            channel.position(channel.size() - startOffset - 6);
            channel.read(buffer);
            long centralDirOffset = buffer.getInt(0);
            return centralDirOffset;
        }

        private static void checkLittleEndian(ByteBuffer buffer) {
            if (buffer.order() != ByteOrder.LITTLE_ENDIAN) {
                throw new IllegalArgumentException(
                        "ByteBuffer byte order must be little endian");
            }
        }
    }

    /**
     * Signals a missing or malformed signing block; the reader treats it as having no values.
     */
    final static class SignatureNotFoundException extends Exception {
        private static final long serialVersionUID = 1L;

        SignatureNotFoundException(String message) {
            super(message);
        }
    }


    /**
     * Holds the signing block with its file offset; callers read only the block through getFirst.
     */
    static final class Pair<A, B> {
        private final A first;
        private final B second;

        private Pair(A first, B second) {
            this.first = first;
            this.second = second;
        }

        public static <A, B> Pair<A, B> of(A first, B second) {
            return new Pair<A, B>(first, second);
        }

        A getFirst() {
            return first;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Pair<?, ?> pair = (Pair<?, ?>) o;
            if (first == null) {
                if (pair.first != null) {
                    return false;
                }
            } else if (!first.equals(pair.first)) {
                return false;
            }

            if (second == null) {
                if (pair.second != null) {
                    return false;
                }
            } else if (!second.equals(pair.second)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines both hashes with 31, counting null as 0, so pairs that are equal by equals
            // get equal hashes.
            int hash = 31 + ((first == null) ? 0 : first.hashCode());
            hash = 31 * hash + ((second == null) ? 0 : second.hashCode());
            return hash;
        }
    }


}
