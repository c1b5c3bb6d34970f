/*
 * Keeps the device clipboard and the cloud session's clipboard in step. attach registers for
 * events and for local clipboard changes, and each of these leads to syncIfReady. Local text is
 * cut to 100 characters, URL-encoded and sent through the runtime, while text that arrives in a
 * TextEvent is written to the local clipboard. While syncEnabled is true, which is its starting
 * value and the state while loading, syncs are only marked pending and run once a LoadingEvent
 * ends loading. detach reverses what attach did.
 */
package com.quavino.gaming.hex

import android.content.ClipData
import android.content.ClipboardManager
import android.os.RemoteException
import android.view.View
import com.quavino.gaming.core.handler.Notifier
import com.netease.android.cloudgame.event.EventBus
import com.zy16163.cloudphone.core.MainThreadDispatcher
import com.zy16163.cloudphone.core.EventSubscribe
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.TextEvent
import java.net.URLEncoder

class ClipboardHandler(runtime: GameRuntime) {
    private val runtime: GameRuntime = runtime
    private var lastClipText: String? = null
    /**
     * Holds the last text received from the cloud; sendLocalClip skips local text equal to it, so
     * the text is not echoed back.
     */
    private var clipboardManager: String? = null
    private var view: View? = null
    private var clipboardManager2: ClipboardManager? = null
    private var clipListener: ClipboardManager.OnPrimaryClipChangedListener = ClipboardManager.OnPrimaryClipChangedListener { this@ClipboardHandler.syncIfReady() }
    private var syncRunnable = Runnable { this@ClipboardHandler.syncIfReady() }
    private var syncEnabled = true
    @Volatile
    private var pendingSync = false

    fun getRuntime(): GameRuntime = this.runtime

    fun attach(view: View) {
        this.view = view
        EventBus.global.register(this)
        runSafely {
            clipboardManager2 =
                MainThreadDispatcher.getApplication().getSystemService("clipboard") as? ClipboardManager
            clipboardManager2?.addPrimaryClipChangedListener(clipListener)
        }
        syncIfReady()
    }

    fun detach() {
        EventBus.global.unregister(this)
        runSafely {
            clipboardManager2?.removePrimaryClipChangedListener(clipListener)
        }
        MainThreadDispatcher.getMainHandler().removeCallbacks(syncRunnable)
        this.view = null
    }

    fun scheduleSync() {
        // Removing the pending callback first means repeated calls within 500 ms collapse into one
        // delayed sync.
        MainThreadDispatcher.getMainHandler().removeCallbacks(syncRunnable)
        MainThreadDispatcher.getMainHandler().postDelayed(syncRunnable, 500)
    }

    @EventSubscribe("receive clip-text from cloud")
    fun on(event: LoadingGate.LoadingEvent) {
        this.syncEnabled = event.loading
        if (!syncEnabled) {
            if (!pendingSync) return
            pendingSync = false
            syncIfReady()
        }
    }

    @EventSubscribe("receive clip-text from cloud")
    fun on(event: TextEvent) {
        Logger2.info("ClipboardHandler", "receive server input clip text, content:'${event.text}', last:'${lastClipText}'")
        if (event.text == null) return
        // This is recorded before the lastClipText check, so even repeated cloud text is kept as
        // the text not to send back.
        clipboardManager = event.text
        if (event.text == lastClipText) return
        Notifier.notifyCloudClipBoardChange(view, event.text)
        runSafely {
            Logger2.info("ClipboardHandler", "applied received text")
            val clip = ClipData.newPlainText("", event.text)
            clipboardManager2?.setPrimaryClip(clip)
            lastClipText = event.text
        }
    }

    private fun syncIfReady() {
        if (syncEnabled) {
            pendingSync = true
            Logger2.info("ClipboardHandler", "loading now,skip sync")
            return
        }
        sendLocalClip()
    }

    private fun sendLocalClip() {
        Notifier.notifyReadClipboard(view)
        runSafely {
            val clipData = clipboardManager2?.primaryClip ?: return@runSafely
            if (clipData.itemCount <= 0) return@runSafely
            val item = clipData.getItemAt(0)
            var content = item.text?.toString() ?: ""
            Logger2.info("ClipboardHandler", "read content:'$content'")
            // Truncation happens before the comparison, so a long text is compared by its first
            // 100 characters.
            if (content.length > 100) {
                content = content.substring(0, 100)
            }
            if (content.isBlank() || content == clipboardManager) return@runSafely
            lastClipText = content
            var encoded = ""
            try {
                encoded = URLEncoder.encode(content, "UTF-8")
            } catch (e: Exception) {
                Logger2.errorWithMessage("ClipboardHandler", e, "url encode exception")
            }
            // If encoding fails, encoded stays empty and nothing is sent.
            if (encoded.isBlank()) return@runSafely
            Logger2.info("ClipboardHandler", "send clip text,content:'$content'")
            getRuntime().sendInput(29, encoded)
        }
    }

    /**
     * Clipboard service calls can throw, so any throwable is logged and swallowed and the caller
     * carries on.
     */
    private fun runSafely(block: () -> Unit) {
        try {
            block()
        } catch (re: RemoteException) {
            Logger2.error("ClipboardHandler", re)
        } catch (t: Throwable) {
            Logger2.error("ClipboardHandler", t)
        }
    }
}
