/*
 * Turns one raw push message into a typed response object by reading its op field and dispatching
 * to the matching subclass. from parses the envelope once, then calls fromJson on a fresh instance
 * with either the whole envelope or just its data object, depending on the op. Malformed text, an
 * empty or missing op, or an unknown op yields null. Several subclasses also return null from
 * fromJson when data is absent, so callers must null-check the result. Subclasses that override
 * fromJson without calling super leave jsonString null.
 */
package com.quavino.android.enhance.push.data;

import android.text.TextUtils;

import com.zy16163.cloudphone.core.Logger2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Response implements Serializable {
    /**
     * Raw text of the object given to fromJson, set only when a subclass's parse reaches this
     * method, as DataTicket's does.
     */
    public String jsonString;

    /**
     * Default parse step that keeps the JSON text and returns the same instance.
     */
    public Response fromJson(JSONObject json) {
        jsonString = json.toString();
        return this;
    }

    /**
     * str is the full message envelope with an op key and an optional data key.
     */
    public static Response from(String str) {
        JSONObject json;
        JSONObject data;
        String op;
        try {
            json = new JSONObject(str);
            // data may be null here, and only queue_success and playing_popup_time pass it on,
            // where their fromJson methods tolerate null.
            data = json.optJSONObject("data");
            op = json.optString("op");
            // A message without an op cannot be routed, so it is dropped.
            if (TextUtils.isEmpty(op)) return null;
        } catch (JSONException e) {
            return null;
        }
        switch (op) {
            case "result":
                // Request replies are routed a second time by data.req_op inside parseResult.
                return ResponseResult.parseResult(json);
            case "toast":
                return new ResponseToast().fromJson(json);
            case "top_toast":
                return new ResponseTopToast().fromJson(json);
            case "error":
                return new ResponseError().fromJson(json);
            case "order_paid":
                return new ResponsePaymentStatus().fromJson(json);
            case "queue_success":
                if (data != null) {
                    try {
                        // Stamps the local arrival time in epoch seconds as the ticket's current,
                        // so the server's time_left countdown is anchored to the moment the push
                        // arrived. A failed put is only logged, and parsing continues with
                        // DataTicket's default for current.
                        data.put(DataTicket.KEY_CURRENT, System.currentTimeMillis() / 1000);
                    } catch (JSONException e) {
                        Logger2.w("Response", e);
                    }
                }
                // Unlike most branches, this one passes the inner data object, which may be null.
                return new ResponseQueueSuccess().fromJson(data);
            case "queue_status":
                return new ResponseQueueStatus().fromJson(json);
            case "playing_popup_time":
                // This branch also passes only data, and a null data leaves the popup URL unset,
                // which isInValidData reports as invalid.
                return new ResponsePlayingPopupTime().fromJson(data);
            case "get_control":
                return new ResponseLiveGetControl().fromJson(json);
            case "live_release_control":
                return new ResponseLiveReleaseControl().fromJson(json);
            case "live_started":
                return new ResponseLiveStarted().fromJson(json);
            case "live_stopped":
                return new ResponseLiveStopped().fromJson(json);
            case "members_num":
                return new ResponseLiveMembersNum().fromJson(json);
            case "chatroom_switch":
                return new ResponseLiveChatRoomSwitch().fromJson(json);
            case "microphone_status":
                return new ResponseLiveMicrophoneStatus().fromJson(json);
            case "live_room_closed":
                return new ResponseLiveRoomClosed().fromJson(json);
            case "live_room_control_request":
                return new ResponseLiveControlRequest().fromJson(json);
            case "user_group_chat_switch":
                return new ResponseGroupChatSwitch().fromJson(json);
            case "block_op":
                return new ResponseBlockOp().fromJson(json);
            case "private_chat_switch":
                return new ResponsePrivateChatSwitch().fromJson(json);
            case "invited_microphone_users":
                return new ResponseInviteMicrophoneUsers().fromJson(json);
            case "invite_microphone":
                return new ResponseInviteMicrophone().fromJson(json);
            case "live_room_microphone_kick":
                return new ResponseLiveRoomMicrophoneKick().fromJson(json);
            case "room_setting_change":
                return new ResponseLiveRoomSettingChange().fromJson(json);
            case "misc_switch":
                return new ResponseLiveMicroSwitch().fromJson(json);
            case "live_room_mute":
                return new ResponseLiveRoomMute().fromJson(json);
            case "live_room_unmute":
                return new ResponseLiveRoomUnMute().fromJson(json);
            case "live_room_vote_initiated":
                return new ResponseLiveRoomVoteInitiated().fromJson(json);
            case "live_room_kick":
                return new ResponseLiveRoomKick().fromJson(json);
            case "live_room_control_kick":
                return new ResponseLiveRoomControlKick().fromJson(json);
            case "current_live_room":
                return new ResponseLiveCurrentLiveRoom().fromJson(json);
            case "cancellation_by_other_endpoint":
                return new ResponseCancellationByOtherEndpoint().fromJson(json);
            case "ticket_destroyed":
                return new ResponseTicketDestroyed().fromJson(json);
            case "games_playing_status":
                return new ResponseGamesPlayingStatus().fromJson(json);
            case "queue_canceled":
                return new ResponseQueueCanceled().fromJson(json);
            case "input_action":
                return new ResponseInputAction().fromJson(json);
            case "user_follow":
                return new ResponseUserFollow().fromJson(json);
            case "friend_open_live_room":
                return new ResponseFriendOpenLive().fromJson(json);
            case "level_changed":
                return new ResponseUserLevel().fromJson(json);
            case "upload_log":
                return new ResponseUploadLog().fromJson(json);
            case "bitrate_control_enabled":
                return new ResponseAutoQuality().fromJson(json);
            case "user_is_support_1080":
                return new ResponseSupport1080().fromJson(json);
            case "pc_free_time_last_week_expired":
                return new ResponsePcWeekExpired().fromJson(json);
            case "push_user_single_config":
                return new ResponseUserConfigUpdate().fromJson(json);
            case "game_free":
                return new ResponseGameFree().fromJson(json);
            case "drm_time_out_notify":
                return new ResponseRunOutTimeQuit().fromJson(json);
            case "exit_play_id":
                return new ResponseExitPlay().fromJson(json);
            case "message":
                return new ResponseMessage().fromJson(json);
            // Unknown ops return null, the same as malformed input.
            default:
                return null;
        }
    }
}
