/*
 * Sends named virtual touches to GameRuntime. sendTouchDown gets a pointer id for the name from
 * VirtualIdAllocator, sendTouchMove looks it up and sendTouchUp frees it. Each returns false when
 * the allocator gives a negative id. The last point of each active id stays in touchPoints, so
 * resetAllTouch can lift every touch where it was. Coordinates are scaled by
 * resolutionHelper.scaleInfo before sending.
 */
package com.quavino.gaming.core.input.mobile.virtual

import android.graphics.PointF
import com.quavino.gaming.hex.GameRuntime

class VirtualCmdSender(val runtime: GameRuntime) {
    companion object {
        const val TAG = "VirtualCmdSender"

        /**
         * These names are passed as the keyCode string, as RsDragV2Handler does with
         * TYPE_REMOTE_STICK_CONFIRM.
         */
        const val TYPE_REMOTE_STICK_CONFIRM = "remote_stick_confirm" // 确认点击
        const val TYPE_DIRECTION_MOVE = "direction_move" // 方向摇杆移动
        const val TYPE_EYE_MOVE = "eye_move" // 眼睛摇杆移动
        const val TYPE_MOUSE_MOVE = "mouse_move" // 鼠标移动
    }

    private val idAllocator = VirtualIdAllocator()

    // ID -> screen point
    private val touchPoints = HashMap<Int, PointF>()

    /**
     * 发送对应 ID 触控点
     *
     * @param type     1:按下 2:移动 3:抬起
     * @param x        坐标x
     * @param y        坐标y
     * @param id       pointerId 独立点下、抬起、移动标识
     */
    private fun sendRawTouch(type: Int, x: Float, y: Float, id: Int) {
        val si = runtime.resolutionHelper.scaleInfo
        runtime.sendInput(type, si.scaleWidth(x), si.scaleHeight(y), id)
    }

    fun resetAllTouch() {
        // Freed ids without a recorded point get no up event.
        idAllocator.freeAll().forEach { id ->
            touchPoints[id]?.let { sendRawTouch(3, it.x, it.y, id) }
        }
        touchPoints.clear()
    }

    fun sendTouchDown(keyCode: String, positionX: Float, positionY: Float): Boolean {
        val id = idAllocator.allocate(keyCode)
        if (id < 0) {
            return false
        }
        touchPoints[id] = PointF(positionX, positionY)
        sendRawTouch(1, positionX, positionY, id) // 按下 action type:1
        return true
    }

    fun sendTouchMove(keyCode: String, positionX: Float, positionY: Float): Boolean {
        val id = idAllocator.pick(keyCode)
        if (id < 0) {
            return false
        }
        touchPoints[id] = PointF(positionX, positionY)
        sendRawTouch(2, positionX, positionY, id) // 移动 action type:2
        return true
    }

    fun sendTouchUp(keyCode: String, positionX: Float, positionY: Float): Boolean {
        val id = idAllocator.free(keyCode)
        if (id < 0) {
            return false
        }
        touchPoints.remove(id)
        sendRawTouch(3, positionX, positionY, id) // 抬起 action type:3
        return true
    }
}
