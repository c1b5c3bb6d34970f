/*
 * Tracks the display size reported by layout passes and hands it to callers that request a
 * resolution, either at once or after a usable size arrives. Each handler holds at most one
 * pending callback, a new request replaces it, and it is cleared after it fires. The PC handler
 * keeps the largest landscape size seen, saves it in SharedPreferences and falls back to it on
 * later runs. The default handler keeps a lazily created ResolutionInfo whose screen size each
 * layout updates and which scales values from the screen into the auth size.
 */
package com.quavino.gaming.hex;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PointF;

import com.quavino.gaming.api.NApi;
import com.quavino.gaming.core.input.pc.PcGlobalStatic;
import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.zy16163.cloudphone.core.Logger2;

public abstract class ResolutionHandler {

    
    /**
     * Until computeAuthSize runs, authSize is null, so both scale methods just truncate their
     * input to int.
     */
    final public static class ResolutionInfo {

        Point authSize = null;
        PointF authSizeF = null;
        Point screenSize = null;
        boolean landscape = true;

        public ResolutionInfo() {

        }

        public int scaleWidth(float f) {
            if (screenSize == null || authSize == null) {
                return (int) f;
            } else {
                // In landscape the auth long side is used, and in portrait the auth short side.
                // For example, auth 1280x720 on a 1920x1080 landscape screen gives scaleWidth(960)
                // = 960 * 1280 / 1920 = 640.
                return (int) (f * (landscape ? authSize.x : authSize.y) / screenSize.x);
            }
        }

        // wPx is the target short side; the long side is scaled to keep the screen's aspect ratio
        public Point computeAuthSize(int wPx, int width, int height) {
            // A non-positive short side falls back to 720.
            if (wPx <= 0) wPx = 720;
            // Multiplying by 1F first keeps the math in float. For example, 2400x1080 with wPx 720
            // gives 2400 * 720 / 1080 = 1600, so the auth size is 1600x720. A zero dimension makes
            // the division produce infinity or NaN rather than throw.
            final float wF = Math.max(width, height) * 1F * wPx / Math.min(width, height);
            authSize = new Point((int) wF, wPx);
            authSizeF = new PointF(wF, wPx);
            Logger2.logFloats("ResolutionHandler", "auth size", authSizeF.x, authSizeF.y);
            screenSize = new Point(width, height);
            // A square screen counts as portrait.
            landscape = width > height;
            return authSize;
        }

        public PointF getAuthSizeF() {
            return authSizeF;
        }

        /**
         * Only the screen size and orientation change here; the auth size stays as last computed.
         */
        public void updateScreenSize(int width, int height) {
            landscape = width > height;
            this.screenSize = new Point(width, height);
        }

        public int scaleHeight(float f) {
            if (screenSize == null || authSize == null) {
                return (int) f;
            } else {
                // This mirrors scaleWidth, dividing by the screen height and picking the auth side
                // that matches the orientation.
                return (int) (f * (landscape ? authSize.y : authSize.x) / screenSize.y);
            }
        }

        public Point getScreenSize() {
            return screenSize;
        }
    }

    
    final public static class PcResolutionHandler extends ResolutionHandler {

        /**
         * The null check makes a repeated post harmless, since the callback gets the cached size
         * once and is then cleared.
         */
        private final Runnable notifyRunnable = new Runnable() {

            @Override
            public void run() {
                if (callback == null) {
                    return;
                }

                callback.onResolved(cachedWidth, cachedHeight);
                callback = null;
                Logger2.log("ResolutionHandler", "onResolution callback");
            }
        };

        private int cachedWidth = 0;
        private int cachedHeight = 0;

        // Uses the live PC size if known, otherwise the last persisted size
        private Point resolveSize() {
            // The larger of the cached and live values is taken, so a smaller live size never
            // shrinks the cache.
            cachedWidth = Math.max(cachedWidth, PcGlobalStatic.getWidth());
            cachedHeight = Math.max(cachedHeight, PcGlobalStatic.getHeight());
            if (cachedWidth > 0 && cachedHeight > 0) {
                return new Point(cachedWidth, cachedHeight);
            }
            // The file name and the keys "w" and "H" must match what onLayout writes; mode 0 is
            // private to the app.
            final SharedPreferences sp = MainThreadDispatcher.INSTANCE.getApplication().getSharedPreferences("NCGResolutionNeverCutOut", 0);
            cachedWidth = sp.getInt("w", 0);
            cachedHeight = sp.getInt("H", 0);
            if (cachedWidth > 0 && cachedHeight > 0) {
                return new Point(cachedWidth, cachedHeight);
            }
            // A null result makes requestResolution store the callback instead of answering it.
            return null;
        }

        @Override
        public ResolutionInfo getScaleInfo() {
            // The PC handler keeps no ResolutionInfo, so this always returns null.
            return null;
        }

        private ResolutionCallback callback;

        @Override
        public void onLayout(int width, int height) {
            PcGlobalStatic.layout(width, height);
            // Only layouts at least as wide as they are tall and wider than the cache count. For
            // example, with a cached width of 1920, a 2400x1080 layout updates the width to 2400
            // and keeps the larger height. Other layouts only reach PcGlobalStatic.layout.
            if (width > 0 && width >= height && width > cachedWidth) {
                final int W = Math.max(width, cachedWidth);
                if (W == cachedWidth) {
                    return;
                }
                cachedWidth = W;
                cachedHeight = Math.max(height, cachedHeight);
                if (callback != null) {
                    // The callback is posted rather than called directly, so it runs on the main
                    // handler's thread.
                    MainThreadDispatcher.INSTANCE.getMainHandler().post(notifyRunnable);
                }
                // apply() writes in the background; the saved size serves resolveSize when no live
                // size is known.
                MainThreadDispatcher.INSTANCE.getApplication().getSharedPreferences("NCGResolutionNeverCutOut", 0).edit().putInt("w", cachedWidth).putInt("H", cachedHeight).apply();
            }
        }

        @Override
        public final void requestResolution(ResolutionCallback callback) {
            final Point size = resolveSize();
            if (size != null) {
                callback.onResolved(size.x, size.y);
                Logger2.logValues("ResolutionHandler", "onResolution now", size.x, size.y);
            } else {
                this.callback = callback;
                Logger2.log("ResolutionHandler", "onResolution delay");
            }
        }

    }
    
    final public static class DefaultResolutionHandler extends ResolutionHandler {

        private volatile ResolutionInfo scaleInfo = null;

        /**
         * The volatile field with double-checked locking means concurrent first calls all get the
         * same instance.
         */
        @Override
        public ResolutionInfo getScaleInfo() {
            if (scaleInfo != null) {
                return scaleInfo;
            }
            synchronized (this) {
                if (scaleInfo != null) {
                    return scaleInfo;
                }
                scaleInfo = new ResolutionInfo();
            }
            return scaleInfo;
        }

        private ResolutionCallback next;

        @Override
        public void onLayout(int width, int height) {
            if (NApi.getIns().IS_DEV) {
                Logger2.logValues("ResolutionHandler", "layout", width, height);
            }
            // The screen size is refreshed on every layout, even when no callback is waiting.
            getScaleInfo().updateScreenSize(width, height);
            if (next == null) {
                return;
            }
            if (getScaleInfo().getScreenSize() != null && next != null) {
                // updateScreenSize has just set the screen size, so a pending callback receives
                // this layout's size on the calling thread and is then dropped.
                next.onResolved(width, height);
                next = null;
            }
        }

        @Override
        public final void requestResolution(ResolutionCallback callback) {
            // The callback is answered at once if any layout has been seen, or else kept until the
            // next onLayout.
            final Point size = getScaleInfo().getScreenSize();
            if (size != null) {
                    callback.onResolved(size.x, size.y);
                    Logger2.logValues("ResolutionHandler", "onResolution now", size.x, size.y);
            } else {
                this.next = callback;
                    Logger2.log("ResolutionHandler", "onResolution delay");
            }
        }
    }

    public interface ResolutionCallback {

        void onResolved(int width, int height);
    }

    /**
     * Either returns the scaling info or returns null, as the PC handler does.
     */
    public abstract ResolutionInfo getScaleInfo();

    public abstract void onLayout(int width, int height);

    public abstract void requestResolution(ResolutionCallback callback);

}
