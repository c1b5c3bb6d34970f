/*
 * Mobile input contract: besides ctl and sendInput, it sends local key codes and single touch
 * samples. A delegate builds key and pointer views, may intercept raw events, and is told about
 * notices and device changes. The string keys name kinds of key, INoticeType labels the codes
 * passed to onNoticeEvent, and the int flags describe remote-stick drag states and scenes.
 */
package com.quavino.gaming.api.handler;

import android.graphics.PointF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;

import com.quavino.gaming.api.data.MobileKeyData;

@Keep
public interface IMobileInputHandler extends IInputHandler {

    /**
     * 摇杆 位移键
     */
    String REMOTE_STICK_AREA_MOVE_KEY = "remote_stick_area_move_key";


    @Keep
    interface INoticeType {
        int RS_MOUSE_DRAG_MODE = 1;
        int RS_KEYBOARD_DRAG_MODE = 2;
        int RS_KEYBOARD_DRAG_MODE_v3 = 3;
        @Keep
        int RS_DRAG_VERSION = 4;
        @Keep
        int RS_AREA_MOVE_FOCUS_CHANGE = 10;
    }

    String RS_DRAG_V3_KEY = "remote_stick_v3_key";
    /**
     * These six values occupy bits 1<<0 through 1<<5 with no overlap, so they can be ORed
     * together. For example, SCENE_KEYBOARD | TRIGGERED_BY_USER = 1 | 32 = 33; test each flag with
     * a mask.
     */
    int RS_KEYBOARD_DRAG_V3_SCENE_KEYBOARD = 1 << 0; // 键盘 点击事件
    int RS_KEYBOARD_DRAG_V3_TRIGGERED_BY_USER = 1 << 5;  // 由用户触发.
    int RS_KEYBOARD_DRAG_V3_SCENE_MOUSE = 1 << 1; // 鼠标（手指)移动
    int RS_KEYBOARD_DRAG_V3_SCENE_MATCH = 1 << 4; // 全屏鼠标（手指）移动
    int RS_KEYBOARD_DRAG_V3_MOUSE_DRAG = 1 << 3; // 是否拖动鼠标

    int RS_KEYBOARD_DRAG_V3_MOUSE = 1 << 2;


    /**
     * EXIT is 0 and carries no bit, so test it with equality, not a mask. ENTER (1), LEFT_BALL (2)
     * and RIGHT_BALL (4) are separate bits.
     */
    int RS_KEYBOARD_DRAG_EXIT = 0;
    int RS_KEYBOARD_DRAG_V3_EXIT = RS_KEYBOARD_DRAG_EXIT;
    int RS_KEYBOARD_DRAG_ENTER = 1;
    int RS_KEYBOARD_DRAG_LEFT_BALL = 1 << 1;
    int RS_KEYBOARD_DRAG_RIGHT_BALL = 1 << 2;

    /**
     * VERSION_NONE (-1) is the only negative value; the others are positive version numbers.
     */
    @Keep
    interface IRsDragVersion {
        int VERSION_2 = 2;
        int VERSION_3 = 3;
        int VERSION_4 = 4;

        int VERSION_NONE = -1;
    }

    String REMOTE_STICK_DOUBLE_TAP_KEY = "remote_stick_double_tap_key";

    String REMOTE_STICK_SINGLE_TAP_KEY = "remote_stick_single_tap_key";

    /**
     * 游戏手柄按键
     */
    String GAME_PAD_KEY = "game_pad_key";

    /**
     * 虚拟鼠标手指模式。
     */
    String MOUSE_KEY = "mouse_key";

    @Keep
    interface InputKeyCode {
        /**
         * These values are not Android KeyEvent codes. KEYCODE_BACK here is 5 while
         * KeyEvent.KEYCODE_BACK is 4, so the two sets must not be mixed.
         */
        int KEYCODE_BACK_SPACE = 0x00000001;
        int KEYCODE_ENTER = 0x00000002;
        int KEYCODE_LEFT = 0x00000003;
        int KEYCODE_RIGHT = 0x00000004;
        int KEYCODE_BACK = 0x00000005;
        int KEYCODE_HOME = 0x00000006;

        int KEYCODE_APP_SWITCH = 0x00000007;
    }

    void sendKeyEvent(final int code);

    void sendTouchEvent(final int action, final float x, final float y, final int pointer);


    @Keep
    interface IInputDelegate {
        /**
         * InputDelegateAdapter returns a view that it has already added to keyData.layout.
         */
        @Keep
        View createKey(final MobileKeyData keyData);

        @Keep
        View createPointer(PointF beginPoint, FrameLayout layer);

        @Keep
        void onQrCode(final int type, final String newHost);

        @Keep
        boolean interceptKeyEvent(final KeyEvent keyEvent);

        @Keep
        boolean interceptMotionEvent(final MotionEvent motionEvent);

        @WorkerThread
        @Keep
        void onNoticeEvent(final int code, Object arg);

        @MainThread
        @Keep
        void onDeviceChange(final boolean mouseEnabled, final boolean padEnabled, final boolean keypadShowed, final boolean gamepadShowed);

        void onQrCodeGamePadConnect(final boolean success);
    }

    void setDelegate(IInputDelegate delegate);
}
