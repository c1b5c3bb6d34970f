/*
 * Base type for push messages and the entry point that turns raw JSON text into a typed message.
 * from parses the text and reads op and id. parseOpResponse then picks a subclass by op, and most
 * subclasses fill themselves from the root object through fromJson. Afterwards from stamps the
 * outer op and id on the result. Invalid JSON, an empty or unknown op, or a subclass that rejects
 * its payload all yield null.
 */
package com.quavino.inner.core.push.data;

import android.text.TextUtils;

import com.zy16163.cloudphone.core.Logger2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Response implements Serializable {
    public String id;
    public String op;
    /**
     * Raw JSON text, set only by this base fromJson, so subclasses that override fromJson without
     * calling it leave it null.
     */
    public String jsonString;

    /**
     * Default parse for messages without their own fields: stores the whole object as text and
     * returns itself.
     */
    public Response fromJson(JSONObject jsonObject) throws JSONException {
        jsonString = jsonObject.toString();
        return this;
    }

    private static Response parseOpResponse(String op,
            JSONObject jsonObject, JSONObject data) throws JSONException {
        // optString yields an empty string for a missing op, so such messages return null here.
        if (TextUtils.isEmpty(op)) {
            return null;
        }
        switch (op) {
            case "result":
                // result messages are split further by the req_op inside data; see
                // ResponseResult.parseResult.
                return ResponseResult.parseResult(jsonObject);
            case "queue_status":
                return new ResponseQueueStatus().fromJson(jsonObject);
            case "queue_success":
                // Stamps the receipt second as current so that DataTicket.timeSecondsLeft counts
                // time_left from arrival. A put failure only logs, and a message without data
                // yields null.
                if (data != null) {
                    try {
                        data.put("current", System.currentTimeMillis() / 1000);
                    } catch (JSONException e) {
                        Logger2.v("Response", e);
                    }
                    return ResponseQueueSuccess.parse(data.toString());
                }
                return null;
            case "games_playing_status":
                return new ResponseGamesPlayingStatus().fromJson(jsonObject);
            case "private_chat_switch":
                return new ResponsePrivateChatSwitch().fromJson(jsonObject);
            case "user_group_chat_switch":
                return new ResponseGroupChatSwitch().fromJson(jsonObject);
            case "user_follow":
                return new ResponseUserFollow().fromJson(jsonObject);
            case "level_changed":
                return new ResponseUserLevel().fromJson(jsonObject);
            case "exit_play_id":
                return new ResponseExitPlay().fromJson(jsonObject);
            case "input_action":
                return new ResponseInputAction().fromJson(jsonObject);
            case "friend_open_live_room":
                return new ResponseFriendOpenLive().fromJson(jsonObject);
            case "ticket_destroyed":
                return new ResponseTicketDestroyed().fromJson(jsonObject);
            case "error":
                return new ResponseError().fromJson(jsonObject);
            case "order_paid":
                return new ResponsePaymentStatus().fromJson(jsonObject);
            case "toast":
                return new ResponseToast().fromJson(jsonObject);
            case "top_toast":
                return new ResponseTopToast().fromJson(jsonObject);
            case "message":
                return new ResponseMessage().fromJson(jsonObject);
            case "tv_login_success":
                return new QRLoginResponse().fromJson(jsonObject);
            case "push_user_single_config":
                return new ResponseUserConfigUpdate().fromJson(jsonObject);
            case "upload_log":
                return new ResponseUploadLog().fromJson(jsonObject);
            case "gamepads_out":
                return new ResponseVirtualGamePadOut().fromJson(jsonObject);
            // Both gamepad-out op names map to the same type.
            case "gamepads_out2":
                return new ResponseVirtualGamePadOut().fromJson(jsonObject);
            case "gamepad_in":
                return new ResponseVirtualGamePadIn().fromJson(jsonObject);
            case "playing_popup_time":
                // Unlike the other cases, this passes the data object rather than the root, and
                // data may be null here.
                return new ResponsePlayingPopupTime().fromJson(data);
            case "cancellation_by_other_endpoint":
                return new ResponseCancellationByOtherEndpoint().fromJson(jsonObject);
            case "drm_time_out_notify":
                return new ResponseRunOutTimeQuit().fromJson(jsonObject);
            case "queue_canceled":
                return new ResponseQueueCanceled().fromJson(jsonObject);
            case "game_free":
                return new ResponseGameFree().fromJson(jsonObject);
            // 游戏分辨率相关
            case "user_is_support_1080":
                return new ResponseSupport1080().fromJson(jsonObject);
            // 开关是否允许自动切换清晰度
            case "bitrate_control_enabled":
                return new ResponseAutoQuality().fromJson(jsonObject);
            case "block_op":
                return new ResponseBlockOp().fromJson(jsonObject);
            case "pc_free_time_last_week_expired":
                return new ResponsePcWeekExpired().fromJson(jsonObject);
        }
        return null;
    }

    public static Response from(String rawString) throws JSONException {
        JSONObject jsonObj;
        JSONObject data;
        try {
            jsonObj = new JSONObject(rawString);
            // A missing or non-object data field gives null here rather than an error.
            data = jsonObj.optJSONObject("data");
        } catch (JSONException e) {
            // Malformed text returns null instead of throwing.
            return null;
        }
        String op = jsonObj.optString("op");
        String id = jsonObj.optString("id");
        Response ret = parseOpResponse(op, jsonObj, data);
        if (null != ret) {
            // Overwrites whatever op the subclass set, so a ResponseResult ends with op "result"
            // rather than its req_op. A subclass that returned null gets nothing stamped.
            ret.op = op;
            ret.id = id;
        }
        return ret;
    }
}
