/*
 * Holds one game's catalogue data, filled by Gson from JSON through the SerializedName keys and
 * Serializable so it can be passed as a whole. Equality and hashing use only gameCode, so two
 * instances with the same code count as the same game in sets and maps. A few read-only properties
 * derive flags from tags and gameRemain. The game_free, params and updating_info payloads are
 * parsed into private fields separate from their public properties.
 */
package com.quavino.gaming.hex

import com.google.gson.annotations.SerializedName as JsonKey
import com.zy16163.cloudphone.core.StringHelper
import java.io.Serializable

class GameInfo : Serializable {

    @JsonKey("reservation_status")
    var reservationStatus: String? = null// 云游戏预约游戏相关字段

    @JsonKey("reservation_url_mobile")
    var reservationUrlMobile: String? = null// 云游戏预约游戏相关字段


    @JsonKey("need_login_under_reservation")
    var needLoginReservation: Boolean = false //标记是否云游戏预约游戏下要使用登录态访问

    @JsonKey("need_realname")
    var needRealName: Boolean = false
    @JsonKey("force_realname")
    var forceRealName: Boolean = false
    @JsonKey("underage_limit")
    var underageLimit: Boolean = false
    @JsonKey("no_input_detect")
    var noInputDetect: Boolean = false
    @JsonKey("coin_only")
    var isPcCoinOnly: Boolean = false

    /**
     * Has no JsonKey, so with Gson's default naming it matches a JSON key named after the field
     * itself.
     */
    var useLowQuality: Boolean = false

    @JsonKey("enable_gps")
    var enableGps: Boolean = false
    @JsonKey("enable_shake")
    var enableShake: Boolean = false

    /**
     * Not annotated, so it is mapped by field name under Gson's default naming.
     */
    var gameRemain: FreeTimeStatus? = null // 游戏限免时长

    @JsonKey("status")
    var status: String? = null

    @JsonKey("name")
    var gameName: String? = null

    @JsonKey("icon")
    var gameLogo: String? = null

    @JsonKey("cover")
    var coverImg: String? = null

    @JsonKey("mini_bg")
    var backgroundImg: String? = null

    @JsonKey("carousels")
    var carouselList: ArrayList<String>? = null

    @JsonKey("runningbg")
    var screenshotImg: String? = null

    @JsonKey("controls")
    var controlList: ArrayList<String>? = null

    @JsonKey("game_id")
    var gameId: String? = null

    @JsonKey("game_code")
    var gameCode: String? = null

    @JsonKey("game_type")
    var gameType: String? = null

    @JsonKey("tags")
    var tags: ArrayList<String>? = null

    @JsonKey("tag_code")
    var tagCode: String? = null

    @JsonKey("platforms")
    var platforms: ArrayList<String>? = null

    @JsonKey("summary")
    var summary: String? = null

    @JsonKey("description")
    var descriptionList: ArrayList<Any>? = null

    @JsonKey("main")
    var isMainServer: Boolean? = null

    @JsonKey("live_can_control")
    var liveControlEnable: Boolean = false

    /**
     * Compares gameCode only, through StringHelper.isSame.
     */
    override fun equals(other: Any?): Boolean {
        return StringHelper.isSame(this.gameCode, (other as GameInfo).gameCode)
    }

    override fun hashCode(): Int {
        // A null gameCode hashes to 0, matching equals, which also looks only at gameCode.
        return gameCode?.hashCode() ?: 0
    }

    override fun toString(): String {
        // Null fields print as "null", for example "null,null,null" for an empty instance.
        return "$gameCode,$gameName,$gameType"
    }

    val isGameFree: Boolean
        get() = false

    val isLimitTime: Boolean
        get() = gameRemain?.isLimit ?: false

    val isPcHigh: Boolean
        get() = tags?.contains("pchigh") ?: false

    @JsonKey("pc_free_account_msg")
    var freeAccountPcGameTip: String? = null

    @JsonKey("ori_coins_consume_per_minute")
    var oriCoinsConsumePerMinute: Int = 0

    @JsonKey("coins_consume_per_minute")
    var coinsConsumePerMinute: Int = 0

    /**
     * Starts at 0, but an explicit JSON null can set it to null.
     */
    @JsonKey("create_time")
    var createTime: Int? = 0

    @JsonKey("update_time")
    var updateTime: Int? = 0

    @JsonKey("game_free")
    private var gameFreeData: GameFree? = null

    // the accessors never expose the parsed value
    var gameFree: GameFree?
        get() = null
        set(value) {}

    @JsonKey("params")
    private var paramsData: GameParams? = null

    var params: GameParams?
        get() = null
        set(value) {}

    @JsonKey("game_open_action")
    var gameOpenAction: String? = "this_game"

    @JsonKey("special_tags")
    var specialTags: List<String> = emptyList()

    @JsonKey("updating_info")
    private var updatingInfoData: UpdatingInfo? = null

    var updatingInfo: UpdatingInfo?
        get() = null
        set(value) {}

    @JsonKey("enable_game_audio")
    var enableGameAudio: Boolean = true
    @JsonKey("enable_game_video")
    var enableGameVideo: Boolean = true

    @JsonKey("gps_tips")
    var gpsTips: String = ""

    /**
     * Declares no fields, so Gson reads any game_free object into an empty instance.
     */
    class GameFree

    class GameParams

    class UpdatingInfo
}
