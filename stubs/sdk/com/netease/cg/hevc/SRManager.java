// Stand-in of the super-resolution renderer (com.netease.cg.hevc, native, not served): not the library itself.
package com.netease.cg.hevc;

import android.content.Context;
import android.view.Surface;

/** The super-resolution renderer: it upscales nothing; it only keeps the surface provider it is given. */
public final class SRManager {
    /** Gives the renderer its output surface. */
    public interface ISurfaceProvider {
        Surface getSurface();
    }

    /** Told when the renderer's output surface changes. */
    public interface OnSurfaceTextureAvailable {
        void onTextureChange(Surface surface);
    }

    private static final SRManager INSTANCE = new SRManager();
    private ISurfaceProvider provider;

    private SRManager() {
    }

    public static SRManager getInst() {
        return INSTANCE;
    }

    public void setEnable(boolean enable) {
    }

    public void prepare(Context context, ISurfaceProvider provider) {
        this.provider = provider;
    }

    public void destroy() {
        provider = null;
    }
}
