/*
 * Routes text commands from a remote game session to local handlers for IME, mouse, keyboard,
 * assets, media, links and business messages. dispatchCmd splits a command into an id and up to
 * two parameters and switches on the id. The business handler is created only when config enables
 * it. The IME handler is created on first IME command, and the screen helper attaches to an RTC
 * client on first media command. release tears these down, and each teardown is skipped if that
 * handler was never created.
 */
package com.zy16163.cloudphone.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.quavino.gaming.api.NApi;
import com.quavino.gaming.core.input.mobile.MobileLocalSoftKeyboardView;
import com.quavino.gaming.hex.GameRuntime;
import com.quavino.gaming.hex.RtcClientHelper;
import com.netease.android.cloudgame.event.EventBus;

public final class GeneralMobileInputHandler {
  private final MouseInputHandler mouseInputHandler;
  private final KeyboardInputHandler keyboardInputHandler;
  private final ScreenInputHelper screenInputHelper = new ScreenInputHelper();

  private CloudPayHandler businessHandler = null;
  private MobileLocalSoftKeyboardView.HandleInputMethod imeHandler = null;

  public GeneralMobileInputHandler(View renderView, GameRuntime gameRt) {
    mouseInputHandler = new MouseInputHandler();
    keyboardInputHandler = new KeyboardInputHandler();
    // When the flag is off, businessHandler stays null, and every use below checks for null.
    if (NApi.getIns().getConfig().ENABLE_BUSINESS) {
      businessHandler = new CloudPayHandler(renderView, gameRt);
    } else {
      Logger2.info("GeneralMobileServerInputHandler", "ENABLE_BUSINESS is false");
    }
  }

  /**
   * Returns -1 for no parts, non-digit text, or overflow. "99999999999" passes isDigitsOnly, but
   * parseInt throws, so -1 is returned. An empty first part from a leading space also passes
   * isDigitsOnly and then fails parseInt.
   */
  private int parseCommandId(String[] cmds) {
    int id = -1;
    if (cmds.length >= 1 && TextUtils.isDigitsOnly(cmds[0])) {
      try {
        id = Integer.parseInt(cmds[0]);
      } catch (NumberFormatException e) {
        Logger2.error("unknown command", cmds[0], e);
      }
    }
    return id;
  }

  private void dispatchBusinessInput(View renderView, String businessCmd) {
    if (businessHandler != null) {
      businessHandler.handleBusinessMessage(businessCmd);
    }
  }

  /**
   * The helper is attached lazily to the RTC client found from the parent's context. If none is
   * found, handleCommand is still called and it retries attaching on the next media command.
   */
  private void handleMediaCommand(FrameLayout parent, int cmdId, String param) throws IllegalAccessException, InstantiationException {
    if (screenInputHelper.needsAttach()) {
      RtcClient rtcClient = RtcClientHelper.findRtcClient(parent.getContext());
      if (rtcClient != null) {
        screenInputHelper.attach(parent, rtcClient);
      }
    }
    screenInputHelper.handleCommand(cmdId, param);
  }

  private void handleUploadImage(FrameLayout parent, boolean isUpload) {
    Logger2.debug("GeneralMobileServerInputHandler", "handleUploadImage", isUpload);
  }

  /** Opens the link in a viewer; if no activity can take it, the link is copied to the clipboard. */
  public static boolean openUrl(Context ctx, String str) {
    if (TextUtils.isEmpty(str)) {
      return false;
    }
    try {
      // The component and selector are cleared so the intent resolves only by its data and
      // browsable category. NEW_TASK lets a non-activity context start it.
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(str));
      intent.addCategory(Intent.CATEGORY_BROWSABLE);
      intent.setComponent(null);
      intent.setSelector(null);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      ctx.startActivity(intent);
    } catch (Exception e) {
      ClipboardManager clip = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData clipData = ClipData.newPlainText("", str);
      if (clip != null) {
        clip.setPrimaryClip(clipData);
      }
    }
    return true;
  }

  /**
   * Returns true whenever the prefix is present, even if parsing gives null, so case 9 then skips
   * business dispatch. For "x,asst,{..}" the JSON is "{..}".
   */
  private boolean handleAssetCommand(View renderView, String subCmd, String rawCmd) {
    String prefix = ",asst,";
    int idx = subCmd.indexOf(prefix);
    if (idx < 0) {
      return false;
    }
    String json = subCmd.substring(idx + prefix.length());
    AssetCommand assetCmd = AssetCommand.parse(json);
    if (assetCmd != null) {
      EventBus.global.post(assetCmd);
    }
    return true;
  }

  /**
   * The IME handler and business handler may never have been created, so each is checked; the
   * screen helper and keyboard handler always exist.
   */
  public final void release() {
    MobileLocalSoftKeyboardView.HandleInputMethod handleInputMethod = this.imeHandler;
    if (handleInputMethod != null) {
      handleInputMethod.destroy();
    }
    if (businessHandler != null) {
      businessHandler.release();
    }
    this.screenInputHelper.release();
    keyboardInputHandler.release();
  }

  public void setInputEnabled(View renderView, boolean enabled) {
    this.mouseInputHandler.setEnabled(renderView, enabled);
  }

  public void handleImeCommand(FrameLayout parent, String param, int action) {
    // The IME handler is created on the first IME command and reused afterwards; dispatchKeyEvent
    // and isImeShowing return false until then.
    if (imeHandler == null) {
      imeHandler = new MobileLocalSoftKeyboardView.HandleInputMethod();
    }
    imeHandler.handleCmd(action, param, parent);
  }

  public final void dispatchCmd(String raw, FrameLayout parent) throws IllegalAccessException, InstantiationException {
    Logger2.info("GeneralMobileServerInputHandler", "handleCmd, cmd = " + raw);
    // Commands are dropped when empty or when the parent view is not attached to a window.
    if (raw != null && !TextUtils.isEmpty(raw) && androidx.core.view.ViewCompat.isAttachedToWindow(parent)) {
      // Command format: "<id> <param1> <param2>"
      String[] parts = raw.split(" ");
      // Splitting on single spaces means a parameter cannot contain a space, and doubled spaces
      // produce empty parts. Missing parameters become empty strings, and unknown ids, including
      // -1, match no case.
      int cmdId = this.parseCommandId(parts);
      String param1 = parts.length >= 2 ? parts[1] : "";
      String param2 = parts.length >= 3 ? parts[2] : "";
      switch (cmdId) {
        case 1:
        case 2:
          // The command id itself (1 or 2) is passed as the IME action.
          handleImeCommand(parent, param2, cmdId);
          break;
         case 8:
          mouseInputHandler.handleCommand(parent, param1);
          break;
        case 9:
          if (!handleAssetCommand(parent, param1, raw)) {
            dispatchBusinessInput(parent, param1);
          }
          break;
        case 10:
        case 11:
        case 13:
        case 14:
          handleMediaCommand(parent, cmdId, param2);
          break;
        case 12:
          openUrl(parent.getContext(), param1);
          break;
        case 16:
          handleUploadImage(parent, false);
          break;
        case 17:
          keyboardInputHandler.handleInput(parent, param1);
          break;
        case 19:
          keyboardInputHandler.handleInputWithState(parent, param1, ActivityStateUtils.parse(param2));
          break;
        case 21:
          // Drops the first three characters, the two-digit id and its space: "21 hello" posts
          // "hello". Shorter text posts an empty string.
          EventBus.global.post(new TextEvent(raw.length() >= 3 ? raw.substring(3) : ""));
          break;
      }
    }
  }

  public void setScreenState(boolean shouldClose, boolean withSurface) {
    screenInputHelper.setScreenState(shouldClose, withSurface);
  }

  public final boolean dispatchKeyEvent(KeyEvent ev) {
    if (imeHandler == null) {
      return false;
    }
    return imeHandler.handleKeyEvent(ev);
  }

  public CloudPayHandler getBusinessHandler() {
    return businessHandler;
  }

  public boolean isImeShowing() {
    if (this.imeHandler == null) {
      return false;
    }
    return this.imeHandler.isImeShowing();
  }

  public final void onPause() {
    if (this.businessHandler != null) {
      this.businessHandler.onGatewayConnected();
    }
  }
}
