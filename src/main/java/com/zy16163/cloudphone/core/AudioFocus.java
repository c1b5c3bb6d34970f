/*
 * Pairs a focus request with its release. A non-null request field means focus was asked for, and
 * abandon hands back that same object.
 */
package com.zy16163.cloudphone.core;

import android.app.Application;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

/** Holds the music audio focus while the stream's sound is on. */
final class AudioFocus {
    private final AudioManager audioManager;
    private AudioFocusRequest request;

    AudioFocus(Application application) {
        // Null when the service is missing; both methods then do nothing.
        audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
    }

    void request() {
        // A second request() while one is held returns early, so focus is asked for only once
        // until abandon().
        if (audioManager == null || request != null) return;
        request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                .build();
        audioManager.requestAudioFocus(request);
    }

    void abandon() {
        if (audioManager == null || request == null) return;
        audioManager.abandonAudioFocusRequest(request);
        // Clearing the field lets the next request() build and send a new one.
        request = null;
    }
}
