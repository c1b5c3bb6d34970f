/*
 * An activity started with an action code and a JSON string in its intent; it stays open for only
 * three of the codes, and it receives queue events from the global EventBus. Registration in
 * onCreate is paired with unregistration in onDestroy, and every close goes through the overridden
 * finish.
 */
package com.quavino.android.enhance.push

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import com.quavino.inner.core.push.data.ResponseGamesPlayingStatus
import com.quavino.inner.core.push.data.ResponseTicketDestroyed
import com.netease.android.cloudgame.event.EventBus
import com.zy16163.cloudphone.core.EventSubscribe as EventReceiver
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.common.SdkInfo

class PushActivity : Activity() {
    /**
     * Holds an ActionCode ordinal rather than the enum, so whoever builds the intent and this enum
     * must keep the same order.
     */
    var actionCode = ActionCode.UNKNOWN.ordinal

    /**
     * Any dialog in this set that is still showing is dismissed in onDestroy.
     */
    var dialogs = HashSet<Dialog>()

    enum class ActionCode {
        UNKNOWN,

        /**
         * 设置推送权限的通知
         */
        SETTING_NOTIFY_PERMISSION,

        /**
         * 设置推送权限的通知
         */
        SETTING_NOTIFY_PERMISSION_V2,

        /**
         * 展示排队成功
         */
        SHOW_QUEUE_SUCCESS,

        /**
         * 好友开播广播
         */
        FRIEND_OPEN_LIVE
    }

    val logTag = "PushActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionCode = intent.getIntExtra("Action_Code", ActionCode.UNKNOWN.ordinal)
        val jsonData = intent.getStringExtra("Action_Json_Data")
        Logger2.info(logTag, "onCreate, actionCode $actionCode, jsonData $jsonData")
        EventBus.global.register(this)
        // UNKNOWN, FRIEND_OPEN_LIVE and any number outside the enum fall to the else branch and
        // close the activity.
        when (actionCode) {
            ActionCode.SETTING_NOTIFY_PERMISSION.ordinal,
            ActionCode.SETTING_NOTIFY_PERMISSION_V2.ordinal,
            ActionCode.SHOW_QUEUE_SUCCESS.ordinal -> {
                // nothing
            }
            else -> {
                Logger2.error(logTag, "unknown action code $actionCode")
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.info(logTag, "onDestroy")
        dialogs.forEach {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        EventBus.global.unregister(this)
    }

    /**
     * super.finish runs only when SdkInfo.canFinish(this) returns true; otherwise every finish
     * call in this class, including those from the event handlers, leaves the activity open.
     */
    override fun finish() {
        if (SdkInfo.canFinish(this)) {
            super.finish()
        }
    }

    @Suppress("unused")
    @EventReceiver("")
    fun on(playingStatus: ResponseGamesPlayingStatus) {
        // Only a queue-success screen reacts here: a non-empty playing list closes it.
        if (actionCode == ActionCode.SHOW_QUEUE_SUCCESS.ordinal && playingStatus.gamesPlaying.isNotEmpty()) {
            Logger2.info(logTag, "already playing game")
            finish()
        }
    }

    @Suppress("unused")
    @EventReceiver("")
    fun on(event: ResponseTicketDestroyed) {
        if (actionCode == ActionCode.SHOW_QUEUE_SUCCESS.ordinal) {
            Logger2.info(logTag, "cancel queue in other client")
            finish()
        }
    }
}
