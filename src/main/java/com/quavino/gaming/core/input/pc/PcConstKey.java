/*
 * Holds the constants and lookups that turn Android keyboard and gamepad input into PC-side key
 * codes, key names, gamepad button indexes and modifier flags, plus the command codes and type
 * tags that go with them. Named on-screen keys resolve through get(), which builds one static
 * name-to-VirtualKeySetting map on first use and keeps it in settingsCache for every later call.
 * The other static helpers are stateless: getPcKeyCode, getPcKey and getKeyLabel convert Android
 * KeyEvent codes, translateKeyCode converts gamepad codes, and getPcState converts a meta-state
 * bit mask. computeScale and scaleKey size a key view from a level setting.
 */
package com.quavino.gaming.core.input.pc;

import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.view.ViewCompat;

import java.util.HashMap;

public final class PcConstKey {

    /**
     * Map keys for gamepad buttons; buildKeySettings pairs each one with a button index from 0 (A)
     * to 15 (right).
     */
    public static final String BUTTON_A = "button_a";
    public static final String BUTTON_B = "button_b";
    public static final String BUTTON_X = "button_x";
    public static final String BUTTON_Y = "button_y";
    public static final String BUTTON_LB = "button_lb";
    public static final String BUTTON_RB = "button_rb";
    public static final String BUTTON_LT = "button_lt";
    public static final String BUTTON_RT = "button_rt";
    public static final String BUTTON_BACK = "button_back";
    public static final String BUTTON_START = "button_start";
    public static final String BUTTON_LS = "button_ls";
    public static final String BUTTON_RS = "button_rs";
    public static final String BUTTON_UP = "button_up";
    public static final String BUTTON_DOWN = "button_down";
    public static final String BUTTON_LEFT = "button_left";
    public static final String BUTTON_RIGHT = "button_right";

    /**
     * These equal the indexes buildKeySettings gives BUTTON_UP to BUTTON_RIGHT (12 to 15) and
     * BUTTON_START (9), and translateKeyCode returns them for the d-pad and start keys.
     */
    public static final int KEY_UP = 12;
    public static final int KEY_DOWN = 13;
    public static final int KEY_LEFT = 14;
    public static final int KEY_RIGHT = 15;
    public static final int KEY_START = 9;
    public static final int NO_STATE = 0;

    /**
     * Values of VirtualKeySetting.type. get() returns TYPE_UNKNOWN for a name not in the map,
     * ordinary keys get TYPE_KEY, gamepad buttons get TYPE_GAME_PAD, and the other values tag the
     * special keys in the putTypeSetting block.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_KEY = 0;               // A B C 1 2 3 ! @ #
    public static final int TYPE_KEY_WASD = 1;          // Up Down Left Right
    public static final int TYPE_KEY_MOUSE_LEFT = 2;    // Mouse_Left
    public static final int TYPE_KEY_MOUSE_RIGHT = 3;   // Mouse_Right
    public static final int TYPE_KEY_MOUSE_MIDDLE = 4;  // Mouse_Middle
    public static final int TYPE_KEY_SCROLL_UP = 5;     // Scroll_Up
    public static final int TYPE_KEY_SCROLL_DOWN = 6;   // Scroll_Down
    public static final int TYPE_KEY_UDLR = 7;          // UDLR
    public static final int TYPE_GAME_PAD = 10;         // GamePad Button
    public static final int TYPE_GAME_PAD_LEFT_BALL = 11; // GamePad Left Ball
    public static final int TYPE_GAME_PAD_DPAD = 12;    // GamePad Dpad
    public static final int TYPE_GAME_PAD_RIGHT_BALL = 13; // GamePad Right Ball
    public static final int TYPE_COMBINE = 15;          // Combine key
    public static final int TYPE_WHEEL = 16;            //WHEEL UP DOWN

    public static final int VIRTUAL_IDX = 0;

    public static final int BTN_TYPE_LEFT = 0;
    public static final int BTN_TYPE_MIDDLE = 1;
    public static final int BTN_TYPE_RIGHT = 2;

    public static final int POS_TYPE_DIFF = 0;
    public static final int POS_TYPE_ABS = 1;

    /**
     * Integer command codes in two groups, 0x70 to 0x73 and 0x64 upward; their values are fixed
     * numbers that this class only declares.
     */
    public static final int CMD_PRESS = 0x70;
    public static final int CMD_HOLD = 0x71;
    public static final int CMD_RELEASE = 0x72;
    public static final int CMD_MAPPING = 0x73;

    public static final int CMD_MOUSE_DOWN = 0x64;
    public static final int CMD_MOUSE_UP = 0x65;
    public static final int CMD_MOUSE_WHEEL = 0x67;
    public static final int CMD_MOUSE_MOVE = 0x66;
    public static final int CMD_KEY_DOWN = 0x68;
    public static final int CMD_KEY_UP = 0x69;
    public static final int CMD_KEYBOARD = 0x88;
    public static final int CMD_PASTE = 0x87;
    public static final int CMD_DRAW_MOUSE = 0x83;
    public static final int CMD_FPS_60 = 0x84;

    /**
     * Command strings made of a numeric prefix, a space and an argument digit.
     */
    public static final String CMS_LOCK_MOUSE = "101 0";
    public static final String CMS_SHOW_MOUSE = "101 1";
    public static final String CMS_HIDE_MOUSE = "101 2";
    public static final String CMS_REMOTE_MODE_ON = "104 1";
    public static final String CMS_REMOTE_MODE_OFF= "104 0";

    /**
     * The show-mouse and pay prefixes end in a space and carry no argument, unlike the full
     * commands above.
     */
    public static final String CMD_SERVER_SHOW_MOUSE = "100 ";
    public static final String CMD_SERVER_SHOW_KEYBOARD = "102 1";
    public static final String CMD_SERVER_PAY = "106 ";
    public static final String CMD_SERVER_PAY_RESP = "134";

    /**
     * Map keys for the special entries that buildKeySettings stores through putTypeSetting, each
     * paired with its TYPE_* value.
     */
    public static final String KEY_MOUSE_LEFT = "mouse_left";
    public static final String KEY_MOUSE_RIGHT = "mouse_right";
    public static final String KEY_MOUSE_MIDDLE = "mouse_middle";
    public static final String KEY_WASD = "wasd";
    public static final String KEY_UDLR = "udlr";
    public static final String KEY_SCROLL_UP = "scroll_up";
    public static final String KEY_SCROLL_DOWN = "scroll_down";
    public static final String GAME_PAD_DPAD = "game_pad_dpad";
    public static final String GAME_PAD_LEFT_BALL = "game_pad_left";
    public static final String GAME_PAD_RIGHT_BALL = "game_pad_right";
    public static final String COMBINE = "combine";
    public static final String WHEEL = "wheel";

    /**
     * Each string is a PC key code, a space and a key name, and matches a settings entry, for
     * example "W" is stored with code 87 and name "w".
     */
    public static final String W = "87 w";
    public static final String A = "65 a";
    public static final String S = "83 s";
    public static final String D = "68 d";

    /**
     * Same code-and-name layout, matching the arrow entries in buildKeySettings, for example "↑"
     * with 38 and "ArrowUp".
     */
    public static final String ArrowUp = "38 ArrowUp";
    public static final String ArrowDown = "40 ArrowDown";
    public static final String ArrowLeft = "37 ArrowLeft";
    public static final String ArrowRight = "39 ArrowRight";

    // const info for game pad
    public static final int GAME_PAD_TYPE_KEY = 0;
    public static final int GAME_PAD_TYPE_LEFT = 1;
    public static final int GAME_PAD_TYPE_RIGHT = 2;

    /**
     * PC-side codes for modifier and lock keys, the only codes for which isKeyboardStateKeyCode
     * returns true.
     */
    public static final int KEY_CODE_ALT = 18;
    public static final int KEY_CODE_CTRL = 17;
    public static final int KEY_CODE_SHIFT = 16;

    public static final int KEY_CODE_NUM_LOCK = 144;
    public static final int KEY_CODE_CAPS_LOCK = 20;
    public static final int KEY_CODE_SCROLL_LOCK = 145;

    public static final float MOCK_MOUSE_SENSITIVITY = 1.4f;
    public static final float MOCK_MOUSE_MAX_GAME_PAD_BALL_DISTANCE = 0.95f;
    public static final float MOCK_MOUSE_STOP_MOVE_ACCIDENTAL_CONTACT_DISTANCE = 0.2f;

    /**
     * Levels outside 0..10 fall back to 3, and each step changes the factor by 0.178 around 1.0 at
     * level 3: level 0 gives 1 - 3 * 0.178 = 0.466, level 10 gives 1 + 7 * 0.178 = 2.246, and
     * level 11 is reset to 3 and gives 1.0.
     */
    public static float computeScale(int level) {
        if (level < 0 || level > 10) {
            level = 3;
        }

        return 1 + (level - 3) * 0.178f;
    }


    /**
     * Scale is applied only when ViewCompat.isAttachedToWindow(v) returns true. Both axes get the same factor, and the view
     * is then passed to PcGlobalStatic.scope.
     */
    public static void scaleKey(View v, int level) {
        if (ViewCompat.isAttachedToWindow(v))  {
            float scale = computeScale(level);

            v.setScaleX(scale);
            v.setScaleY(scale);
            PcGlobalStatic.scope(v);
        }
    }

    /**
     * True for Alt 18, Ctrl 17, Shift 16, NumLock 144, CapsLock 20 and ScrollLock 145; the input
     * is compared as a PC-side code, not an Android KeyEvent code.
     */
    public static boolean isKeyboardStateKeyCode(int keyCode) {
        return KEY_CODE_ALT == keyCode
                || KEY_CODE_CTRL == keyCode
                || KEY_CODE_SHIFT == keyCode
                || KEY_CODE_NUM_LOCK == keyCode
                || KEY_CODE_CAPS_LOCK == keyCode
                || KEY_CODE_SCROLL_LOCK == keyCode;
    }

    /**
     * Immutable entry of the key map: name is the map key, type is a TYPE_* tag, keyCode is a PC
     * key code or gamepad button index (0 for type-only entries), and keyName is the key's text
     * name ("" when unset).
     */
    public static final class VirtualKeySetting {
        public final String name;
        public final int type;
        public final String keyName;
        public final int keyCode;
        public final String alias;

        /**
         * Short form sets alias to the same string as name; only putSymbolKeySetting supplies a
         * separate alias.
         */
        public VirtualKeySetting(String name, int type, int keyCode, String keyName) {
            this.name = name;
            this.alias = name;
            this.type = type;
            this.keyCode = keyCode;
            this.keyName = keyName;
        }

        public VirtualKeySetting(String name, String alias, int type, int keyCode, String keyName) {
            this.name = name;
            this.alias = alias;
            this.type = type;
            this.keyCode = keyCode;
            this.keyName = keyName;
        }
    }

    /**
     * Stores a special entry that has only a type, with keyCode 0 and an empty keyName.
     */
    private static void putTypeSetting(HashMap<String, VirtualKeySetting> settings,
                                       String name, int type) {
        settings.put(name, new VirtualKeySetting(name, type, 0, ""));
    }

    /**
     * Stores a gamepad button whose keyCode is its button index and whose keyName is empty.
     */
    private static void putButtonSetting(HashMap<String, VirtualKeySetting> settings,
                                         String name, int keyCode) {
        settings.put(name, new VirtualKeySetting(name, TYPE_GAME_PAD, keyCode, ""));
    }

    public static void debugLogging(InputEvent event, String log) {
    }

    /**
     * Stores an ordinary keyboard key of TYPE_KEY with its PC code and text name.
     */
    private static void putKeyCodeSetting(HashMap<String, VirtualKeySetting> settings,
                                          String name, int keyCode, String keyName) {
        settings.put(name, new VirtualKeySetting(name, TYPE_KEY, keyCode, keyName));
    }

    /**
     * The int parameter named type is passed into the keyCode position and the entry's type is
     * always TYPE_KEY, so "Num/" is stored with keyCode 111, keyName "/" and alias "/".
     */
    private static void putSymbolKeySetting(HashMap<String, VirtualKeySetting> settings,
                                            String name, int type, String keyName, String alias) {
        settings.put(name, new VirtualKeySetting(name, alias, TYPE_KEY, type, keyName));
    }

    /**
     * Null until the first get() call; buildKeySettings assigns it before filling it, and get()
     * reuses it afterwards.
     */
    private static HashMap<String, VirtualKeySetting> settingsCache = null;

    // Key codes here are PC (Windows virtual-key) codes
    private static HashMap<String, VirtualKeySetting> buildKeySettings() {
        // Entries are put one by one into the map, so a name used twice keeps only its last
        // setting.
        settingsCache = new HashMap<>();
        // Display name first, then the PC key code, then the text name sent with it; the letter
        // rows use upper-case display names with lower-case text names, for example "Q" stores 81
        // and "q".
        putKeyCodeSetting(settingsCache, "Esc", 27, "Escape");

        putKeyCodeSetting(settingsCache, "F1", 112, "F1");
        putKeyCodeSetting(settingsCache, "F2", 113, "F2");
        putKeyCodeSetting(settingsCache, "F3", 114, "F3");
        putKeyCodeSetting(settingsCache, "F4", 115, "F4");
        putKeyCodeSetting(settingsCache, "F5", 116, "F5");
        putKeyCodeSetting(settingsCache, "F6", 117, "F6");
        putKeyCodeSetting(settingsCache, "F7", 118, "F7");
        putKeyCodeSetting(settingsCache, "F8", 119, "F8");
        putKeyCodeSetting(settingsCache, "F9", 120, "F9");
        putKeyCodeSetting(settingsCache, "F10", 121, "F10");
        putKeyCodeSetting(settingsCache, "F11", 122, "F11");
        putKeyCodeSetting(settingsCache, "F12", 123, "F12");

        putKeyCodeSetting(settingsCache, "~", 192, "`");
        putKeyCodeSetting(settingsCache, "1", 49, "1");
        putKeyCodeSetting(settingsCache, "2", 50, "2");
        putKeyCodeSetting(settingsCache, "3", 51, "3");
        putKeyCodeSetting(settingsCache, "4", 52, "4");
        putKeyCodeSetting(settingsCache, "5", 53, "5");
        putKeyCodeSetting(settingsCache, "6", 54, "6");
        putKeyCodeSetting(settingsCache, "7", 55, "7");
        putKeyCodeSetting(settingsCache, "8", 56, "8");
        putKeyCodeSetting(settingsCache, "9", 57, "9");
        putKeyCodeSetting(settingsCache, "0", 48, "0");
        putKeyCodeSetting(settingsCache, "-", 189, "-");
        putKeyCodeSetting(settingsCache, "=", 187, "=");
        putKeyCodeSetting(settingsCache, "Back", 8, "Backspace");

        putKeyCodeSetting(settingsCache, "Tab", 9, "Tab");
        putKeyCodeSetting(settingsCache, "Q", 81, "q");
        putKeyCodeSetting(settingsCache, "W", 87, "w");
        putKeyCodeSetting(settingsCache, "E", 69, "e");
        putKeyCodeSetting(settingsCache, "R", 82, "r");
        putKeyCodeSetting(settingsCache, "T", 84, "t");
        putKeyCodeSetting(settingsCache, "Y", 89, "y");
        putKeyCodeSetting(settingsCache, "U", 85, "u");
        putKeyCodeSetting(settingsCache, "I", 73, "i");
        putKeyCodeSetting(settingsCache, "O", 79, "o");
        putKeyCodeSetting(settingsCache, "P", 80, "p");
        putKeyCodeSetting(settingsCache, "[", 219, "[");
        putKeyCodeSetting(settingsCache, "]", 221, "]");
        putKeyCodeSetting(settingsCache, "\\", 220, "\\");

        putKeyCodeSetting(settingsCache, "Caps", 20, "CapsLock");
        putKeyCodeSetting(settingsCache, "A", 65, "a");
        putKeyCodeSetting(settingsCache, "S", 83, "s");
        putKeyCodeSetting(settingsCache, "D", 68, "d");
        putKeyCodeSetting(settingsCache, "F", 70, "f");
        putKeyCodeSetting(settingsCache, "G", 71, "g");
        putKeyCodeSetting(settingsCache, "H", 72, "h");
        putKeyCodeSetting(settingsCache, "J", 74, "j");
        putKeyCodeSetting(settingsCache, "K", 75, "k");
        putKeyCodeSetting(settingsCache, "L", 76, "l");
        putKeyCodeSetting(settingsCache, ";", 186, ";");
        putKeyCodeSetting(settingsCache, "'", 222, "'");
        putKeyCodeSetting(settingsCache, "Enter", 13, "Enter");

        putKeyCodeSetting(settingsCache, "Shift", 16, "Shift");
        putKeyCodeSetting(settingsCache, "Z", 90, "z");
        putKeyCodeSetting(settingsCache, "X", 88, "x");
        putKeyCodeSetting(settingsCache, "C", 67, "c");
        putKeyCodeSetting(settingsCache, "V", 86, "v");
        putKeyCodeSetting(settingsCache, "B", 66, "b");
        putKeyCodeSetting(settingsCache, "N", 78, "n");
        putKeyCodeSetting(settingsCache, "M", 77, "m");
        putKeyCodeSetting(settingsCache, ",", 188, ",");
        putKeyCodeSetting(settingsCache, ".", 190, ".");
        putKeyCodeSetting(settingsCache, "/", 191, "/");

        putKeyCodeSetting(settingsCache, "↑", 38, "ArrowUp");

        putKeyCodeSetting(settingsCache, "Ctrl", 17, "Control");
        putKeyCodeSetting(settingsCache, "Alt", 18, "Alt");
        putKeyCodeSetting(settingsCache, "Space", 32, "space");
        putKeyCodeSetting(settingsCache, "←", 37, "ArrowLeft");
        putKeyCodeSetting(settingsCache, "↓", 40, "ArrowDown");
        putKeyCodeSetting(settingsCache, "→", 39, "ArrowRight");
        putKeyCodeSetting(settingsCache, "Win", 91, "Win");
        putKeyCodeSetting(settingsCache, "Del", 46, "Delete");

        // Numpad operators go through putSymbolKeySetting so their alias is the bare symbol rather
        // than the "Num" display name.
        putSymbolKeySetting(settingsCache, "Num/", 111, "/", "/");
        putSymbolKeySetting(settingsCache, "Num*", 106, "*", "*");
        putSymbolKeySetting(settingsCache, "Num-", 109, "-", "-");
        putSymbolKeySetting(settingsCache, "Num+", 107, "+", "+");
        putSymbolKeySetting(settingsCache, "Num.", 110, ".", ".");
        // Numpad digits use PC codes 96 to 105 but share the plain digit text name, so "Num7"
        // stores 103 and "7".
        putKeyCodeSetting(settingsCache, "Num7", 103, "7");
        putKeyCodeSetting(settingsCache, "Num8", 104, "8");
        putKeyCodeSetting(settingsCache, "Num9", 105, "9");
        putKeyCodeSetting(settingsCache, "Num4", 100, "4");
        putKeyCodeSetting(settingsCache, "Num5", 101, "5");
        putKeyCodeSetting(settingsCache, "Num6", 102, "6");
        putKeyCodeSetting(settingsCache, "Num0", 96, "0");
        putKeyCodeSetting(settingsCache, "Num1", 97, "1");
        putKeyCodeSetting(settingsCache, "Num2", 98, "2");
        putKeyCodeSetting(settingsCache, "Num3", 99, "3");

        // Special entries carry only their TYPE_* tag; their behaviour is selected from the type,
        // not from a key code.
        putTypeSetting(settingsCache, KEY_WASD, TYPE_KEY_WASD);
        putTypeSetting(settingsCache, KEY_UDLR, TYPE_KEY_UDLR);
        putTypeSetting(settingsCache, KEY_MOUSE_LEFT, TYPE_KEY_MOUSE_LEFT);
        putTypeSetting(settingsCache, KEY_MOUSE_RIGHT, TYPE_KEY_MOUSE_RIGHT);
        putTypeSetting(settingsCache, KEY_MOUSE_MIDDLE, TYPE_KEY_MOUSE_MIDDLE);
        putTypeSetting(settingsCache, KEY_SCROLL_DOWN, TYPE_KEY_SCROLL_DOWN);
        putTypeSetting(settingsCache, KEY_SCROLL_UP, TYPE_KEY_SCROLL_UP);
        putTypeSetting(settingsCache, GAME_PAD_LEFT_BALL, TYPE_GAME_PAD_LEFT_BALL);
        putTypeSetting(settingsCache, GAME_PAD_RIGHT_BALL, TYPE_GAME_PAD_RIGHT_BALL);
        putTypeSetting(settingsCache, GAME_PAD_DPAD, TYPE_GAME_PAD_DPAD);
        putTypeSetting(settingsCache, COMBINE, TYPE_COMBINE);
        putTypeSetting(settingsCache, WHEEL, TYPE_WHEEL);

        // Gamepad buttons use standard gamepad button indexes
        putButtonSetting(settingsCache, BUTTON_A, 0);
        putButtonSetting(settingsCache, BUTTON_B, 1);
        putButtonSetting(settingsCache, BUTTON_X, 2);
        putButtonSetting(settingsCache, BUTTON_Y, 3);
        putButtonSetting(settingsCache, BUTTON_LB, 4);
        putButtonSetting(settingsCache, BUTTON_RB, 5);
        putButtonSetting(settingsCache, BUTTON_LT, 6);
        putButtonSetting(settingsCache, BUTTON_RT, 7);
        putButtonSetting(settingsCache, BUTTON_BACK, 8);
        putButtonSetting(settingsCache, BUTTON_START, 9);
        putButtonSetting(settingsCache, BUTTON_LS, 10);
        putButtonSetting(settingsCache, BUTTON_RS, 11);
        putButtonSetting(settingsCache, BUTTON_UP, 12);
        putButtonSetting(settingsCache, BUTTON_DOWN, 13);
        putButtonSetting(settingsCache, BUTTON_LEFT, 14);
        putButtonSetting(settingsCache, BUTTON_RIGHT, 15);
        return settingsCache;
    }

    /**
     * Builds the map on the first call, then looks up keyName. The result is never null: a missing
     * name returns a fresh entry with empty name, TYPE_UNKNOWN and keyCode 0, so callers test the
     * type, and each miss creates a new object.
     */
    public static VirtualKeySetting get(String keyName) {
        HashMap<String, VirtualKeySetting> get = (settingsCache != null) ?
                settingsCache : PcConstKey.buildKeySettings();
        VirtualKeySetting setting = get.get(keyName);

        if (setting != null) {
            return setting;
        }

        return new VirtualKeySetting("", TYPE_UNKNOWN, 0, "");
    }

    /**
     * Turns an Android key code into the text name used for PC keys. F1 to F12 are computed from
     * their offset, so KEYCODE_F5 gives "F5", listed keys use fixed names, and any other key falls
     * back to its Unicode character. Space gives "/ " and numpad Enter gives lower-case "enter".
     */
    static String getKeyLabel(int keyCode, char unicodeChar) {
        if (keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F12) {
            return "F" + (keyCode - KeyEvent.KEYCODE_F1 + 1);
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:  return "Enter";
            case KeyEvent.KEYCODE_DEL:  return "Backspace";
            case KeyEvent.KEYCODE_CAPS_LOCK: return "CapsLock";
            case KeyEvent.KEYCODE_NUMPAD_ENTER: return "enter";

            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT: return "Shift";

            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT: return "Alt";

            case KeyEvent.KEYCODE_TAB:  return "Tab";
            case KeyEvent.KEYCODE_DPAD_UP:  return "ArrowUp";
            case KeyEvent.KEYCODE_DPAD_DOWN: return "ArrowDown";
            case KeyEvent.KEYCODE_DPAD_LEFT: return "ArrowLeft";
            case KeyEvent.KEYCODE_DPAD_RIGHT: return "ArrowRight";

            case KeyEvent.KEYCODE_COMMA: return ",";
            case KeyEvent.KEYCODE_PERIOD: return ".";
            case KeyEvent.KEYCODE_SPACE: return "/ ";
            case KeyEvent.KEYCODE_SLASH: return "/";
            case KeyEvent.KEYCODE_EQUALS: return "=";

            case KeyEvent.KEYCODE_NUMPAD_DIVIDE: return "/";
            case KeyEvent.KEYCODE_NUMPAD_MULTIPLY: return "*";
            case KeyEvent.KEYCODE_NUMPAD_SUBTRACT: return "-";
            case KeyEvent.KEYCODE_NUMPAD_ADD: return "+";
            case KeyEvent.KEYCODE_NUMPAD_DOT: return ".";

            case KeyEvent.KEYCODE_PAGE_UP: return "PageUp";
            case KeyEvent.KEYCODE_PAGE_DOWN: return "PageDown";
            case KeyEvent.KEYCODE_ESCAPE: return "Escape";
            case KeyEvent.KEYCODE_MOVE_HOME: return "Home";
            case KeyEvent.KEYCODE_MOVE_END: return "End";
            // Forward delete is handled here but not in getPcKey, which returns defaultKey for it
            // instead.
            case KeyEvent.KEYCODE_FORWARD_DEL: return "Del";
            case KeyEvent.KEYCODE_SEMICOLON: return ";";
            case KeyEvent.KEYCODE_NUM_LOCK: return "numlock";
            case KeyEvent.KEYCODE_MINUS: return "-";
            case KeyEvent.KEYCODE_BACKSLASH: return "\\";
        }

        return String.valueOf(unicodeChar);
    }

    /**
     * Uses the same mapping as getKeyLabel except for forward delete, and returns defaultKey
     * unchanged, possibly null, for any key it does not list.
     */
    public static String getPcKey(int keyCode, String defaultKey) {
        if (keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F12) {
            return "F" + (keyCode - KeyEvent.KEYCODE_F1 + 1);
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:  return "Enter";
            case KeyEvent.KEYCODE_DEL:  return "Backspace";
            case KeyEvent.KEYCODE_CAPS_LOCK: return "CapsLock";
            case KeyEvent.KEYCODE_NUMPAD_ENTER: return "enter";

            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT: return "Shift";

            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT: return "Alt";

            case KeyEvent.KEYCODE_TAB:  return "Tab";
            case KeyEvent.KEYCODE_DPAD_UP:  return "ArrowUp";
            case KeyEvent.KEYCODE_DPAD_DOWN: return "ArrowDown";
            case KeyEvent.KEYCODE_DPAD_LEFT: return "ArrowLeft";
            case KeyEvent.KEYCODE_DPAD_RIGHT: return "ArrowRight";

            case KeyEvent.KEYCODE_COMMA: return ",";
            case KeyEvent.KEYCODE_PERIOD: return ".";
            case KeyEvent.KEYCODE_SPACE: return "/ ";
            case KeyEvent.KEYCODE_SLASH: return "/";
            case KeyEvent.KEYCODE_EQUALS: return "=";

            case KeyEvent.KEYCODE_NUMPAD_DIVIDE: return "/";
            case KeyEvent.KEYCODE_NUMPAD_MULTIPLY: return "*";
            case KeyEvent.KEYCODE_NUMPAD_SUBTRACT: return "-";
            case KeyEvent.KEYCODE_NUMPAD_ADD: return "+";
            case KeyEvent.KEYCODE_NUMPAD_DOT: return ".";

            case KeyEvent.KEYCODE_PAGE_UP: return "PageUp";
            case KeyEvent.KEYCODE_PAGE_DOWN: return "PageDown";
            case KeyEvent.KEYCODE_ESCAPE: return "Escape";
            case KeyEvent.KEYCODE_MOVE_HOME: return "Home";
            case KeyEvent.KEYCODE_MOVE_END: return "End";
            case KeyEvent.KEYCODE_SEMICOLON: return ";";
            case KeyEvent.KEYCODE_NUM_LOCK: return "numlock";
            case KeyEvent.KEYCODE_MINUS: return "-";
            case KeyEvent.KEYCODE_BACKSLASH: return "\\";
        }

        return defaultKey;
    }

    // Maps Android gamepad key codes to standard gamepad button indexes
    static int translateKeyCode(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return 8;
            case KeyEvent.KEYCODE_BUTTON_A:
                return 0;
            case KeyEvent.KEYCODE_BUTTON_B:
                return 1;
            case KeyEvent.KEYCODE_BUTTON_X:
                return 2;
            case KeyEvent.KEYCODE_BUTTON_Y:
                return 3;
            case KeyEvent.KEYCODE_BUTTON_9:
                return 8;
            case KeyEvent.KEYCODE_BUTTON_10:
                return 9;
            case KeyEvent.KEYCODE_DPAD_UP:
                return PcConstKey.KEY_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return PcConstKey.KEY_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return PcConstKey.KEY_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return PcConstKey.KEY_RIGHT;
            case KeyEvent.KEYCODE_BUTTON_L1:
                return 4;
            case KeyEvent.KEYCODE_BUTTON_R1:
                return 5;
            case KeyEvent.KEYCODE_BUTTON_L2:
                return 6;
            case KeyEvent.KEYCODE_BUTTON_R2:
                return 7;
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                return 10;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                return 11;
            case KeyEvent.KEYCODE_BUTTON_START:
                return PcConstKey.KEY_START;
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                return 8;
            case KeyEvent.KEYCODE_BUTTON_1:
                return 3;
            case KeyEvent.KEYCODE_BUTTON_2:
                return 1;
            case KeyEvent.KEYCODE_BUTTON_3:
                return 0;
            case KeyEvent.KEYCODE_BUTTON_4:
                return 2;
            case KeyEvent.KEYCODE_BUTTON_5:
                return 4;
            case KeyEvent.KEYCODE_BUTTON_6:
                return 5;
            // Codes not listed come back unchanged, so the result is an index only for the keys
            // handled above.
            default:
                return keyCode;
        }
    }

    /**
     * Returns NO_STATE for every code; the argument is not read.
     */
    static int defaultState(int keyCode) {
        return PcConstKey.NO_STATE;
    }

    /**
     * True only for the stick, d-pad, WASD and arrow-group names; any other string, including "",
     * gives false, and a null keyName throws NullPointerException from the string switch.
     */
    public static boolean isNonCombinable(String keyName) {
        switch (keyName) {
            case GAME_PAD_LEFT_BALL:
            case GAME_PAD_RIGHT_BALL:
            case GAME_PAD_DPAD:
            case KEY_WASD:
            case KEY_UDLR:
                return true;
        }

        return false;
    }

    // Maps Android key codes to PC (Windows virtual-key) codes
    public static int getPcKeyCode(int keyCode, int pass) {
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            return keyCode + 36;
        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return keyCode + 41;
        } else if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            return keyCode - 48;
        }

        if (keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F12) {
            return keyCode - 19;
        }

        // Keys outside those ranges map one by one; both Enter keys and the d-pad centre all give
        // 13, and both Shift keys give 161.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:  return 13;
            case KeyEvent.KEYCODE_DPAD_CENTER:  return 13;
            case KeyEvent.KEYCODE_DEL:  return 8;
            case KeyEvent.KEYCODE_CAPS_LOCK: return 20;
            case KeyEvent.KEYCODE_NUMPAD_ENTER: return 13;
            case KeyEvent.KEYCODE_ESCAPE: return 27;
            case KeyEvent.KEYCODE_COMMA: return 188;
            case KeyEvent.KEYCODE_PERIOD: return 190;

            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:  return 161;

            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT: return 18;

            case KeyEvent.KEYCODE_TAB:  return 9;
            case KeyEvent.KEYCODE_DPAD_UP:  return 38;
            case KeyEvent.KEYCODE_DPAD_DOWN: return 40;
            case KeyEvent.KEYCODE_DPAD_LEFT: return 37;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return 39;

            case KeyEvent.KEYCODE_PAGE_UP: return 33;
            case KeyEvent.KEYCODE_PAGE_DOWN: return 34;
            case KeyEvent.KEYCODE_MOVE_HOME: return 36;
            case KeyEvent.KEYCODE_MOVE_END: return 35;
            case KeyEvent.KEYCODE_FORWARD_DEL: return 46;
            case KeyEvent.KEYCODE_WINDOW: return 91;
            case KeyEvent.KEYCODE_SPACE: return 32;
            case KeyEvent.KEYCODE_SLASH: return 191;
            case KeyEvent.KEYCODE_EQUALS: return 187;
            case KeyEvent.KEYCODE_GRAVE: return 192;
            case KeyEvent.KEYCODE_LEFT_BRACKET: return 219;
            case KeyEvent.KEYCODE_RIGHT_BRACKET: return 221;
            case KeyEvent.KEYCODE_APOSTROPHE: return 222;
            case KeyEvent.KEYCODE_SEMICOLON: return 186;
            case KeyEvent.KEYCODE_MINUS: return 189;
            case KeyEvent.KEYCODE_BACKSLASH: return 220;

            case KeyEvent.KEYCODE_NUMPAD_DIVIDE: return 111;
            case KeyEvent.KEYCODE_NUMPAD_MULTIPLY: return 106;
            case KeyEvent.KEYCODE_NUMPAD_SUBTRACT: return 109;
            case KeyEvent.KEYCODE_NUMPAD_ADD: return 107;
            case KeyEvent.KEYCODE_NUMPAD_DOT: return 110;
            case KeyEvent.KEYCODE_NUM_LOCK: return 144;

        }

        // Any key not mapped above returns the caller's pass value, which lets the caller choose
        // the fallback, such as 0 or the original code.
        return pass;
    }

    // Maps an Android meta state to PC modifier and lock flags
    public static int getPcState(int keyCode) {
        int ret = PcConstKey.NO_STATE;

        // META_ALT_ON and the other tests check the combined flags, so a left or right modifier
        // sets the same bit.
        if ((keyCode & KeyEvent.META_ALT_ON) != 0) {
            ret |= 1;
        }

        if ((keyCode & KeyEvent.META_CTRL_ON) != 0) {
            ret |= 2;
        }

        if ((keyCode & KeyEvent.META_SHIFT_ON) != 0) {
            ret |= 4;
        }

        if ((keyCode & KeyEvent.META_NUM_LOCK_ON) != 0) {
            ret |= 8;
        }

        if ((keyCode & KeyEvent.META_CAPS_LOCK_ON) != 0) {
            ret |= 0x10;
        }

        if ((keyCode & KeyEvent.META_SCROLL_LOCK_ON) != 0) {
            ret |= 0x20;
        }

        return ret;
    }

}
