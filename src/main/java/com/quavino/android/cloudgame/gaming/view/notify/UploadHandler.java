/*
 * Drives an upload dialog panel from a stream of UploadEvent objects. onUploadStatus drops
 * repeated events, stores the accepted one in lastEvent, sets the title, message and two buttons,
 * and shows or hides the panel. The click handlers read lastEvent to either cancel the running
 * upload through the UploadController or start a new one: startUpload asks for storage permission
 * and then opens an image picker. A main-looper Handler runs a 30-second timeout while uploading,
 * and successCount limits new uploads when maxRetry is positive.
 */
package com.quavino.android.cloudgame.gaming.view.notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavino.gaming.hex.UploadController;
import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.common.Ids;
import com.zy16163.cloudphone.common.ImagePicker;
import com.zy16163.cloudphone.common.JsonConfigProvider;
import com.zy16163.cloudphone.common.Layouts;
import com.zy16163.cloudphone.common.NetworkMonitor;
import com.zy16163.cloudphone.common.PermissionGrant;
import com.zy16163.cloudphone.common.PermissionResult;
import com.zy16163.cloudphone.common.PermissionService;
import com.zy16163.cloudphone.core.ServiceLocator;
import com.zy16163.cloudphone.common.Strings;
import com.zy16163.cloudphone.common.UploadCallback;

public class UploadHandler {
    private final static String TAG = "UploadHandler";
    public final View panel;
    public final TextView titleView;
    public final TextView messageView;
    public final Button leftButton;
    public final Button rightButton;
    public final Activity activity;
    public UploadCallback callback;
    /**
     * The last event onUploadStatus accepted, or null before the first one; every click handler
     * and show() read it to decide what to do.
     */
    public UploadEvent lastEvent;
    public int successCount = 0;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * When positive, the number of successful uploads after which startUpload refuses: with 2, the
     * third start posts the limit failure. Zero or less means no limit.
     */
    public final int maxRetry;

    /**
     * Posts a FAIL event with the limit-reached text and showReUpload false, so only a single
     * dismiss button appears; the callback must be an UploadController.
     */
    public static void reportUploadFailure(UploadCallback callback) {
        Context context = MainThreadDispatcher.INSTANCE.getApplication();
        UploadEvent event = new UploadEvent(UploadStatus.FAIL,
                context.getResources().getString(Strings.uploadLimitReached), false);
        ((UploadController) callback).postEvent(event);
    }

    // Reports a network failure when an upload has not finished within 30 seconds
    public final Runnable timeoutTask = this::reportNetworkError;

    /**
     * Inflates the dialog into container and wires the panel and both buttons. The left button's
     * lambda captures this constructor argument, so later changes to the callback field do not
     * reach it.
     */
    public UploadHandler(ViewGroup container, UploadCallback callback, int maxRetry) {
        this.callback = callback;
        this.maxRetry = maxRetry;
        activity = JsonConfigProvider.findActivity(container);
        View root = LayoutInflater.from(container.getContext()).inflate(Layouts.uploadDialog, container);
        panel = root.findViewById(Ids.uploadPanel);
        titleView = root.findViewById(Ids.uploadTitle);
        messageView = root.findViewById(Ids.uploadMessage);
        leftButton = root.findViewById(Ids.uploadLeftButton);
        rightButton = root.findViewById(Ids.uploadRightButton);

        JsonConfigProvider.onClick(panel, this::onPanelClick);
        JsonConfigProvider.onClick(leftButton, v -> onConfirmClick(callback, v));
        JsonConfigProvider.onClick(rightButton, this::onCancelClick);
    }

    /**
     * Run by timeoutTask: posts a FAIL that offers re-upload, then cancels the running upload.
     * Without a callback it does nothing.
     */
    private void reportNetworkError() {
        if (callback != null) {
            UploadController controller = (UploadController) callback;
            controller.postEvent(new UploadEvent(UploadStatus.FAIL, "网络不好，试试切换网络再上传", true));
            controller.cancelUpload();
        }
    }

    /**
     * A tap on the panel closes it only after a success; in every other state the tap is ignored.
     */
    private void onPanelClick(View panel) {
        if (lastEvent != null && lastEvent.status == UploadStatus.SUCCESS) {
            hide();
        }
    }

    public void onUploadStatus(UploadEvent status) {
        Logger2.log(TAG, "upload status:" + status.toString());
        boolean needUpdate = true;
        if (lastEvent != null) {
            // lastEvent stays the UPLOADING event here, so the buttons keep their cancel meaning
            // and the pending timeout keeps running.
            if (lastEvent.status == UploadStatus.UPLOADING && status.status == UploadStatus.OPEN) {
                // While uploading, an OPEN request only shows the panel again
                show();
                needUpdate = false;
            } else if (lastEvent.status == UploadStatus.SUCCESS && status.status == UploadStatus.SUCCESS ||
                    (lastEvent.status == UploadStatus.FAIL || lastEvent.status == UploadStatus.CANCEL)
                            && (status.status == UploadStatus.FAIL || status.status == UploadStatus.CANCEL)) {
                // Repeated success or repeated fail/cancel events are ignored
                needUpdate = false;
            }
        }

        if (!needUpdate) {
            return;
        }
        // An empty FAIL message is filled in on the passed event itself, with one of two texts
        // chosen by whether NetworkMonitor reports a connection.
        if (status.status == UploadStatus.FAIL && TextUtils.isEmpty(status.message)) {
            status.message = NetworkMonitor.instance.isConnected() ? "网络错误，请重新上传" : "网络断开，请检查网络";
        }
        lastEvent = status;
        // Every accepted event clears the pending timeout. Only the UPLOADING branch posts it
        // again, so any other accepted status stops the 30-second check.
        mainHandler.removeCallbacks(timeoutTask);
        messageView.setText(status.message);
        switch (status.status) {
            case UPLOADING:
                setTextOrHide(titleView, "上传中...");
                setTextOrHide(rightButton, null);
                setTextOrHide(leftButton, "取消上传");
                mainHandler.postDelayed(timeoutTask, 30000);
                show();
                break;
            case FAIL:
                setTextOrHide(titleView, "上传失败");
                // With re-upload, the right button goes through onCancelClick, which calls
                // startUpload for a FAIL event whose showReUpload is true; otherwise the right
                // button only dismisses.
                if (status.showReUpload) {
                    setTextOrHide(rightButton, "重新上传");
                    setTextOrHide(leftButton, "确定");
                } else {
                    setTextOrHide(rightButton, "确定");
                    setTextOrHide(leftButton, null);
                }

                show();
                break;
            case SUCCESS:
                setTextOrHide(titleView, "上传成功");
                setTextOrHide(rightButton, "确定");
                setTextOrHide(leftButton, null);
                show();
                // Repeated SUCCESS events are dropped above, so consecutive successes count once.
                successCount++;
                break;
            case OPEN:
                setTextOrHide(titleView, null);
                switch (status.openType) {
                    case CAMERA_SCAN:
                        messageView.setText("请上传二维码截图完成扫码");
                        setTextOrHide(rightButton, "好的");
                        setTextOrHide(leftButton, "取消");
                        break;
                    case CAMERA_UPLOAD:
                        messageView.setText("暂不支持摄像头扫描，请上传二维码截图，通过图片识别二维码加好友。");
                        setTextOrHide(rightButton, "上传截图");
                        setTextOrHide(leftButton, "稍后上传");
                        break;
                    case ALBUM_UPLOAD:
                        messageView.setText("正在打开相册识别二维码，如未上传截图，请先上传。");
                        setTextOrHide(rightButton, "上传图片");
                        setTextOrHide(leftButton, "已上传过");
                        break;
                }
                show();
                // This runs onCancelClick at once with lastEvent OPEN, so startUpload is called
                // and the panel is hidden again.
                rightButton.performClick();
                break;
            default:
                hide();
                break;
        }
    }

    private void onPermissionGranted(PermissionGrant result) {
        if (this.activity != null && !this.activity.isFinishing()) {
        }
    }

    /**
     * Opens the "image" picker service only when permission is granted and the activity exists and
     * is not finishing. It asks for no preview and a 5 MB image limit, with request code 10001;
     * any exception is logged and swallowed.
     */
    private void openImagePicker(PermissionResult result) {
        if (result.isGranted()) {
            if (this.activity != null && !this.activity.isFinishing()) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("GO_TO_PREVIEW", false);
                    intent.putExtra("IMAGE_LIMIT_SIZE_MB", 5);
                    ServiceLocator.getServiceByName("image", ImagePicker.class).pick(this.activity, intent, 10001);
                } catch (Exception e) {
                    Logger2.logError(TAG, e);
                }
            }
        }
    }

    /**
     * Left button: cancels the upload if the last event is UPLOADING, then runs that event's
     * rightClickListener. The panel is hidden in every case, even with no event.
     */
    private void onConfirmClick(UploadCallback callback, View v) {
        if (lastEvent != null) {
            if (lastEvent.status == UploadStatus.UPLOADING) {
                if (callback != null) {
                    ((UploadController) callback).cancelUpload();
                }
            }

            if (lastEvent.rightClickListener != null) {
                lastEvent.rightClickListener.onClick(v);
            }
        }
        hide();
    }

    /**
     * Right button: starts an upload for an OPEN event, or for a FAIL event that offers re-upload,
     * then runs leftClickListener and always hides.
     */
    private void onCancelClick(View v) {
        if (lastEvent != null) {
            if (lastEvent.status == UploadStatus.OPEN
                    || lastEvent.status == UploadStatus.FAIL && lastEvent.showReUpload) {
                startUpload();
            }
            if (lastEvent.leftClickListener != null) {
                lastEvent.leftClickListener.onClick(v);
            }
        }
        hide();
    }

    public final void hide() {
        panel.setVisibility(View.GONE);
    }

    /**
     * Null or empty text hides the view; any other text is set and the view made visible again.
     */
    public final void setTextOrHide(TextView textView, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs lastEvent's onShow on every call, including the re-show for OPEN during an upload, when
     * lastEvent is still the UPLOADING event.
     */
    public final void show() {
        panel.setVisibility(View.VISIBLE);
        if (lastEvent != null && lastEvent.onShow != null) {
            lastEvent.onShow.run();
        }
    }

    /**
     * With maxRetry 3 and successCount 3, the limit failure is posted to the main thread and no
     * permission is requested. Otherwise PermissionService gets both result handlers and the
     * activity.
     */
    public final void startUpload() {
        if (maxRetry > 0 && successCount >= maxRetry) {
            UploadCallback current = callback;
            if (current != null) {
                MainThreadDispatcher.INSTANCE.getMainHandler().post(() -> reportUploadFailure(current));
            }
        } else {
            ServiceLocator.getService(PermissionService.class)
                    .request("android.permission.READ_EXTERNAL_STORAGE", this::onPermissionGranted, this::openImagePicker, activity);
        }
    }

    public enum UploadStatus {
        OPEN,
        UPLOADING,
        SUCCESS,
        FAIL,
        CANCEL,
    }

    public enum OpenType {
        CAMERA_SCAN,
        CAMERA_UPLOAD,
        ALBUM_UPLOAD;
    }

    public static class UploadEvent {
        public boolean showReUpload = true; // 显示"重新上传"按钮, 否则显示"确定"
        public UploadStatus status;
        public OpenType openType;
        public String message;
        public String url;

        /**
         * Each listener runs from the opposite button: leftClickListener from the right button's
         * handler, rightClickListener from the left one's.
         */
        public View.OnClickListener leftClickListener;
        public View.OnClickListener rightClickListener;
        public Runnable onShow;

        public UploadEvent(UploadStatus status) {
            this.status = status;
        }

        public UploadEvent(UploadStatus status, String message, boolean reUpload) {
            this.status = status;
            this.message = message;
            this.showReUpload = reUpload;
        }

        @Override
        public String toString() {
            return "UploadEvent{" +
                    "status=" + status +
                    ", openType=" + openType +
                    ", message='" + message + '\'' +
                    ", url='" + url + '\'' +
                    ", showReUpload=" + showReUpload +
                    '}';
        }
    }
}
