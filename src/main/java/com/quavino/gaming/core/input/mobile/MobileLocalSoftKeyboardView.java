/*
 * Provides an overlay with a local EditText that turns on-device typing into remote keyboard
 * messages. onTextChanged compares each new field content with mLastText and sends backspaces and
 * inserted text through GameRuntime. The field always holds a leading "1" after a reset, so
 * deleting past the user's text still produces a change to send. Keyboard visibility callbacks
 * report the remaining screen fraction, or hide the overlay when the keyboard closes.
 * HandleInputMethod owns one instance, creating it for each root layout and showing or hiding it
 * on incoming commands.
 */
package com.quavino.gaming.core.input.mobile;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavino.gaming.api.NApi;
import com.quavino.gaming.hex.GameRuntime;
import com.quavino.gaming.hex.RuntimeFactory;
import com.netease.android.cloudgame.event.EventBus;
import com.zy16163.cloudphone.core.ActivityUtils;
import com.zy16163.cloudphone.core.DrawableIds;
import com.zy16163.cloudphone.core.KeyboardUtils;
import com.zy16163.cloudphone.core.LayoutIds;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.ViewIds2;

import java.util.Locale;

@SuppressLint("ViewConstructor")
public final class MobileLocalSoftKeyboardView extends FrameLayout implements TextWatcher, KeyboardUtils.OnKeyboardVisibilityListener,
    TextView.OnEditorActionListener {
  private static final String TAG = "MobileLocalSoftKeyboardView";
  private final EditText editText;
  /**
   * The text as last seen by onTextChanged, which is the base for the next diff. Only
   * onTextChanged and resetToDefault change it.
   */
  private String mLastText = "1";
  private final GameRuntime inputSender;
  /**
   * Updated on every keyboard callback, even while this view is hidden.
   */
  private boolean mImeShowing = false;

  /**
   * Registered only on TV platforms. Losing focus closes the soft keyboard.
   */
  private void onFocusChanged(View v, boolean hasFocus) {
    logI("onFocusChanged," + hasFocus + v);
    if (!hasFocus) {
      KeyboardUtils.hideSoftInput(editText);
    }
  }

  /**
   * 执行不带watcher的逻辑
   *
   * @param runnable 执行的内容
   */
  private void runWithoutWatcher(Runnable runnable) {
    // Stops programmatic edits such as reset or input type changes from being read as typing and
    // sent as keystrokes.
    editText.removeTextChangedListener(this);
    runnable.run();
    editText.addTextChangedListener(this);
  }

  public MobileLocalSoftKeyboardView(ViewGroup frameLayout) {
    super(frameLayout.getContext());
    // Attaches itself to the given parent at full size before inflating its own layout.
    frameLayout.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT));

    inputSender = RuntimeFactory.getSessionFor(getContext());
    inflate(getContext(), LayoutIds.mobileLocalKeyboard, this);
    setBackgroundResource(DrawableIds.keyboardBackground);
    editText = findViewById(ViewIds2.editText);
    editText.addTextChangedListener(this);
    editText.setOnEditorActionListener(this);
    // logKeyEvent returns false, so in dev builds keys are logged and still handled as usual.
    if (NApi.getIns().IS_DEV) {
      editText.setOnKeyListener(MobileLocalSoftKeyboardView::logKeyEvent);
    }
    if (NApi.getIns().getConfig().isTVPlatform()) {
      editText.setOnFocusChangeListener(this::onFocusChanged);
    }
    // Starts the field at "1" with mLastText matching, so the first real edit is diffed against
    // that base.
    resetText();
  }

  private static boolean logKeyEvent(View v, int keyCode, KeyEvent event) {
    logI("keyCode:" + keyCode);
    return false;
  }

  private static void logI(String message) {
    Logger2.info(TAG, message);
  }

  private void resetText() {
    runWithoutWatcher(this::resetToDefault);
  }

  private void resetToDefault() {
    // Must match the field content, or the next onTextChanged would send a wrong diff.
    mLastText = "1";
    editText.getText().clear();
    editText.getText().append(mLastText);
    // Puts the caret after the "1" so typing appends.
    editText.setSelection(editText.getText().length());
  }

  private void showWithInputType(String type) {
    setVisibility(VISIBLE);
    editText.requestFocus();
    int codeType;
    // A non-numeric or empty type falls back to 1, which equals InputType.TYPE_CLASS_TEXT. A digit
    // string too large for an int throws and also falls back to 1. For example, "2" gives
    // setInputType(2).
    if (!TextUtils.isEmpty(type) && TextUtils.isDigitsOnly(type)) {
      try {
        codeType = Integer.parseInt(type);
      } catch (NumberFormatException e) {
        Logger2.error(TAG, e);
        codeType = 1;
      }
    } else {
      codeType = 1;
    }
    editText.setInputType(codeType);
    KeyboardUtils.showSoftInput2(editText);
  }

  private void showWithText(String text) {
    showWithInputType(text);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    logI(
        "onTextChanged:" + s + ",start" + start + ",before:" + before + ",count:" + count + ",mLastText:" + mLastText);
    // Finds the first mismatch within the common prefix length. Every character of the old text
    // from that point on is deleted, and the new text from that point on is sent. Example: old
    // "1ab" and new "1ac" give a common length of 3 and a mismatch at index 2, so one backspace
    // and "c" are sent.
    String last = mLastText;
    int inputTextSize = s.length();
    int lastTextSize = last.length();
    int commonLength = Math.min(lastTextSize, inputTextSize);
    // Counts characters lost when the text shrank. Old "1abc" and new "1a" give a common length of
    // 2, so 2 backspaces are sent.
    int deleteCount = Math.max(lastTextSize - commonLength, 0);
    String diff = "";
    if (inputTextSize > commonLength) {
      // Characters added past the old length. Old "1ab" and new "1abcd" give "cd".
      diff = s.subSequence(commonLength, s.length()).toString();
    }
    if (commonLength > 0) {
      for (int i = 0; i < commonLength; i++) {
        if (last.charAt(i) != s.charAt(i)) {
          deleteCount += (commonLength - i);
          // Puts the replaced part of the common range before any appended tail, so the remote
          // side receives one string in order.
          diff = (s.subSequence(i, commonLength) + diff);
          break;
        }
      }
    }
    Logger2.info(TAG, "diff:" + diff + ",delete:" + deleteCount);

    // All backspaces are sent before the new text, because the new text replaces what they
    // removed.
    if (deleteCount > 0) {
      for (int i = 0; i < deleteCount; i++) {
        inputSender.sendInput(MobileConstKey.OUT_KEY, MobileConstKey.KEY_BACKSPACE);
      }
    }
    if (diff.length() > 0) {
      // A diff that is exactly a newline becomes KEY_ENTER. A newline inside longer text goes out
      // as plain text.
      if ("\n".equals(diff)) {
        inputSender.sendInput(MobileConstKey.OUT_KEY, MobileConstKey.KEY_ENTER);
      } else {
        inputSender.sendInput(MobileConstKey.OUT_TEXT, diff);
      }
    }
    mLastText = s.toString();
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Keeps the caret at the end after every change, including a change made during a reset.
    editText.setSelection(editText.getText().length());
    // Deleting the last "1" has already sent one backspace in onTextChanged. Restoring "1" here
    // keeps backspace working on a field that looks empty.
    if (TextUtils.isEmpty(s)) {
      resetText();
    }
  }

  public void hide() {
    // Hiding an already hidden view does nothing, so the reset and keyboard calls run once per
    // show.
    if (getVisibility() == GONE) {
      return;
    }
    // Resets before hiding, so the next show starts again from "1".
    resetText();
    setVisibility(GONE);
    editText.clearFocus();
    KeyboardUtils.hideSoftInput(editText);
  }

  public boolean isShowing() {
    return getVisibility() == VISIBLE;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registered on attach and released on detach, so listeners live only as long as the view is
    // in a window.
    EventBus.global.register(this);
    KeyboardUtils.addKeyboardListener(ActivityUtils.getActivity(this), this);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    EventBus.global.unregister(this);
    KeyboardUtils.releaseKeyboardListener(ActivityUtils.getActivity(this));
  }

  @Override
  public void onKeyboardVisibility(boolean show, int keyBoardHeight) {
    boolean isShowing = isShowing();
    // Counts as showing only when a keyboard height is reported as well.
    mImeShowing = show && keyBoardHeight > 0;
    logI("view visible:" + isShowing + ", keyboard show: " + show + ", keyBoardHeight:" + keyBoardHeight);
    // Callbacks while this view is hidden update mImeShowing but send nothing.
    if (!isShowing) {
      return;
    }
    if (show) {
      int h = getHeight();
      if (h > 0) {
        // 键盘高度占比
        float keyBoardHeightPer = (float) keyBoardHeight / h;
        // Sends the fraction of this view left uncovered, with Locale.US so the decimal point is
        // always '.'. A height of 1000 and a keyboard of 400 give "0.600".
        inputSender.sendInput(MobileConstKey.OUT_IME_SHOW, String.format(Locale.US, "%.3f", 1 - keyBoardHeightPer));
      }
    } else {
      // A keyboard closed by the user also hides the overlay, through hide().
      inputSender.sendInput(MobileConstKey.OUT_IME_HIDE);
      hide();
    }
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (NApi.getIns().IS_DEV) {
      Logger2.debug(TAG, "onEditorAction,actionId:" + actionId + ",event:" + event);
    }
    // Any editor action, whatever the actionId, sends OUT_FINISH and is consumed by returning
    // true.
    inputSender.sendInput(MobileConstKey.OUT_FINISH);
    return true;
  }

  public boolean isImeShowing() {
    return mImeShowing;
  }

  /**
   * Holds at most one keyboard view. The view is created on the first enter command and reused
   * until destroy() or a change of root layout.
   */
  public static final class HandleInputMethod {
    private MobileLocalSoftKeyboardView view = null;

    private void hideView() {
      if (view != null) {
        view.hide();
      }
    }

    private void showView(FrameLayout root, String text) {
      if (root == null || root.getContext() == null) {
        Logger2.errorObjects(TAG, "fail to show ime method", root);
        return;
      }
      // A view attached to a different root is thrown away and rebuilt under the new one.
      if (view != null && view.getParent() != root) {
        Logger2.infoObjects(TAG, "root layout change, reset it", view, root);
        destroy();
      }
      if (view == null) {
        view = new MobileLocalSoftKeyboardView(root);
      }
      // text is passed through show to showWithInputType, where it is read as the EditText input
      // type.
      view.show(text);
    }

    public void destroy() {
      hideView();
      // Removes the view from whatever parent it has, then drops the reference, so the next show
      // creates a fresh one.
      if (view != null && view.getParent() instanceof ViewGroup) {
        ((ViewGroup) view.getParent()).removeView(view);
      }
      view = null;
    }

    public void handleCmd(int cmd, String text, FrameLayout contentView) {
      // Any other cmd value is ignored.
      if (cmd == MobileConstKey.IN_ENTER_INUPUT) {
        showView(contentView, text);
      } else if (cmd == MobileConstKey.IN_EXIT_INPUT) {
        hideView();
      }
    }

    public boolean isImeShowing() {
      return view != null && view.isImeShowing();
    }

    public boolean handleKeyEvent(KeyEvent event){
      // Before the first IN_ENTER_INUPUT, or after destroy, view is null and the event is not
      // handled.
      return view != null && view.hasFocus() && view.dispatchKeyEvent(event);
    }
  }

  public void show(String text) {
    // Runs without the watcher, so setting the input type and requesting focus send no keystrokes.
    runWithoutWatcher(() -> showWithText(text));
  }
}
