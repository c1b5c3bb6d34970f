/*
 * Shows or hides an on-screen virtual gamepad and passes motion and key events to it while it is
 * active. The first show for a game code fetches a button mapping asynchronously, then setupPad
 * builds the display layer and a DispatchHandler around it. Later shows for the same code reuse
 * that layer and only apply the event's type. The fields gameCode, config and dispatchHandler are
 * filled only after a mapping arrives, so input sent before then is not handled.
 */
package com.quavino.gaming.core.input.mobile;

import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.quavino.gaming.api.handler.IMobileInputHandler;
import com.quavino.gaming.core.MobileInputHandlerImpl;
import com.quavino.gaming.core.MobileInputView;
import com.quavino.gaming.core.input.mobile.virtual.DispatchHandler;
import com.quavino.gaming.core.input.mobile.virtual.DisplayHandler;
import com.quavino.gaming.hex.GameRuntime;
import com.quavino.gaming.hex.GamingConfig;
import com.quavino.gaming.hex.TaskList;
import com.quavino.gaming.hex.ResolutionHandler;
import com.zy16163.cloudphone.core.AppUtil;
import com.zy16163.cloudphone.core.ConfigEvent;
import com.zy16163.cloudphone.core.JsonUtil;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.MappingRequester;

import org.json.JSONObject;

public class MobileVirtualGamePadView {
  /**
   * Null until the first mapping arrives. Dispatch methods return false while it is null.
   */
  private DispatchHandler dispatchHandler = null;
  private final DisplayHandler displayHandler = new DisplayHandler();

  /**
   * Set only in setupPad, so repeated shows before a mapping response each send a new request.
   */
  private String gameCode = null;
  private boolean active = false;
  /**
   * Once set, it stays true for this instance, because destroy does not clear it.
   */
  private boolean objectDetectSent = false;
  private GamingConfig config = null;


  private Point resolvePadSize(FrameLayout parent, GameRuntime inputDelegate) {
    // Prefers the remote screen size from the resolution helper. Otherwise it falls back to the
    // parent's current size, which is 0 by 0 if the parent has not been laid out.
    ResolutionHandler.ResolutionInfo resolutionInfo = inputDelegate.getResolutionHelper().getScaleInfo();
    if (resolutionInfo != null && resolutionInfo.getScreenSize() != null) {
      return resolutionInfo.getScreenSize();
    }
    return new Point(parent.getWidth(), parent.getHeight());
  }

  private void hidePad() {
    active = false;
    displayHandler.hide();
  }

  private void showPad(FrameLayout nativeView, GameRuntime inputDelegate,
                       MobileVirtualGamePadEvent gamePadEvent) {
    // Set before the mapping arrives, but dispatchHandler is still null then, so events are not
    // consumed.
    active = true;
    String gameCode =
        inputDelegate.getGameInfo() != null ? inputDelegate.getGameInfo().getGameCode() : "";
    if (this.gameCode == null || !this.gameCode.equals(gameCode)) {

      String mappingKey =
          AppUtil.getMappingKey(inputDelegate.getGameInfo(), nativeView);
      // The callback runs only if the response contains a non-null mapping in its first entry.
      requestMapping(gameCode, mappingKey, gamingConfig ->
          setupPad(nativeView, inputDelegate, gameCode, gamePadEvent, gamingConfig), true);

    } else {
      displayHandler.show();
      applyEvent(gamePadEvent);
    }
  }

  private void setupPad(FrameLayout nativeView, GameRuntime inputDelegate, String gameCode,
                        MobileVirtualGamePadEvent gamePadEvent, GamingConfig gamingConfig) {

    config = gamingConfig;

    Point containerSize =
        resolvePadSize(nativeView, inputDelegate);

    this.gameCode = gameCode;

    // Removes the old handler and layer first, so a game change never leaves two layers or
    // handlers stacked.
    if (dispatchHandler != null) {
      dispatchHandler.destroy();
    }
    displayHandler.clearUp(nativeView);

    // The display must be initialised first, because the layer it returns is what DispatchHandler
    // is built on.
    FrameLayout keyboardLayer = displayHandler.init(containerSize, gamingConfig,
        nativeView);

    dispatchHandler =
        new DispatchHandler(containerSize, keyboardLayer);
    dispatchHandler.setConfig(gamingConfig);
    displayHandler.show();


    // Applies the show event's type now that both handlers exist.
    applyEvent(gamePadEvent);

    notifyDragVersion(nativeView,gamingConfig);
  }

  private static void applyMapping(InitConfig config, TaskList mappings) {
    // An empty list, or a null first mapping, ends here without calling setupPad.
    if (mappings.isEmpty()) {
      return;
    }
    GamingConfig mapping = mappings.get(0).getMMapping();
    if (mapping == null) {
      return;
    }
    config.onInit(mapping);
  }

  private void applyEvent(MobileVirtualGamePadEvent padEvent) {
    // 类型2时隐藏键盘,其余类型显示对应键盘
    if (padEvent.type == 2) {
      // hideKeyboardFlag is read only in this branch.
      displayHandler.hideKeyboard(padEvent.hideKeyboardFlag);
    } else {
      displayHandler.showKeyBoard(padEvent.type);
    }
    // Can still be null here: showPad's reuse branch may run after destroy() or before setupPad
    // has ever run.
    if (dispatchHandler != null) {
      dispatchHandler.setKeyMappingType(padEvent.type);
    }
  }

  private void onMappingResult(boolean fetchDefault, String gameCode, String mappingKey, InitConfig config
      , int code, String msg, JSONObject data) {
    // On failure, the same request is repeated once with fetchDefault false, so a second failure
    // stops.
    if (fetchDefault) {
      requestMapping(gameCode, mappingKey, config, false);
    }
  }

  private void requestMapping(String gameCode, String mappingKey, InitConfig config, boolean fetchDefault) {
    MappingRequester.getInstance()
        .fetchMapping(gameCode, mappingKey, TaskList.class,
            mappings -> MobileVirtualGamePadView.applyMapping(config, mappings)
            , (code, msg, data) -> onMappingResult(fetchDefault, gameCode, mappingKey, config, code, msg, data)
        );
  }

  /**
   * Receives the mapping from applyMapping. In this class its only implementation is the lambda
   * that calls setupPad.
   */
  private interface InitConfig {
    void onInit(GamingConfig gamingConfig);
  }

  public void checkObjectDetectStatus(GameRuntime inputDelegate) {
    Logger2.info("MobileVirtualGamePadView", "check object detect status");
    // Sends the object detection configuration as JSON with the values 1 and
    // OUT_MANAGE_OBJECT_DETECT_SERVICE, at most once. It needs a loaded config with detection
    // enabled and a non-null detection config. Calls made before that send nothing and can be
    // repeated later.
    if (!objectDetectSent && config != null) {
      Logger2.infoObjects("MobileVirtualGamePadView", "config ", config.getObjectDetectEnabled(),
          config.getObjectDetectConfig() != null);
      if (config.getObjectDetectEnabled() && config.getObjectDetectConfig() != null) {
        objectDetectSent = true;
        inputDelegate.sendInput(
            MobileConstKey.OUT_MANAGE_OBJECT_DETECT_SERVICE
            , 1
            , JsonUtil.toJson(config.getObjectDetectConfig())
        );
      }
    }
  }


  private void notifyDragVersion(FrameLayout nativeView, GamingConfig gamingConfig) {
    if(gamingConfig == null || nativeView == null){
      return;
    }
    int ver = gamingConfig.getRsDragVersion();
    // -1 means no notice is sent.
    if(ver == -1){
      return;
    }
    // The delegate is looked up from the view, and nothing is sent if none is found.
    IMobileInputHandler.IInputDelegate inputDelegate =
        MobileInputHandlerImpl.getDelegate(nativeView);
    if(inputDelegate == null){
      return;
    }
    inputDelegate.onNoticeEvent(4, ver);
  }


  public static class MobileVirtualGamePadEvent {
    /**
     * Chooses the action in toggle and the keyboard shown in applyEvent.
     */
    final int type;
    boolean hideKeyboardFlag;

    public MobileVirtualGamePadEvent(int type,boolean hideKeyboardFlag) {
      this.type = type;
      this.hideKeyboardFlag = hideKeyboardFlag;
    }
  }

  /**
   * gameCode and active are left unchanged, so a later toggle for the same game takes showPad's
   * reuse branch.
   */
  public void destroy(FrameLayout nativeView) {
    if (dispatchHandler != null) {
      dispatchHandler.destroy();
    }
    displayHandler.clearUp(nativeView);
    displayHandler.hide();
  }

  public boolean dispatchGenericMotionEvent(MotionEvent event) {
    // Returns false while hidden, so events fall through to other handlers.
    if (!active) {
      return false;
    }
    if (event == null) {
      return false;
    }
    return dispatchHandler != null && dispatchHandler.dispatchGenericMotionEvent(event);
  }

  public boolean dispatchKeyEvent(KeyEvent event) {
    if (!active) {
      return false;
    }
    if (event == null) {
      return false;
    }
    return dispatchHandler != null && dispatchHandler.dispatchKeyEvent(event);
  }

  public void onLossFocus() {
    if (dispatchHandler != null) {
      dispatchHandler.onLossFocus();
    }
  }

  public void resetRemoteStickDragging() {
    if (dispatchHandler != null) {
      dispatchHandler.resetRemoteStickDragging();
    }
  }

  public void toggle(MobileVirtualGamePadEvent event, GameRuntime gameRuntime, MobileInputView view) {
    // Types 1, 2, 7, 20, 21 and 22 show the pad and type 0 hides it. Any other type does nothing.
    switch (event.type) {
      case 1:
        // fall through
      case 2:
        // fall through
      case 7:
        // fall through
      case 20:
        // fall through
      case 21:
        // fall through
      case 22:
        showPad(view, gameRuntime, event);
        break;
      case 0:
        hidePad();
        break;
    }
  }

  /**
   * 配置发生变化
   */
  public void onConfigurationChanged(ConfigEvent.TvConfig data) {
    // Passes the new configuration to the display handler and, once it exists, to the dispatch
    // handler.
    displayHandler.onConfigurationChanged(data);
    if (dispatchHandler != null){
      dispatchHandler.onConfigurationChanged(data);
    }
    displayHandler.onConfigurationChanged(data);
  }
}
