/*
 * Holds the integer codes and string names that the mobile input code shares, plus small helpers
 * that build messages from them. IN_ constants name incoming commands, OUT_ constants are the
 * first argument passed to GameRuntime.sendInput, and KEY_ constants are payloads sent with
 * OUT_KEY. The static helpers do one of two things. Some send a fixed message through a
 * GameRuntime: echo, home, back, close all, repair and client parameters. Others translate between
 * Android KeyEvent codes, the button_ name strings and short labels for display. The class keeps
 * no state, so the helpers can be called in any order.
 */
package com.quavino.gaming.core.input.mobile;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.quavino.gaming.api.NApi;
import com.quavino.gaming.hex.GameRuntime;
import com.zy16163.cloudphone.core.AppUtil;

public final class MobileConstKey {

    //================ 输入 ===============
    public static final int IN_DISCONNECT = 5;//断开连接
    /**
     * IN_ values in use here are 1 to 21, except 18, and no two IN_ constants share a value. A new
     * incoming command needs a number that is still free in this group.
     */
    public static final int IN_CLOSE_MICRO = 11;//关闭麦克风
    public static final int IN_OPEN_URL = 12;//系统浏览器打开url
    public static final int IN_CLOSE_CAMERA = 14;//关闭vcam
    public static final int IN_SAVE_IMG=17;//保存截图
    public static final int IN_SAVE_VIDEO=19;//保存屏幕录制视频

    /**
     * Only IN_ENTER_INUPUT and IN_EXIT_INPUT are acted on by
     * MobileLocalSoftKeyboardView.HandleInputMethod.handleCmd, which shows or hides the local
     * keyboard. Its text argument becomes the EditText input type.
     */
    public static final int IN_ENTER_INUPUT = 1;//进入原生输入模式,需要回显
    public static final int IN_EXIT_INPUT = 2;//退出原生输入模式
    public static final int IN_ENTER_WXQRCODE = 3;//进入扫码模式,需要回显
    public static final int IN_ENTER_QQLOGIN = 4;//进入qq登录模式,需要回显
    public static final int IN_GAME_BUSINESS = 6;//游戏业务交互
    public static final int IN_GAME = 7;//进入游戏
    public static final int IN_ROTATION = 8;//横竖屏切换 return 需要回显
    public static final int IN_BUSINESS = 9;//其他业务交互
    public static final int IN_OPEN_MICRO = 10;//打开麦克风 return 需要回显
    public static final int IN_OPEN_CAMERA = 13;//打开vcam 返回需要回显
    public static final int IN_ALBUM = 16;//打开相册 return 需要回显
    public static final int IN_SHARE = 15;//分享return 需要回显
    public static final int IN_NGSHARE_COMPAT=20;//分享兼容性
    public static final int IN_CLIPBOARD=21;//设置云端剪贴板

    //================== 输出 ===============
    //业务拦截
    public static final int OUT_BUSINESS = 15;
    //设备信息输出
    public static final int OUT_CLIENT = 10;
    //轨迹/触摸事件
    public static final int OUT_MOVE = 2;
    /**
     * OUT_ codes reuse numbers that IN_ constants also use. For example, 15 is both OUT_BUSINESS
     * and IN_SHARE, so a code only has meaning together with its direction. No two OUT_ constants
     * share a value.
     */
    public static final int OUT_TAP = 8;
    public static final int OUT_PRESS = 7;
    //输入法输出
    public static final int OUT_TEXT = 5;
    public static final int OUT_FINISH = 9;
    public static final int OUT_IME_SHOW = 11;
    public static final int OUT_IME_HIDE = 12;
    public static final int OUT_IME_MODE = 14; // 输入法模式
    //文件
    public static final int OUT_UPIMAGE = 18;
    public static final int OUT_GTFILE=100;//游戏文件保存
    //回显
    public static final int OUT_ECHO = 0;//回显
    public static final int OUT_SHAKE = 26;//震动
    //客户端能力
    public static final int OUT_CLIENT_ABILITY=19;
    //键盘输入
    public static final int OUT_KEY=6;
    //关闭并退出
    public static final int OUT_CLOSEALL = 16;
    //轨迹状态
    public static final int OUT_DOWN = 1;
    /**
     * OUT_DOWN, OUT_MOVE, OUT_UP and OUT_CANCEL take the values 1, 2, 3 and 4, so any new OUT_
     * code must avoid that run.
     */
    public static final int OUT_UP = 3;
    public static final int OUT_CANCEL = 4;
    //位置
    public static final int OUT_LOCATION = 13;
    //剪切板
    public static final int OUT_SET_CLIP_BOARD = 29;
    //息屏
    public static final int OUT_MOTION_SLEEP = 17;
    public static final int OUT_REPAIR = 20;

    public static final int OUT_MANAGE_OBJECT_DETECT_SERVICE =30;

    //===================普通的key==================
    public static final int KEY_BACKSPACE = 1;
    /**
     * KEY_ values are sent as the payload after OUT_KEY, as in cloudMobileBack and the backspace
     * loop in MobileLocalSoftKeyboardView. They are not Android KeyEvent codes: KEY_BACK is 5
     * here.
     */
    public static final int KEY_ENTER = 2;
    public static final int KEY_LEFT = 3;
    public static final int KEY_RIGHT = 4;
    public static final int KEY_BACK = 5;
    public static final int KEY_HOME = 6;
    public static final int KEY_APP_SWITCH = 7;

    /**
     * A comma-separated list that syncClientParam sends as the OUT_CLIENT_ABILITY payload on
     * non-TV platforms.
     */
    public static final String CLIENT_ABILITY = "alipay,wxpay,echo";
    /**
     * Starts with a comma so that plain concatenation gives "alipay,wxpay,echo,alih5pay".
     */
    public static final String CLIENT_ABILITY_ALI_H5PAY = ",alih5pay";//客户端能力中的alih5pay

    public static final float PREVENT_ACCIDENTAL_CONTACT_DISTANCE=0.05f;//防止误触
    public static final float STOP_MOVE_ACCIDENTAL_CONTACT_DISTANCE=0.2f;//停止移动边缘20%
    public static final float MAX_GAME_PAD_BALL_DISTANCE = 0.95f;//手柄遥感移动距离

    public static final float RS_V3_SCROLL_SENSITIVITY = 15f;

    /**
     * These strings are the case labels of all three converters below, so changing a value changes
     * what each converter accepts and returns.
     */
    public static final String GAME_PAD_BUTTON_A = "button_a";//A键 表意
    public static final String GAME_PAD_BUTTON_B = "button_b";//B键 表意
    public static final String GAME_PAD_BUTTON_X = "button_x";//X键 表意
    public static final String GAME_PAD_BUTTON_Y = "button_y";//Y键 表意
    public static final String GAME_PAD_BUTTON_RB = "button_rb";//rb 表意
    public static final String GAME_PAD_BUTTON_LB = "button_lb";//lb 表意
    public static final String GAME_PAD_BUTTON_RT = "button_rt";//rt 表意
    public static final String GAME_PAD_BUTTON_LT = "button_lt";//lt 表意

    /**
     * Produced from KEYCODE_BUTTON_THUMBL by convertKeyCodeToKeyName and shown as "ls" by
     * convertReadableKeyName.
     */
    public static final String GAME_PAD_BUTTON_LS="button_axis_left";//左摇杆

    public static final String GAME_PAD_BUTTON_CENTER = "button_ok";//中间键 表意
    public static final String GAME_PAD_BUTTON_UP = "button_up";//上 表意
    public static final String GAME_PAD_BUTTON_DOWN = "button_down";//下 表意
    public static final String GAME_PAD_BUTTON_LEFT = "button_left";//左 表意
    public static final String GAME_PAD_BUTTON_RIGHT = "button_right";//右 表意

    public static final String GAME_PAD_BUTTON_BACK = "button_back";//返回 表意

    /**
     * Sends the text back under OUT_ECHO, with no check on its content.
     */
    public static void echo(GameRuntime inputSender,String text){
        inputSender.sendInput(OUT_ECHO,text);
    }

    /**
     * Sends a two-part message, OUT_KEY followed by the KEY_ payload. cloudMobileBack does the
     * same with KEY_BACK.
     */
    public static void cloudMobileHome(GameRuntime inputSender){
        inputSender.sendInput(OUT_KEY,KEY_HOME);
    }

    public static void cloudMobileBack(GameRuntime inputSender){
        inputSender.sendInput(OUT_KEY,KEY_BACK);
    }

    /**
     * OUT_CLOSEALL and OUT_REPAIR below are sent with no payload.
     */
    public static void cloudMobileKillProcess(GameRuntime inputSender){
        inputSender.sendInput(OUT_CLOSEALL);
    }

    public static void cloudMobileRepair(GameRuntime inputSender){
        inputSender.sendInput(OUT_REPAIR);
    }


    /**
     * Treats both the D-pad center and the Enter key as confirm.
     */
    public static boolean isDpadConfirmKey(int keyCode) {
        return KeyEvent.KEYCODE_DPAD_CENTER == keyCode ||
                KeyEvent.KEYCODE_ENTER == keyCode;
    }

    public static boolean isDpadDirectionKey(int keyCode) {
        return KeyEvent.KEYCODE_DPAD_DOWN == keyCode ||
                KeyEvent.KEYCODE_DPAD_UP == keyCode ||
                KeyEvent.KEYCODE_DPAD_LEFT == keyCode ||
                KeyEvent.KEYCODE_DPAD_RIGHT == keyCode;
    }

    /**
     * 是否进入到鼠标模式的键盘映射
     */
    public static boolean isEnterMouseModeKey(int keyCode){
        // Only the right stick press counts. Every other key code returns false.
        return KeyEvent.KEYCODE_BUTTON_THUMBR==keyCode;
    }

    /**
     * 方向键、确认键,可选包含A键
     */
    public static boolean isMouseKey(int keyCode, boolean includeA) {
        // With includeA false, KEYCODE_BUTTON_A gives false; with includeA true it gives true.
        // D-pad and confirm keys give true either way.
        boolean mouseKey = isDpadConfirmKey(keyCode) ||
                isDpadDirectionKey(keyCode);
        return includeA ? (mouseKey || (KeyEvent.KEYCODE_BUTTON_A == keyCode)) : mouseKey;
    }

    public static String convertKeyCodeToKeyName(int keyCode) {
        // Returns "" rather than null for any code that is not listed, so callers can test the
        // result with isEmpty.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return GAME_PAD_BUTTON_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return GAME_PAD_BUTTON_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return GAME_PAD_BUTTON_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return GAME_PAD_BUTTON_RIGHT;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return GAME_PAD_BUTTON_CENTER;
            case KeyEvent.KEYCODE_BACK:
                return GAME_PAD_BUTTON_BACK;
            case KeyEvent.KEYCODE_BUTTON_A:
                return GAME_PAD_BUTTON_A;
            case KeyEvent.KEYCODE_BUTTON_B:
                return GAME_PAD_BUTTON_B;
            case KeyEvent.KEYCODE_BUTTON_X:
                return GAME_PAD_BUTTON_X;
            case KeyEvent.KEYCODE_BUTTON_Y:
                return GAME_PAD_BUTTON_Y;
            case KeyEvent.KEYCODE_BUTTON_L1:
                return GAME_PAD_BUTTON_LB;
            case KeyEvent.KEYCODE_BUTTON_L2:
                return GAME_PAD_BUTTON_LT;
            case KeyEvent.KEYCODE_BUTTON_R1:
                return GAME_PAD_BUTTON_RB;
            case KeyEvent.KEYCODE_BUTTON_R2:
                return GAME_PAD_BUTTON_RT;
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                return GAME_PAD_BUTTON_LS;

            default:
                return "";
        }
    }

    public static int convertKeyNameToKeyCode(String keyName) {
        // Empty or null names give 0, which equals KeyEvent.KEYCODE_UNKNOWN. The check also keeps
        // null out of the String switch, which would throw NullPointerException.
        if (TextUtils.isEmpty(keyName)) {
            return 0;
        }
        switch (keyName) {
            case GAME_PAD_BUTTON_UP:
                return KeyEvent.KEYCODE_DPAD_UP;
            case GAME_PAD_BUTTON_DOWN:
                return KeyEvent.KEYCODE_DPAD_DOWN;
            case GAME_PAD_BUTTON_LEFT:
                return KeyEvent.KEYCODE_DPAD_LEFT;
            case GAME_PAD_BUTTON_RIGHT:
                return KeyEvent.KEYCODE_DPAD_RIGHT;
            case GAME_PAD_BUTTON_CENTER:
                return KeyEvent.KEYCODE_DPAD_CENTER;
            case GAME_PAD_BUTTON_BACK:
                return KeyEvent.KEYCODE_BACK;
            case GAME_PAD_BUTTON_A:
                return KeyEvent.KEYCODE_BUTTON_A;
            case GAME_PAD_BUTTON_B:
                return KeyEvent.KEYCODE_BUTTON_B;
            case GAME_PAD_BUTTON_X:
                return KeyEvent.KEYCODE_BUTTON_X;
            case GAME_PAD_BUTTON_Y:
                return KeyEvent.KEYCODE_BUTTON_Y;
            case GAME_PAD_BUTTON_LB:
                return KeyEvent.KEYCODE_BUTTON_L1;
            case GAME_PAD_BUTTON_LT:
                return KeyEvent.KEYCODE_BUTTON_L2;
            case GAME_PAD_BUTTON_RB:
                return KeyEvent.KEYCODE_BUTTON_R1;
            case GAME_PAD_BUTTON_RT:
                return KeyEvent.KEYCODE_BUTTON_R2;

            default:
                return 0;
        }
    }


    /**
     * 转换成对用户可读的描述避免直接显示  button_
     */
    public static String convertReadableKeyName(String keyName) {
        // Null and "" are returned unchanged.
        if (TextUtils.isEmpty(keyName)) {
            return keyName;
        }
        switch (keyName) {
            case GAME_PAD_BUTTON_CENTER:
                return "ok";
            case GAME_PAD_BUTTON_UP:
                return "↑";
            case GAME_PAD_BUTTON_DOWN:
                return "↓";
            case GAME_PAD_BUTTON_LEFT:
                return "←";
            case GAME_PAD_BUTTON_RIGHT:
                return "→";
            case GAME_PAD_BUTTON_LS:
                return "ls";
            // Listed explicitly because the default branch would turn it into "ok_in_mouse".
            case "button_ok_in_mouse":
                return "ok";
            default:
                // Strips every "button_" occurrence, so "button_rb" becomes "rb". A name without
                // the prefix comes back unchanged.
                return keyName.replace("button_", "");
        }

    }


    public static void syncClientParam(GameRuntime inputSender){
        // Always sends OUT_CLIENT before OUT_CLIENT_ABILITY.
        if (NApi.getIns().getConfig().isTVPlatform()) {
            inputSender.sendInput(OUT_CLIENT, "tv");
            // On TV the ability list is sent empty instead of being left out.
            inputSender.sendInput(OUT_CLIENT_ABILITY, "");
        } else {
            inputSender.sendInput(OUT_CLIENT, "android");
            String clientAbility = CLIENT_ABILITY;
            // If AppUtil.supportsAliH5Pay() is true, the result is "alipay,wxpay,echo,alih5pay".
            if(AppUtil.supportsAliH5Pay()){
                clientAbility = clientAbility + CLIENT_ABILITY_ALI_H5PAY;
            }
            inputSender.sendInput(OUT_CLIENT_ABILITY, clientAbility);
        }
        // ENABLE_MOBILE_CLOUD_IME has three states. Null sends no OUT_IME_MODE at all, TRUE sends
        // 1 and FALSE sends 0.
        if(NApi.getIns().getConfig().ENABLE_MOBILE_CLOUD_IME != null){
            inputSender.sendInput(OUT_IME_MODE, Boolean.TRUE.equals(NApi.getIns().getConfig().ENABLE_MOBILE_CLOUD_IME) ? 1 : 0);
        }
    }
}
