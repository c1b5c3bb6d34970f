/*
 * Downloads one URL to a file on a worker thread, resuming from a saved byte offset with an HTTP
 * Range request and reporting to a listener. A DownloadInfo carries the URL, paths, sizes and
 * volatile flags shared between the caller and the worker. DownloadTask, obtained through create,
 * takes the info in start, resets its flags and submits itself to ThreadPools. run then checks
 * free space, streams the body into a RandomAccessFile and posts progress, pause, error or
 * success. Callers stop the work only through flags, which the worker polls between reads.
 */
package com.zy16163.cloudphone.core;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;

public class Downloader {
    /**
     * All callbacks except onCheckFile are posted to the main looper. onCheckFile runs on the
     * download thread, and its result decides between onSuccess and error 4.
     */
    public static interface DownloadListener {
        public void onSuccess(File file);
        public boolean onCheckFile(File file);
        public void onProgress(long done, long total);
        public void onError(int error, String errorMessage, long done);
        public void onPause(long done);
    }

    public static interface DownloadController {
        public void start(DownloadInfo info);
        public void pause();
        public void setListener(DownloadListener listener);
    }

    public static final class DownloadInfo {
        private String url;
        private String dirPath;
        private String filePath;
        private volatile long totalSize;
        private volatile long downloadedSize;

        public volatile boolean cancelled;
        public volatile boolean paused;
        public volatile boolean downloading;
        private InputStream inputStream;

        /**
         * Starts a fresh download: both sizes stay 0, so run deletes any existing file and takes
         * the total from Content-Length.
         */
        public DownloadInfo(String url, String filePath) {
            this.url = url;
            this.filePath = filePath;
            this.dirPath = new File(filePath).getParentFile().getAbsolutePath();
            reset();
        }

        /**
         * Resumes a download: a nonzero downloadedSize becomes the Range start, and a nonzero
         * totalSize is kept instead of being read from the response.
         */
        public DownloadInfo(String url, String dirPath, String fileName, long totalSize, long downloadedSize) {
            this.url = url;
            this.dirPath = dirPath;
            this.filePath = dirPath + File.separator + fileName;
            this.downloadedSize = downloadedSize;
            this.totalSize = totalSize;
            reset();
        }

        /**
         * Two infos are equal when URL and file path match; start uses this to decide whether the
         * previous task must be cancelled.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) return false;
            DownloadInfo info = (DownloadInfo) obj;
            return url.equals(info.url) && filePath.equals(info.filePath);
        }

        /**
         * Closing the stream lets a read blocked in run fail at once instead of waiting for the
         * next flag check; exceptions from close are ignored.
         */
        public void cancel() {
            try {
                cancelled = true;
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }

        /**
         * Clears only the flags and the stream reference and leaves the sizes as they are. A
         * paused info can therefore go back to start and continue from its offset.
         */
        public void reset() {
            cancelled = false;
            paused = false;
            downloading = false;
            inputStream = null;
        }
    }

    private static final class DownloadTask implements DownloadController, Runnable {
        private Handler handler = new Handler(Looper.getMainLooper());
        private DownloadListener listener = null;
        private DownloadInfo task;

        /**
         * Makes the file readable and executable by everyone and writable only by its owner. &&
         * stops at the first call that fails, so the result is true only when all three succeed.
         */
        @SuppressLint("SetWorldReadable")
        private boolean setPermissions(File file) {
            if (file != null) {
                return file.setReadable(true, false) && file.setWritable(true, true) && file.setExecutable(true, false);
            }

            return false;
        }

        @Override
        public void start(DownloadInfo task) {
            // run clears downloading before each result it posts and on cancellation, so start may
            // be called again from a callback.
            if (task.downloading) {
                throw new IllegalArgumentException("Invalid request,it's downloading");
            }
            // A different earlier info is cancelled so its worker stops; an equal one is simply
            // replaced and restarted.
            if (this.task != null && !task.equals(this.task)) {
                this.task.cancel();
            }
            this.task = task;
            task.reset();
            ThreadPools.INSTANCE.execute2(this, null);
        }

        // Error codes: 6 = timeout, 2 = connection failure, 5 = other I/O error
        private int errorCodeFor(IOException error) {
            // Timeouts are tested first. For example, UnknownHostException gives 2, and
            // FileNotFoundException, which matches none of the listed types, gives 5.
            if (error instanceof ConnectTimeoutException || error instanceof SocketTimeoutException) {
                return 6;
            } else if (error instanceof SSLException || error instanceof SocketException || error instanceof UnknownHostException || error instanceof UnknownServiceException || error instanceof ProtocolException) {
                return 2;
            }
            return 5;
        }

        @SuppressLint("UsableSpace")
        private boolean hasEnoughSpace(DownloadInfo task) {
            // An empty directory path, or a directory that cannot be created, counts as not enough
            // space.
            if (TextUtils.isEmpty(task.dirPath)) {
                return false;
            }
            File f = new File(task.dirPath);
            if (!f.exists() && !f.mkdirs()) {
                return false;
            }

            setPermissions(f);

            long freeSpace = f.getUsableSpace();
            long fileSize = task.totalSize;
            Logger2.info("download", "freeSpace : " + freeSpace + " fileSize : " + fileSize);

            // Compares the whole totalSize, not the bytes still missing, and the test is strict:
            // 100 bytes usable against a totalSize of 100 returns false. While totalSize is still
            // 0, any nonzero free space passes.
            if (freeSpace > fileSize) {
                return true;
            }
            return false;
        }


        @Override
        public void run() {
            File f = null;
            HttpURLConnection conn = null;
            RandomAccessFile rf = null;
            InputStream is = null;
            // A local copy, so a later start that replaces this.task does not switch files in the
            // middle of a download.
            final DownloadInfo task = this.task;
            task.downloading = true;

            if (!hasEnoughSpace(task)) {
                task.downloading = false;
                // 3 = not enough free space
                postError(3, 0);
                return;
            }

            f = new File(task.filePath);
            // With no saved progress, any leftover file is removed so its old bytes do not survive
            // past the new data.
            if (task.downloadedSize == 0) {
                try {
                    f.delete();
                    new File(task.dirPath).mkdirs();
                } catch (Exception e) {
                    Logger2.logException("download", e);
                }
            }
            postProgress(task.downloadedSize, task.totalSize);
            try {
                conn = (HttpURLConnection) new URL(task.url).openConnection();

                // Requests the bytes from the saved offset to the end; for example, downloadedSize
                // 5000 sends "bytes=5000-".
                if (task.downloadedSize != 0) {
                    conn.setRequestProperty("Range", "bytes=" + task.downloadedSize + "-");
                }
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(120000);
                int code = conn.getResponseCode();
                if (code == 200 || code == 206) {
                    conn.getHeaderField("Content-Disposition");
                    conn.getContentType();
                    // 200 means the whole file came instead of the requested range, so the old
                    // file is dropped and writing restarts at offset 0. With 206 the offset is
                    // kept and the new bytes are added after it.
                    if (code == 200) {
                        f.delete();
                        task.downloadedSize = 0;
                    }
                    is = conn.getInputStream();
                    task.inputStream = is;
                    // Filled only when the caller gave no size; getContentLength returns -1 when
                    // the server sends no length.
                    if (task.totalSize == 0) {
                        task.totalSize = conn.getContentLength();
                    }

                    byte[] buffer = new byte[4096];
                    int read = 0;
                    int c = 0;
                    rf = new RandomAccessFile(task.filePath, "rw");
                    rf.seek(task.downloadedSize);
                    while (true) {
                        read = is.read(buffer);
                        if (read == -1) break;
                        c++;
                        rf.write(buffer, 0, read);
                        task.downloadedSize += read;
                        // The flags are checked, and progress posted, every 64th chunk of up to
                        // 4096 bytes, so at most every 256 KiB. Cancel returns with no callback,
                        // and pause posts onPause with the offset. In both cases finally still
                        // syncs and closes the file.
                        if (c % 64 == 0) {
                            if (task.cancelled) {
                                task.downloading = false;
                                return;
                            } else if (task.paused) {
                                task.downloading = false;
                                postPaused(task.downloadedSize);
                                return;
                            } else {
                                postProgress(task.downloadedSize, task.totalSize);
                            }
                        }
                    }
                    rf.getFD().sync();
                    postProgress(task.downloadedSize, task.totalSize);
                    setPermissions(f);
                    // Without a listener, verifyFile returns false, so the download ends with
                    // error 4 instead of success.
                    if (!verifyFile(f)) {
                        task.downloading = false;
                        // 4 = downloaded file rejected by the listener
                        postError(4, 0);
                        return;
                    }
                    task.downloading = false;
                    postSuccess(f);
                } else {
                    task.downloading = false;
                    // Any status other than 200 or 206 gives code 2 with the status in the
                    // message. downloadedSize is passed back so the caller can resume.
                    postErrorMessage(2, "http code = " + code, task.downloadedSize);
                }
            } catch (IOException e) {
                Logger2.error("download", "download exception: ");
                Logger2.printThrowable(e);
                e.printStackTrace();
                task.downloading = false;
                postErrorMessage(errorCodeFor(e), e.getMessage(), task.downloadedSize);
            } finally {
                // Each cleanup step has its own try, so a failing sync or close does not skip the
                // remaining steps.
                try {
                    if (rf != null) {
                        rf.getFD().sync();
                    }
                } catch (IOException e) {
                }

                try {
                    if (rf != null) {
                        rf.close();
                    }
                } catch (IOException e) {
                }

                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                }

                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private boolean verifyFile(File file) {
            return (listener != null && listener.onCheckFile(file));
        }

        public DownloadTask() {
        }

        @Override
        public void pause() {
            // Only sets a flag, which the worker notices at its next 64-chunk check. Does nothing
            // if start was never called.
            if(task != null) {
                task.paused = true;
            }
        }

        @Override
        public void setListener(DownloadListener listener) {
            this.listener = listener;
        }

        /**
         * The listener field is read when the posted message runs, so a listener set after the
         * post still receives it.
         */
        private void postSuccess(final File file) {
            handler.post(() -> notifySuccess(file));
        }

        private void notifySuccess(File file) {
            if (listener != null) {
                listener.onSuccess(file);
            }
        }

        private void postProgress(final long done, final long total) {
            handler.post(() -> notifyProgress(done, total));
        }

        private void notifyProgress(long done, long total) {
            if (listener != null) {
                listener.onProgress(done, total);
            }
        }

        private void postError(final int error, final long done) {
            handler.post(() -> notifyError(error, done));
        }

        private void notifyError(int error, long done) {
            if (listener != null) {
                listener.onError(error, null, done);
            }
        }

        private void postErrorMessage(final int error, final String message, final long done) {
            handler.post(() -> notifyErrorMessage(error, message, done));
        }

        private void notifyErrorMessage(int error, String message, long done) {
            if (listener != null) {
                listener.onError(error, message, done);
            }
        }

        private void postPaused(final long done) {
            handler.post(() -> notifyPaused(done));
        }

        private void notifyPaused(long done) {
            if (listener != null) {
                listener.onPause(done);
            }
        }
    }

    /**
     * Each call gives an independent controller with its own handler, listener and current task.
     */
    public static DownloadController create() {
        return new DownloadTask();
    }
}
