/*
 * Re-exports generated R.id values under the core package. Each field equals the same-named R.id
 * field, except GAMING_VIEW, which reads gaming_view.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * View ids of the gaming views and keyboards.
 */
public final class ViewIds2 {
    /**
     * pc_gaming_view and GAMING_VIEW are separate resources, so a view given one id is not found
     * by looking up the other.
     */
    public static final int pc_gaming_view = R.id.pc_gaming_view;
    public static final int pc_input_view = R.id.pc_input_view;
    /**
     * rtc_container and RTC_CONTAINER are two generated ids, not one id spelled twice; Java names
     * are case-sensitive, so the two differ in value.
     */
    public static final int rtc_container = R.id.rtc_container;
    /** The app's play layout holds the gaming view under this id. */
    public static final int GAMING_VIEW = R.id.gaming_view;
    public static final int MOBILE_INPUT = R.id.MOBILE_INPUT;
    public static final int RTC_CONTAINER = R.id.RTC_CONTAINER;
    public static final int numberPad = R.id.numberPad;
    public static final int numberHide = R.id.numberHide;
    public static final int numberSwitchText = R.id.numberSwitchText;
    public static final int textPad = R.id.textPad;
    public static final int textCapsLock = R.id.textCapsLock;
    public static final int textHide = R.id.textHide;
    public static final int textSwitchNumber = R.id.textSwitchNumber;
    public static final int textCtrlShift = R.id.textCtrlShift;
    public static final int textLocalKeyboard = R.id.textLocalKeyboard;
    public static final int inputField = R.id.inputField;
    public static final int keyboardPanel = R.id.keyboardPanel;
    public static final int virtualButton = R.id.virtualButton;
    public static final int quitButton = R.id.quitButton;
    public static final int editText = R.id.editText;
}
