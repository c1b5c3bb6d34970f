/*
 * Turns right-stick deflection into a virtual touch under "eye_move" that moves step by step. Each
 * sample adds deflection × stepSize to the current position. A task reposted on the container
 * replays the last deflection every 32 ms, so the touch keeps drifting while the stick is held.
 * When the position leaves the screen, the touch is lifted and pressed again at origin. flagIsDown
 * and currentPos are shared by the press, move and release helpers and by that task. config must
 * set enabled and a positive stepSize before input is handled.
 */
package com.quavino.gaming.core.input.mobile.virtual

import android.graphics.Point
import android.graphics.PointF
import android.widget.FrameLayout
import com.quavino.gaming.hex.EyeMoveConfig
import com.zy16163.cloudphone.core.Logger2
import kotlin.math.abs

// 眼睛移动系统
class EyeMoveHandler(
    private val container: FrameLayout,
    private val screenSize: Point,
    private val virtualCmdSender: VirtualCmdSender,
) {
    companion object {
        const val TAG = "EyeMoveHandler"
        /**
         * Repeat period in milliseconds for keepMovingTask.
         */
        const val MOVE_INTERVAL = 32L
    }

    /**
     * Pixels moved per sample at full deflection.
     */
    private var stepSize = 0.0f
    /**
     * Dead-zoned values of the latest sample, replayed by keepMovingTask.
     */
    private var mLastRealZ = 0f
    private var mLastRealRZ = 0f
    /**
     * Defaults to the screen centre until config supplies an origin.
     */
    private val origin = PointF(screenSize.x / 2.0f, screenSize.y / 2.0f)
    private var flagIsDown = false
    private var keepMoving = false
    /**
     * Null before config runs; config stores false in place of null.
     */
    private var enabled: Boolean? = null
    private val currentPos = PointF(0.0f, 0.0f)

    /**
     * Stops rescheduling itself once the touch is up or keepMoving is cleared.
     */
    private val keepMovingTask = object : Runnable {
        override fun run() {
            if (!flagIsDown) {
                return
            }
            if (!keepMoving) {
                return
            }
            // Replays with triggerByUser false, so a re-press after leaving the screen applies the
            // full step.
            handleRightGamePad(mLastRealZ, mLastRealRZ, false)
            container.postDelayed(this, MOVE_INTERVAL)
        }
    }

    /**
     * Removing the pending run before posting keeps at most one scheduled. Because this runs on
     * every sample, the first replay comes 32 ms after the latest sample.
     */
    private fun startKeepMoving() {
        container.removeCallbacks(keepMovingTask)
        container.postDelayed(keepMovingTask, MOVE_INTERVAL)
        keepMoving = true
    }

    /**
     * Points on an edge already count as out of bounds.
     */
    private fun isOutOfBounds(pos: PointF, size: Point): Boolean {
        return pos.x <= 0.0f || pos.x >= size.x || pos.y <= 0.0f || pos.y >= size.y
    }

    private fun resetToOrigin() {
        currentPos.x = origin.x
        currentPos.y = origin.y
    }

    /**
     * Sets the flag only when the sender reports success; calling it again while down does
     * nothing.
     */
    private fun pressDown(): Boolean {
        if (flagIsDown) return false
        if (virtualCmdSender.sendTouchDown("eye_move", currentPos.x, currentPos.y)) {
            flagIsDown = true
            return true
        }
        return false
    }

    private fun sendMove(): Boolean {
        if (!flagIsDown) return false
        return virtualCmdSender.sendTouchMove("eye_move", currentPos.x, currentPos.y)
    }

    private fun release(): Boolean {
        if (!flagIsDown) return false
        return if (virtualCmdSender.sendTouchUp(
                "eye_move",
                currentPos.x,
                currentPos.y
            )
        ) {
            flagIsDown = false
            true
        } else {
            false
        }
    }

    private fun stopKeepMoving() {
        container.removeCallbacks(keepMovingTask)
        keepMoving = false
    }

    /**
     * Origin and stepSize change only when both the origin and the step pad are present and the
     * origin has at least two entries. For example, origin [50, 50] on 1920×1080 gives (960, 540),
     * and a step pad of 2 gives 21.6 px.
     */
    fun config(enable: Boolean?, eyeMoveConfig: EyeMoveConfig?) {
        this.enabled = enable ?: false
        if (eyeMoveConfig != null) {
            val eyeMoveOrigin = eyeMoveConfig.eyeMoveOrigin
            if (eyeMoveOrigin != null) {
                val eyeMoveStepPadSize = eyeMoveConfig.eyeMoveStepPad
                if (eyeMoveStepPadSize != null) {
                    if (eyeMoveOrigin.size < 2) {
                        return
                    }
                    origin.x = eyeMoveOrigin[0] * screenSize.x / 100.0f
                    origin.y = eyeMoveOrigin[1] * screenSize.y / 100.0f
                    resetToOrigin()
                    stepSize = eyeMoveStepPadSize * screenSize.y / 100.0f
                }
            }
        }
    }

    /**
     * Clears the down flag and stops the repeating task.
     */
    fun free() {
        flagIsDown = false
        stopKeepMoving()
    }

    /**
     * Returns true whenever the handler is enabled and configured, even for a centred sample.
     */
    fun handleRightGamePad(
        originZ: Float,
        originRz: Float,
        triggerByUser: Boolean = true,
    ): Boolean {
        if (enabled != true) {
            Logger2.warn(TAG, "not init or not enable, $enabled")
            return false
        }
        if (stepSize <= 0.0f) {
            Logger2.warn(TAG, "not init, $stepSize")
            return false
        }

        mLastRealZ = if (abs(originZ) < 0.05f) {
            0f
        } else {
            originZ
        }
        mLastRealRZ = if (abs(originRz) < 0.05f) {
            0f
        } else {
            originRz
        }

        val realZ = mLastRealZ
        val realRZ = mLastRealRZ
        if (abs(realZ) > 0.0f || abs(realRZ) > 0.0f) {
            // 发送touchDown
            pressDown()

            // With stepSize 21.6 and realZ 0.5, the touch moves 10.8 px on this sample and on each
            // 32 ms replay.
            val stepAdvanceX = realZ * stepSize
            val stepAdvanceY = realRZ * stepSize
            // 更新当前位置
            currentPos.x += stepAdvanceX
            currentPos.y += stepAdvanceY
            // 越界后抬起，回到原点重新按下
            if (isOutOfBounds(currentPos, screenSize)) {
                release()
                resetToOrigin()
                pressDown()
                // After the re-press at origin, a user sample applies half its step and a replay
                // applies the full step.
                currentPos.x += if (triggerByUser) stepAdvanceX / 2.0f else stepAdvanceX
                currentPos.y += if (triggerByUser) stepAdvanceY / 2.0f else stepAdvanceY
            }
            // 发送移动命令
            sendMove()
            startKeepMoving()
        } else {
            // A centred stick lifts the touch, puts the position back at origin and stops the
            // replay.
            release()
            resetToOrigin()
            stopKeepMoving()
        }

        return true
    }
}
