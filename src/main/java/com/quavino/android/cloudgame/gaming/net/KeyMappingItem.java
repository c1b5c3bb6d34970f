/*
 * One key-mapping entry as exchanged in JSON: screen position, key name, scale, display text, a
 * state bit field and, for combined entries, the nested keys it groups. type() resolves the name
 * through a table shared in JsonConfigProvider that is filled on first use, and the oneOfType
 * methods compare against that result. The state helpers test single bits, while each state setter
 * replaces the whole field with one flag. localState is a separate transient bit set of local edit
 * marks that Gson leaves out of the JSON.
 */
package com.quavino.android.cloudgame.gaming.net;

import com.quavino.android.enhance.network.SimpleHttp;
import com.zy16163.cloudphone.common.JsonConfigProvider;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class KeyMappingItem extends SimpleHttp.Response {
    @SerializedName("x")
    public int x;
    @SerializedName("y")
    public int y;
    @SerializedName("name")
    public String name;
    /**
     * Used unless JSON or a copy supplies another value.
     */
    @SerializedName("scale")
    public int scale = 3;
    /**
     * Sub-entries of a combined entry; null for a single key.
     */
    @SerializedName("keys")
    public ArrayList<KeyMappingItem> keys;
    /**
     * Bit field of LOCKED, MOUSE_MOVE, NORMAL, IN_ORDER and the two half-screen flags; 0 means
     * none set.
     */
    @SerializedName("state")
    public int state = 0x00000000;
    @SerializedName("display")
    public String display;
    /**
     * Edit marks kept on the device only; transient keeps Gson from writing or reading it, and
     * copy() does not carry it over.
     */
    public transient int localState;

    /**
     * Takes only the name from keyInfo and sets both coordinates to 0x7FFF, the same starting
     * value the other name-based constructors use; keys stays null.
     */
    public KeyMappingItem(JsonConfigProvider.KeyInfo keyInfo) {
        x = 0x00007FFF;
        y = 0x00007FFF;
        name = keyInfo.name;
    }

    /**
     * Same as the KeyInfo constructor but with any name; passing combine makes isCombine true
     * while keys stays null.
     */
    public KeyMappingItem(String combine) {
        x = 0x00007FFF;
        y = 0x00007FFF;
        name = combine;
    }

    /**
     * Builds a combined entry whose name is always combine. With a null or empty list both
     * coordinates are 0x7FFF and keys stays null; otherwise it takes the first item's position and
     * a new list holding the same item objects, so later changes to the caller's list do not reach
     * keys but changes to the items do.
     */
    public KeyMappingItem(ArrayList<KeyMappingItem> items) {
        if (null == items || items.isEmpty()) {
            x = 0x00007FFF;
            y = 0x00007FFF;
            name ="combine";
        } else {
            KeyMappingItem first = items.get(0);
            name = "combine";
            x = first.x;
            y = first.y;
            keys = new ArrayList<>(items);
        }
    }

    /**
     * Returns the type of the KeyInfo registered under this entry's name, or the type of a
     * fallback KeyInfo built from an empty name, -1 and 0 when the name is unknown or null.
     */
    public int type() {
        String name = this.name;
        // Reads the shared table once into a local; the build branch writes the static field, so
        // later calls skip it.
        HashMap<String, JsonConfigProvider.KeyInfo> keyInfoMap = JsonConfigProvider.keyInfoMap;
        JsonConfigProvider.KeyInfo keyInfo;
        // 首次使用时建立按键表
        if (keyInfoMap == null) {
            // Creates the shared map and stores it before any entry is added; each adder below
            // registers one name with the code and label given.
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap = new HashMap<>(), "Esc", 27, "Escape");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "F1", 112, "F1");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "F2", 113, "F2");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "F3", 114, "F3");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "F4", 115, "F4");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "F5", 116, "F5");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "F6", 117, "F6");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "F7", 118, "F7");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "F8", 119, "F8");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "F9", 120, "F9");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "F10", 121, "F10");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "F11", 122, "F11");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "F12", 123, "F12");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "~", 192, "`");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "1", 49, "1");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "2", 50, "2");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "3", 51, "3");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "4", 52, "4");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "5", 53, "5");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "6", 54, "6");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "7", 55, "7");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "8", 56, "8");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "9", 57, "9");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "0", 48, "0");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "-", 189, "-");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "=", 187, "=");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "Back", 8, "Backspace");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "Tab", 9, "Tab");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "Q", 81, "q");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "W", 87, "w");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "E", 69, "e");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "R", 82, "r");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "T", 84, "t");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "Y", 89, "y");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "U", 85, "u");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "I", 73, "i");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "O", 79, "o");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "P", 80, "p");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "[", 219, "[");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "]", 221, "]");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "\\", 220, "\\");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "Caps", 20, "CapsLock");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "A", 65, "a");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "S", 83, "s");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "D", 68, "d");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "F", 70, "f");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "G", 71, "g");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "H", 72, "h");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "J", 74, "j");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "K", 75, "k");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "L", 76, "l");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, ";", 186, ";");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "'", 222, "'");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "Enter", 13, "Enter");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "Shift", 16, "Shift");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "Z", 90, "z");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "X", 88, "x");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "C", 67, "c");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "V", 86, "v");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "B", 66, "b");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "N", 78, "n");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "M", 77, "m");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, ",", 188, ",");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, ".", 190, ".");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "/", 191, "/");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "\u2191", 38, "ArrowUp");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "Ctrl", 17, "Control");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "Alt", 18, "Alt");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "Space", 32, "space");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "\u2190", 37, "ArrowLeft");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "\u2193", 40, "ArrowDown");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "\u2192", 39, "ArrowRight");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "Win", 91, "Win");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "Del", 46, "Delete");
            // Numpad operators go through addNumpadKey, which takes one more label argument than
            // addKey.
            JsonConfigProvider.addNumpadKey(JsonConfigProvider.keyInfoMap, "Num/", 111, "/", "/");
            JsonConfigProvider.addNumpadKey(JsonConfigProvider.keyInfoMap, "Num*", 106, "*", "*");
            JsonConfigProvider.addNumpadKey(JsonConfigProvider.keyInfoMap, "Num-", 109, "-", "-");
            JsonConfigProvider.addNumpadKey(JsonConfigProvider.keyInfoMap, "Num+", 107, "+", "+");
            JsonConfigProvider.addNumpadKey(JsonConfigProvider.keyInfoMap, "Num.", 110, ".", ".");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "Num7", 103, "7");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "Num8", 104, "8");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "Num9", 105, "9");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "Num4", 100, "4");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "Num5", 101, "5");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "Num6", 102, "6");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "Num0", 96, "0");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "Num1", 97, "1");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "Num2", 98, "2");
            JsonConfigProvider.addKey(JsonConfigProvider.keyInfoMap, "Num3", 99, "3");
            // Controls that are not keyboard keys are registered with addSpecialKey and a single
            // number.
            JsonConfigProvider.addSpecialKey(JsonConfigProvider.keyInfoMap, "wasd", 1);
            JsonConfigProvider.addSpecialKey(JsonConfigProvider.keyInfoMap, "udlr", 7);
            JsonConfigProvider.addSpecialKey(JsonConfigProvider.keyInfoMap, "mouse_left", 2);
            JsonConfigProvider.addSpecialKey(JsonConfigProvider.keyInfoMap, "mouse_right", 3);
            JsonConfigProvider.addSpecialKey(JsonConfigProvider.keyInfoMap, "mouse_middle", 4);
            JsonConfigProvider.addSpecialKey(JsonConfigProvider.keyInfoMap, "scroll_down", 6);
            JsonConfigProvider.addSpecialKey(JsonConfigProvider.keyInfoMap, "scroll_up", 5);
            JsonConfigProvider.addSpecialKey(JsonConfigProvider.keyInfoMap, "game_pad_left", 11);
            JsonConfigProvider.addSpecialKey(JsonConfigProvider.keyInfoMap, "game_pad_right", 13);
            JsonConfigProvider.addSpecialKey(JsonConfigProvider.keyInfoMap, "game_pad_dpad", 12);
            JsonConfigProvider.addSpecialKey(JsonConfigProvider.keyInfoMap, "combine", 15);
            JsonConfigProvider.addSpecialKey(JsonConfigProvider.keyInfoMap, "wheel", 16);
            // Gamepad buttons are registered with addGamepadButton and their own numbering.
            JsonConfigProvider.addGamepadButton(JsonConfigProvider.keyInfoMap, "button_a", 0);
            JsonConfigProvider.addGamepadButton(JsonConfigProvider.keyInfoMap, "button_b", 1);
            JsonConfigProvider.addGamepadButton(JsonConfigProvider.keyInfoMap, "button_x", 2);
            JsonConfigProvider.addGamepadButton(JsonConfigProvider.keyInfoMap, "button_y", 3);
            JsonConfigProvider.addGamepadButton(JsonConfigProvider.keyInfoMap, "button_lb", 4);
            JsonConfigProvider.addGamepadButton(JsonConfigProvider.keyInfoMap, "button_rb", 5);
            JsonConfigProvider.addGamepadButton(JsonConfigProvider.keyInfoMap, "button_lt", 6);
            JsonConfigProvider.addGamepadButton(JsonConfigProvider.keyInfoMap, "button_rt", 7);
            JsonConfigProvider.addGamepadButton(JsonConfigProvider.keyInfoMap, "button_back", 8);
            JsonConfigProvider.addGamepadButton(JsonConfigProvider.keyInfoMap, "button_start", 9);
            JsonConfigProvider.addGamepadButton(JsonConfigProvider.keyInfoMap, "button_ls", 10);
            JsonConfigProvider.addGamepadButton(JsonConfigProvider.keyInfoMap, "button_rs", 11);
            JsonConfigProvider.addGamepadButton(JsonConfigProvider.keyInfoMap, "button_up", 12);
            JsonConfigProvider.addGamepadButton(JsonConfigProvider.keyInfoMap, "button_down", 13);
            JsonConfigProvider.addGamepadButton(JsonConfigProvider.keyInfoMap, "button_left", 14);
            JsonConfigProvider.addGamepadButton(JsonConfigProvider.keyInfoMap, "button_right", 15);
            // Looked up through the static field because the local copy is still null in this
            // branch.
            keyInfo = JsonConfigProvider.keyInfoMap.get(name);
        } else {
            keyInfo = keyInfoMap.get(name);
        }
        // A new fallback KeyInfo is built on each miss.
        return (keyInfo == null ? new JsonConfigProvider.KeyInfo("", -1, 0, "") : keyInfo).type;
    }

    /**
     * Calls type() once and returns true when it equals any given value; null or empty input
     * returns false. A call with a single int resolves to the fixed-arity overload below, since
     * Java prefers it over varargs.
     */
    public boolean oneOfType(int... type) {
        if (null == type || type.length <= 0) {
            return false;
        }
        int self = type();
        for (int current : type) {
            if (current == self) {
                return true;
            }
        }
        return false;
    }

    /**
     * Single-value form, compared against one call to type().
     */
    public boolean oneOfType(int type) {
        return type == type();
    }

    public KeyMappingItem() {

    }

    /**
     * Clears every local mark.
     */
    public void resetLocalState() {
        localState = LOCAL_DEFAULT;
    }

    /**
     * Overwrites rather than adds, so any earlier modify marks are dropped.
     */
    public void setLocalStateAdd() {
        localState = LOCAL_ADD;
    }

    /**
     * Bit tests let marks combine: after setLocalStateAdd and addLocalStateModifyName, localState
     * is 1 | 2 = 3 and both tests return true.
     */
    public boolean isLocalStateAdd() {
        return (localState & LOCAL_ADD) != 0;
    }

    public boolean isLocalStateModifyName() {
        return (localState & LOCAL_MODIFY_NAME) != 0;
    }

    public void addLocalStateModifyName() {
        addLocalState(LOCAL_MODIFY_NAME);
    }

    public boolean isLocalStateModifyState() {
        return (localState & LOCAL_MODIFY_STATE) != 0;
    }

    public void addLocalStateModifyState() {
        addLocalState(LOCAL_MODIFY_STATE);
    }

    /**
     * ORs the given bits in without clearing others; passing 0 changes nothing.
     */
    public void addLocalState(int other) {
        localState = localState | other;
    }

    /**
     * Local marks are powers of two, so each occupies its own bit.
     */
    private static final transient int LOCAL_DEFAULT = 0;
    private static final transient int LOCAL_ADD = 1;
    private static final transient int LOCAL_MODIFY_NAME = 2;

    // state 将被修改
    private static final transient int LOCAL_MODIFY_STATE = 4;

    /**
     * State flags; each is a distinct bit, with IN_ORDER (8) between NORMAL (4) and the
     * half-screen flags (16 and 32).
     */
    public static final transient int DEFAULT = 0x00000000;
    private static final transient int LOCKED = 0x00000001;
    private static final transient int MOUSE_MOVE = 0x00000002;
    private static final transient int NORMAL = 0x00000004;
    public static final transient int LEFT_HALF_SCREEN = 0x00000010;
    public static final transient int RIGHT_HALF_SCREEN = 0x00000020;
    private static final transient int IN_ORDER = 0x00000008;


    /**
     * Copies the persisted fields into a fresh item; keys becomes a new list over the same
     * sub-items, and localState starts at 0.
     */
    public KeyMappingItem copy() {
        KeyMappingItem item = new KeyMappingItem();
        item.x = this.x;
        item.y = this.y;
        item.name = name;
        item.display = display;
        item.scale = scale;
        item.state = state;
        item.keys = keys == null ? null : new ArrayList<>(keys);
        return item;
    }

    /**
     * Overwrites only name and keys on this item and shares item's keys list rather than copying
     * it; a null item leaves this unchanged. Returns this for chaining.
     */
    public KeyMappingItem copy(KeyMappingItem item) {
        if (item == null) {
            return this;
        }
        name = item.name;
        keys = item.keys;
        return this;
    }

    /**
     * Bit tests ignore the other flags, e.g. state 0x18 counts as both in-order and
     * left-half-screen.
     */
    public boolean isSendInOrder() {
        return (state & IN_ORDER) == IN_ORDER;
    }

    public boolean isHalfScreenControl() {
        return isLeftHalfScreen() || isRightHalfScreen();
    }

    public boolean isLeftHalfScreen() {
        return (state & LEFT_HALF_SCREEN) == LEFT_HALF_SCREEN;
    }

    public boolean isRightHalfScreen() {
        return (state & RIGHT_HALF_SCREEN) == RIGHT_HALF_SCREEN;
    }

    /**
     * Each setter assigns the whole field, so earlier flags are lost: state 0x14 becomes 8 here.
     */
    public void setSendInOrder() {
        state = IN_ORDER;
    }

    public void setStateDefault() {
        state = DEFAULT;
    }

    public void setNormalKey() {
        state = NORMAL;
    }

    public boolean isCombine() {
        return "combine".equals(name);
    }

    /**
     * True with the NORMAL bit set, or with no flags at all when JsonConfigProvider does not treat
     * this as a custom key.
     */
    public boolean isNormalKey() {
        return (state & NORMAL) == NORMAL || (state == DEFAULT && !JsonConfigProvider.isCustomKey(this));
    }

    public void setMouseMove() {
        state = MOUSE_MOVE;
    }

    /**
     * A custom key counts as mouse-move whatever its state, so with state 0 an entry is either
     * normal or mouse-move depending on isCustomKey, never both.
     */
    public boolean isMouseMove() {
        return (state & MOUSE_MOVE) == MOUSE_MOVE || JsonConfigProvider.isCustomKey(this);
    }

    public void setLock() {
        state = LOCKED;
    }

    /**
     * Tests only the LOCKED bit.
     */
    public boolean isLock() {
        return (state & LOCKED) == LOCKED;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
