/*
 * Carries no data or behavior beyond its four constant names, which callers compare to select a
 * render path.
 */
package com.netease.android.cloudgame.rtc.utils;

/**
 * How decoded video reaches the screen: the engine's renderer, MediaCodec straight to a surface,
 * through a texture, or through the super-resolution renderer.
 */
public enum CGRenderType {
    DEFAULT_RENDER,
    DIRECT_RENDER,
    TEXTURE_RENDER,
    SUPPER_RESOLUTION_RENDER
}
