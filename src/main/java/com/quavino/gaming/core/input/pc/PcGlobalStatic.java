/*
 * Keeps process-wide input state in static fields and converts local screen positions and touch
 * deltas into the remote's units. layout() and layoutVideo() record the screen and video sizes.
 * Scope clamping, the 0..65535 position maps and the clamped delta scaling all read those sizes;
 * until layout() stores a landscape size, the maps and delta scaling fall back to raw values. Two
 * shared sender instances add mouse key state and keyboard modifier bits to events sent to a
 * GameRuntime. A set of flags tracks which LocalMouseDisableType reasons keep the local mouse off,
 * and helpers for key label sizing and haptic feedback sit alongside.
 */
package com.quavino.gaming.core.input.pc;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import com.quavino.gaming.hex.GameRuntime;
import com.zy16163.cloudphone.core.ActivityStateUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

public final class PcGlobalStatic {
  /**
   * Set once by layout() to the first landscape size and then kept. Zero until then, which each
   * reader below handles as its own fallback case.
   */
  private static int width;
  private static int height;
  /**
   * Bounds of the video area from the latest layoutVideo call; unlike width and height, every call
   * overwrites them. countAbsX and countAbsY clamp into this rectangle.
   */
  private static int videoLeft;
  private static int videoTop;
  private static int videoWidth;
  private static int videoHeight;
  public static final float DECIMAL = 0.00000001f;
  /**
   * Multiplier applied by every countDiff and countJoyPad method, so 2.0 doubles each scaled delta
   * before clamping.
   */
  public static float sSensitivity = 1.0f;
  public static boolean sHaptic = true;

  /**
   * One slot per LocalMouseDisableType ordinal. A slot is a flag rather than a counter, so
   * disabling the same type twice needs only one restore.
   */
  public static boolean[] sLocalMouseDisableArray =
      new boolean[LocalMouseDisableType.values().length];
  public static volatile boolean sEnableLocalMouse = false;
  /**
   * Value that restoreLocalMouse copies back into sEnableLocalMouse once no disable slot remains
   * set.
   */
  public static volatile boolean sOriginMouseConfig = false;

  public static volatile boolean sMouseABSEnable = true;
  public static String sMouseBitmapInfo;
  public static long sLastMouseRightKeyEventDownTime = 0;

  private static double identity(final double flag) {
    return flag;
  }

  public static int absDp2px(final float dp) {
    // The layout fields start at 0, so this fallback is used until layout() stores a positive
    // height.
    if (height <= 0)return ActivityStateUtils.dpToPx(dp);
    // Scales dp against the stored height: with height 1080, 10 dp gives 10 * 1080 * 1.2 / 420 =
    // 30.86, truncated to 30 px.
    return (int) (dp * height * 1.2 / 420);
  }

  public static int absDp2px(final int dp) {
    if (height <= 0)return ActivityStateUtils.dpToPx(dp);
    return (int) (dp * height * 1.2 / 420);
  }

  public static int getWidth() {
    return width;
  }

  public static int getHeight() {
    return height;
  }

  /**
   * Stores a size only while width is still unset and the size is landscape (layoutWidth >=
   * layoutHeight); after that the recorded size never changes. Example: layout(1080, 1920) is
   * skipped, layout(1920, 1080) is stored, and a later layout(2400, 1080) is skipped.
   */
  public static void layout(final int layoutWidth, final int layoutHeight) {
    if (width <= 0 && layoutWidth >= layoutHeight) {
      width = layoutWidth;
      height = layoutHeight;
    }
  }

  public static void layoutVideo(int left, int top, int width, int height) {
    videoLeft = left;
    videoTop = top;
    videoWidth = width;
    videoHeight = height;
  }

  /**
   * Clamps the view's FrameLayout margins in place with scopeTop and scopeLeft, writes them back
   * through setLayoutParams, and returns the clamped center in server units. Returns null for a
   * null view or for params that are not FrameLayout.LayoutParams. A view that implements
   * ScopeLimit is clamped to its own rectangle instead of the screen.
   */
  public static Point scope(final View view) {
    if (null == view) return null;
    final LayoutParams layoutParams =
        (LayoutParams) (view.getLayoutParams() instanceof LayoutParams
            ? view.getLayoutParams()
            : null);
    if (null != layoutParams) {
      // Captured before the margins change; the returned center uses the unscaled layout size, so
      // scale only affects the clamping.
      final int width = layoutParams.width;
      final int height = layoutParams.height;
      final Rect scope = view instanceof ScopeLimit ? ((ScopeLimit) view).getScope() : null;
      layoutParams.topMargin =
          scopeTop(layoutParams.height, layoutParams.topMargin, view.getScaleY(), scope);
      layoutParams.leftMargin =
          scopeLeft(layoutParams.width, layoutParams.leftMargin, view.getScaleX(), scope);
      view.setLayoutParams(layoutParams);
      return new Point(
          positionLocal2ServerWidth(layoutParams.leftMargin, width),
          positionLocal2ServerHeight(layoutParams.topMargin, height));
    }
    return null;
  }

  /**
   * Takes the view's measured width, falls back to the layout params width before measurement, and
   * to 0 when neither applies; then clamps with the view's scaleX.
   */
  public static int scopeLeft(final View view, final int left) {
    final int width = null == view
        ? 0
        : (view.getWidth() > 0
            ? view.getWidth()
            : (view.getLayoutParams() instanceof LayoutParams
                ? ((LayoutParams) view.getLayoutParams()).width
                : 0));
    final float scalex = null == view ? 1f : view.getScaleX();
    final Rect limitScope = view instanceof ScopeLimit ? ((ScopeLimit) view).getScope() : null;
    return scopeLeft(width, left, scalex, limitScope);
  }

  // Clamps the left margin so the scaled view stays inside the limit scope (or the screen).
  public static int scopeLeft(
      final int width, final int left, final float scalex, final Rect limitScope) {
    final int currentWidth = (int) (width * scalex);
    // The view scales around its center, so the scaled view sticks out by borderAbs on each side
    // and the margin must be at least that much. Example with no limit scope, screen width 1920,
    // width 100 and scalex 1.5: currentWidth is 150 and borderLeft is 25. A left of -10 becomes
    // 25, and a left of 1900 becomes min(1900, 1920 - 150 + 25) = 1795.
    final int borderAbs = (int) (width * (scalex - 1) / 2.0f);
    final int borderLeft = null != limitScope ? (borderAbs + limitScope.left) : borderAbs;
    if (left >= borderLeft) {
      return Math.min(
          left,
          (null != limitScope ? limitScope.width() : PcGlobalStatic.width)
              - currentWidth
              + borderLeft);
    } else {
      return borderLeft;
    }
  }

  /**
   * Vertical twin of scopeLeft(View, int): measured height, then layout params height, then 0,
   * combined with scaleY.
   */
  public static int scopeTop(final View view, final int top) {
    final int width = null == view
        ? 0
        : (view.getHeight() > 0
            ? view.getHeight()
            : (view.getLayoutParams() instanceof LayoutParams
                ? ((LayoutParams) view.getLayoutParams()).height
                : 0));
    final float scalex = null == view ? 1f : view.getScaleY();
    final Rect limitScope = view instanceof ScopeLimit ? ((ScopeLimit) view).getScope() : null;
    return scopeTop(width, top, scalex, limitScope);
  }

  // Clamps the top margin so the scaled view stays inside the limit scope (or the screen).
  public static int scopeTop(
      final int height, final int top, final float scaley, final Rect limitScope) {
    final int currentHeight = (int) (height * scaley);
    // Same centered-scale border as scopeLeft. Height 80 at scaley 2 gives borderAbs 40, so with
    // screen height 1080 the top margin is kept within 40..1080 - 160 + 40 = 960.
    final int borderAbs = (int) (height * (scaley - 1) / 2.0f);
    final int borderTop = null != limitScope ? (borderAbs + limitScope.top) : borderAbs;
    if (top >= borderTop) {
      return Math.min(
          top,
          (null != limitScope ? limitScope.height() : PcGlobalStatic.height)
              - currentHeight
              + borderTop);
    } else {
      return borderTop;
    }
  }

  // Maps the center of a local element to the server's 0..65535 coordinate range.
  public static int positionLocal2ServerWidth(final int matrixLeft, final int matrixWidth) {
    // Example with width 1920: left 910 and element width 100 give center 960, and 960 * 65535 /
    // 1920 = 32767. Before layout() stores a width, the raw pixel center is returned.
    return width > 0
        ? (int) ((matrixLeft + matrixWidth / 2) * 65535.0 / width)
        : (matrixLeft + matrixWidth / 2);
  }

  public static int positionLocal2ServerHeight(final int matrixTop, final int matrixHeight) {
    // Unlike the width variant, this halves the height in floating point, so an odd element height
    // keeps its half pixel before scaling.
    return height > 0
        ? (int) ((matrixTop + matrixHeight / 2.0) * 65535 / height)
        : (matrixTop + matrixHeight / 2);
  }

  public static int positionServer2LocalWidth(final int serverWidth, final int matrixWidth) {
    // Inverse of positionLocal2ServerWidth: rounds the server coordinate up to a pixel, then
    // subtracts half the element width to get a left margin. Example with width 1920: 32767 gives
    // ceil(959.99) = 960, minus 50 for a 100 px element, so 910.
    return (int) Math.ceil(serverWidth * width / 65535.0) - matrixWidth / 2;
  }

  public static int positionServer2LocalHeight(final int serverHeight, final int matrixHeight) {
    return (int) Math.ceil(serverHeight * height / 65535.0) - matrixHeight / 2;
  }

  /**
   * Clamps a size into 0..screen width. Before layout() stores a width, any positive input becomes
   * 0.
   */
  public static float scopeWidth(final float width) {
    if (width < 0) return 0f;
    return Math.min(width, PcGlobalStatic.width);
  }

  public static float scopeHeight(final float height) {
    if (height < 0) return 0f;
    return Math.min(height, PcGlobalStatic.height);
  }

  // Normalizes a position inside the video area to the 0..65535 range.
  public static int countAbsX(final double absX) {
    // Clamps the offset from videoLeft into 0..videoWidth first, so points outside the video map
    // to 0 or 65535. Example: videoLeft 100, videoWidth 1600 and absX 900 give 800 * 65535 / 1600
    // = 32767. While videoWidth is 0 the clamp forces d to 0, so the result is 0.
    double d = Math.min(Math.max(absX - videoLeft, 0), videoWidth);
    return (int) (videoWidth > 0 ? d * 65535 / videoWidth : d);
  }

  public static int countAbsY(final double absY) {
    double d = Math.min(Math.max(absY - videoTop, 0), videoHeight);
    return (int) (videoHeight > 0 ? d * 65535 / videoHeight : d);
  }

  // Relative mouse delta, clamped to [-254, 255].
  public static int countDiffX(final double diffX) {
    // Scales by 1920 / width, doubles, applies sSensitivity and truncates toward zero. Example:
    // width 1280, sensitivity 1 and diffX 10 give 10 * 1920 * 2 / 1280 = 30. Before layout() the
    // raw delta is used. The clamp is asymmetric: 300 becomes 255 but -300 becomes -254.
    int count = (int) (width > 0 ? diffX * 1920 * 2d * sSensitivity / width : diffX);
    return count <= 255 ? Math.max(count, -254) : 255;
  }

  /**
   * Same as countDiffX(double) with the factor 2 replaced by coffer, so countDiffX(d, 2) equals
   * countDiffX(d).
   */
  public static int countDiffX(final double diffX, final double coffer) {
    int count =
        (int) (width > 0 ? diffX * 1920 * coffer * sSensitivity / width : diffX);
    return count <= 255 ? Math.max(count, -254) : 255;
  }

  public static String countJoyPadX(final double diffX) {
    // Returns an unclamped decimal string, diffX * 640 * sSensitivity / width, with eight fraction
    // digits. Example: width 1920 and diffX 3 give "1.00000000"; with no stored width the result
    // is "0.00000000".
    return format(identity(width <= 0 ? 0 : diffX * 16 * 10 * 2 * 2 * sSensitivity / width));
  }

  public static int countDiffY(final double diffY) {
    // Vertical counterpart using 1280 and the stored height, with the same truncation and [-254,
    // 255] clamp. Example: height 1080, sensitivity 1 and diffY 4.9 give 4.9 * 2560 / 1080 = 11.6,
    // so 11.
    int count = (int) (height > 0 ? diffY * 1280 * 2d * sSensitivity / height : diffY);
    return count <= 255 ? Math.max(count, -254) : 255;
  }

  public static int countDiffY(final double diffY, final double coffer) {
    int count =
        (int) (height > 0 ? diffY * 1280 * coffer * sSensitivity / height : diffY);
    return count <= 255 ? Math.max(count, -254) : 255;
  }

  public static String countJoyPadY(final double diffY) {
    // Uses diffY * 360 * sSensitivity / height; for example, height 1080 and diffY 3 give
    // "1.00000000".
    return format(identity(height <= 0 ? 0 : diffY * 9 * 10 * 2 * 2 * sSensitivity / height));
  }

  private static VirtualKeyMouseStatusCache keyMouseSender = new VirtualKeyMouseStatusCache();

  public static VirtualKeyMouseStatusCache getKeyMouseSender() {
    return keyMouseSender;
  }

  /**
   * Single shared instance, so shift and caps lock bits set through one caller are seen by every
   * other caller.
   */
  private static VirtualSimpleKeyboardStatusCache simpleSender = new VirtualSimpleKeyboardStatusCache();

  public static VirtualSimpleKeyboardStatusCache getSimpleSender() {
    return simpleSender;
  }

  public static void haptic(final View view) {
    // Does nothing when sHaptic is off. FLAG_IGNORE_GLOBAL_SETTING requests feedback even when the
    // system haptic setting is off. Devices on API 27 and later get KEYBOARD_PRESS, older ones
    // LONG_PRESS. A NullPointerException thrown by the call is swallowed.
    if (null == view || !sHaptic) return;
    try {
      view.performHapticFeedback(
          Build.VERSION.SDK_INT >= 27 ? HapticFeedbackConstants.KEYBOARD_PRESS : HapticFeedbackConstants.LONG_PRESS,
          HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
    } catch (NullPointerException e) {
      // ignored
    }
  }

  /**
   * US symbols keep '.' as the decimal separator whatever the device locale, and the pattern
   * always prints eight fraction digits; for example, 0.5 becomes "0.50000000".
   */
  private static final DecimalFormat decimalFormat =
      new DecimalFormat("#0.00000000", DecimalFormatSymbols.getInstance(Locale.US));

  public static String format(final double source) {
    return decimalFormat.format(source);
  }

  public static String format(final float source) {
    return decimalFormat.format(source);
  }

  /**
   * A view implementing this has its margins clamped to the returned rectangle instead of the
   * stored screen size; returning null falls back to the screen.
   */
  public interface ScopeLimit {
    public Rect getScope();
  }

  public static final class VirtualKeyMouseStatusCache {
    private int keyState = 0;

    public int keyState() {
      return keyState;
    }

    /**
     * A null remote makes each method of this class a no-op. The sendMouseFuture variants pass the
     * same arguments to sendInputDelayed instead of sendInput.
     */
    public void sendMouse(final GameRuntime remote, final int action, final int mask, final int x, final int y) {
      if (null == remote) return;
      remote.sendInput(action, mask, x, y, keyState);
    }

    public void sendMouse(
        final GameRuntime remote, final int action, final int mask, final int x, final int y, final int size) {
      if (null == remote) return;
      remote.sendInput(action, mask, x, y, size, keyState);
    }

    public void sendMouseFuture(
        final GameRuntime remote, final int action, final int mask, final int x, final int y) {
      if (null == remote) return;
      remote.sendInputDelayed(action, mask, x, y, keyState);
    }

    public void sendMouseFuture(
        final GameRuntime remote, final int action, final int mask, final int x, final int y, final int size) {
      if (null == remote) return;
      remote.sendInputDelayed(action, mask, x, y, size, keyState);
    }
  }

  public static final class VirtualSimpleKeyboardStatusCache {
    /**
     * Bit 0x4 tracks shift and bit 0x10 caps lock, and every event sent by this class carries the
     * current bits. No method here checks remote for null, so callers must pass a non-null one.
     */
    private int modifierState = 0;

    public boolean isShiftPress() {
      return (modifierState & 0x4) == 0x4;
    }

    public void pressShift(final GameRuntime remote) {
      modifierState |= 0x4;
      remote.sendInput(104, 0x10, "shift", modifierState);
    }

    public void releaseShift(final GameRuntime remote) {
      // Setting the bit and then toggling it clears the bit whether or not it was set, so
      // releasing an unpressed shift still sends an event.
      modifierState |= 0x4;
      modifierState ^= 0x4;
      remote.sendInput(105, 0x10, "shift", modifierState);
    }

    public void releaseFutureShift(final GameRuntime remote) {
      modifierState |= 0x4;
      modifierState ^= 0x4;
      remote.sendInputDelayed(105, 0x10, "shift", modifierState);
    }

    public void syncCapitalLock(final boolean lock, final GameRuntime remote) {
      // Sets the caps bit and clears it again when lock is false. Then it sends key 0x14 with the
      // 104 and 105 codes that pressShift and releaseShift use, each carrying the new state.
      modifierState |= 0x10;
      if (!lock) {
        modifierState ^= 0x10;
      }
      remote.sendInput(104, 0x14, "CapsLock", modifierState);
      remote.sendInput(105, 0x14, "CapsLock", modifierState);
    }

    /**
     * First brings the shared shift bit in line with the requested modifier, sending a shift event
     * only when they differ. Example: modifier 0x4 with shift up sends a shift press first;
     * modifier 0 with shift held releases shift first. The key then carries modifierState |
     * modifier, so other requested bits travel with this one event without being stored.
     */
    public void sendKeyDown(final int key, final String name, int modifier, final GameRuntime remote) {
      if ((modifier & 0x4) == 0x4) {
        if (!isShiftPress()) {
          pressShift(remote);
        }
      } else {
        if (isShiftPress()) {
          releaseShift(remote);
        }
      }
      remote.sendInput(104, key, name, modifierState | modifier);
    }

    public void sendKeyUp(final int key, final String name, GameRuntime remote) {
      // Sends only the stored bits, not the modifier that was used for the matching down event.
      remote.sendInput(105, key, name, modifierState);
    }

    /**
     * Order matters. Shift is pressed, then control is sent with modifier 0x6, which includes 0x4,
     * so shift is not pressed a second time. Control's release and shift's release are then both
     * queued through sendInputDelayed, control first.
     */
    public void sendControlShift(final GameRuntime remote) {
      pressShift(remote);
      sendKeyDown(0x11, "control", 0x6, remote);

      remote.sendInputDelayed(Integer.valueOf(105), Integer.valueOf(0x11), "control", modifierState);
      releaseFutureShift(remote);
    }
    /**
     * Always sends the caps lock events with the bit cleared, even if caps lock was already off,
     * and releases shift only when it is held.
     */
    public void release(final GameRuntime remote) {
      syncCapitalLock(false, remote);
      if (isShiftPress()) {
        releaseShift(remote);
      }
    }
  }

  /**
   * Shrinks the size as the label grows: 1, 2 and 3 characters each have their own size, and 4 or
   * more share the smallest. text must be non-null.
   */
  public static float getKeyTextSize(final CharSequence text, final boolean disableIme) {
    if (disableIme) {
      return text.length() == 1 ? 13.7f : (text.length() == 2 ? 11f : (text.length() == 3 ? 10.3f : 8.8f));
    } else {
      return text.length() == 1 ? 15.3f : (text.length() == 2 ? 12.3f : (text.length() == 3 ? 11.5f : 10f));
    }
  }

  public static void setKeyTextSize(
      final TextView textView, final boolean disableIme, boolean isSwipeSearch) {
    if (null == textView) return;
    CharSequence c = textView.getText();
    if (TextUtils.isEmpty(c)) {
      return;
    }
    // Example: "Q" with disableIme false and isSwipeSearch true gives 15.3 * 0.9 = 13.77 sp.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
        getKeyTextSize(c, disableIme) * (isSwipeSearch ? 0.9f : 1f));
  }

  public static void setKeySubTextSize(final TextView textView, final boolean disableIme) {
    if (null == textView) return;
    final CharSequence c = textView.getText();
    if (!TextUtils.isEmpty(c)) {
      // Sub labels use 72% of the main size; for example, "Esc" with disableIme true gives 10.3 *
      // 0.72 = 7.42 sp.
      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getKeyTextSize(c, disableIme) * 0.72f);
    }
  }

  public static float getScaleWidth(final View v) {
    return (v.getWidth() > 0
            ? v.getWidth()
            : (v.getLayoutParams() instanceof LayoutParams
                ? ((LayoutParams) v.getLayoutParams()).width
                : 0)) * v.getScaleX();
  }

  public static float getRealRadius(final View v) {
    // Half of the larger scaled side: 100 x 80 at scale 1.2 gives max(60, 48) = 60.
    return Math.max((v.getWidth() * 1.0f / 2 * v.getScaleX()),
        (v.getHeight() * v.getScaleY() / 2));
  }

  /**
   * Clears both flags and every slot, so a later restoreLocalMouse restores false.
   */
  public static void resetLocalMouseConfig() {
    sEnableLocalMouse = false;
    sOriginMouseConfig = false;
    Arrays.fill(PcGlobalStatic.sLocalMouseDisableArray, false);
  }

  /**
   * Clears this type's slot. Only when no slot remains set does it copy sOriginMouseConfig back
   * into sEnableLocalMouse and return true. Example: after disabling A and B, restoring A returns
   * false and the mouse stays off; restoring B then returns true.
   */
  public static boolean restoreLocalMouse(LocalMouseDisableType type) {
    PcGlobalStatic.sLocalMouseDisableArray[type.ordinal()] = false;
    if (!isAnyLocalMouseDisabled()) {
      PcGlobalStatic.sEnableLocalMouse = PcGlobalStatic.sOriginMouseConfig;
      return true;
    }
    return false;
  }

  public static void disableLocalMouse(LocalMouseDisableType type) {
    PcGlobalStatic.sLocalMouseDisableArray[type.ordinal()] = true;
    // Forces the local mouse off immediately, regardless of sOriginMouseConfig.
    PcGlobalStatic.sEnableLocalMouse = false;
  }

  private static boolean isAnyLocalMouseDisabled() {
    boolean[] localMouseDisableArray = PcGlobalStatic.sLocalMouseDisableArray;
    int size = localMouseDisableArray.length;
    for (int i = 0; i < size; i++) {
      if (localMouseDisableArray[i])
        return true;
    }
    return false;
  }
}
