/*
 * Shows an available upgrade and drives its download through UpgradeMgr. It reads the UpgradeInfo
 * from the launching intent and fills in tips and size. It then starts WorkService and registers
 * itself as an UpgradeMgr listener, so download events change its status. A single integer status
 * chooses the action button, its click handler, progress drawable and status text in updateView: 1
 * and 3 offer a download, 2 hides the button while progress shows, 4 offers install, and 5 shows
 * the failure with a force-update button. Forced updates block the back key and make cancel exit
 * the app.
 */
package com.zy16163.cloudphone.plugin.upgrade.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.zy16163.cloudphone.api.upgrade.data.UpgradeInfo;
import com.zy16163.cloudphone.core.AppExit;
import com.zy16163.cloudphone.core.ColorIds;
import com.zy16163.cloudphone.core.DrawableIds;
import com.zy16163.cloudphone.core.ExtFunctionsKt;
import com.zy16163.cloudphone.core.LayoutIds;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.zy16163.cloudphone.core.StringIds;
import com.zy16163.cloudphone.core.ViewIds;
import com.zy16163.cloudphone.plugin.upgrade.UpgradeMgr;
import com.zy16163.cloudphone.plugin.upgrade.WorkService;

import java.io.Serializable;

public class UpgradeActivity extends FragmentActivity implements UpgradeMgr.UpgradeListener {

    private static final String KEY_DATA = "upgrade_data";

    private UpgradeInfo upgradeInfo;
    private View statusView;
    private View actionContainer;
    private Button actionButton;
    private ProgressBar progressBar;
    private TextView statusText;
    /**
     * Starts at 0, which matches no state, so the first setStatus call always applies.
     */
    private int status = 0;
    /**
     * Set in onStart and checked by onStop.
     */
    private boolean started;

    /**
     * Finishes at once when the intent carries no UpgradeInfo, leaving the view fields null;
     * updateView and onProgress check for that.
     */
    private void init() {
        upgradeInfo = parseUpgradeInfo();
        if (upgradeInfo == null) {
            Logger2.warn("UpgradeActivity", "invalid data");
            finish();
            return;
        }
        statusView = findViewById(ViewIds.statusView);
        actionContainer = findViewById(ViewIds.actionContainer);
        actionButton = findViewById(ViewIds.actionButton);
        progressBar = findViewById(ViewIds.progressBar);
        statusText = findViewById(ViewIds.statusText);
        ExtFunctionsKt.setOnClickFastListener(findViewById(ViewIds.cancelButton), this::onCancelClicked);

        if (!TextUtils.isEmpty(upgradeInfo.getTips())) {
            TextView text = findViewById(ViewIds.tipsText);
            text.setText(upgradeInfo.getTips());
        }

        TextView textView = findViewById(ViewIds.sizeText);
        // Size is in bytes and shown in megabytes, e.g. 52428800 bytes gives 50.0 passed to the
        // format resource.
        textView.setText(String.format(getString(StringIds.sizeFormat), upgradeInfo.getSize() / 1024.0 / 1024));

        // A package that is already downloaded goes straight to the install state.
        if (UpgradeMgr.impl.isDownloaded(upgradeInfo)) {
            setStatus(4);
        } else {
            setStatus(1);
        }
    }

    /**
     * Any exception while reading the extra, and any value of another type, yields null.
     */
    private UpgradeInfo parseUpgradeInfo() {
        if (getIntent() == null) {
            return null;
        }
        Serializable data = null;
        try {
            data = getIntent().getSerializableExtra(KEY_DATA);
        } catch (Exception e) {
            Logger2.logThrowable(e);
        }
        if (data instanceof UpgradeInfo) {
            return (UpgradeInfo) data;
        }
        return null;
    }

    private void onCancelClicked(View view) {
        // A forced update cannot be skipped, so cancelling exits the whole app instead of only
        // closing this screen.
        if (upgradeInfo.getForceUpdate()) {
            AppExit.exit();
            return;
        }
        UpgradeMgr.impl.cancel();
        finish();
    }

    /**
     * Starts from the application context, which needs FLAG_ACTIVITY_NEW_TASK because there is no
     * calling activity task.
     */
    public static void start(UpgradeInfo upgradeInfo) {
        final MainThreadDispatcher dispatcher = MainThreadDispatcher.INSTANCE;
        Intent intent = new Intent(dispatcher.getApplication(), UpgradeActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra(KEY_DATA, upgradeInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dispatcher.getApplication().startActivity(intent);
    }

    @Override
    public void onProgress(long current, long total) {
        // Clamped to 0..100 percent, e.g. 60 of 240 bytes gives 25, and 150 of 100 shows 100.
        int progress = (int) Math.max(0, Math.min(100, current * 100 / total));
        final String text = String.format(this.getString(StringIds.progressFormat), progress);

        // Switching to status 2 first lets updateView reset the views before the progress text
        // below overwrites the default status text.
        setStatus(2);
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(progress);
        statusText.setText(text);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen for normal updates, when no data was loaded, or after a failure;
        // otherwise the key is ignored.
        if (upgradeInfo == null || !upgradeInfo.getForceUpdate() || status == 5) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.upgradeActivity);
        int uiVisibility = getWindow().getDecorView().getWindowSystemUiVisibility();
        getWindow().getDecorView().setSystemUiVisibility(uiVisibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Views are bound before the listener is added, so callbacks can update them.
        init();

        // The service registers its own listener and shows the download in a notification.
        WorkService.startWorkService(this);

        UpgradeMgr.impl.addListener(this);
    }

    @Override
    public void onDestroy() {
        UpgradeMgr.impl.removeListener(this);

        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Errors while restoring saved state are logged; without UpgradeInfo the screen closes.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            Logger2.logThrowable(e);
        }
        if (upgradeInfo == null && !isFinishing()) {
            finish();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        try {
            super.onRestoreInstanceState(savedInstanceState, persistentState);
        } catch (Exception e) {
            Logger2.logThrowable(e);
        }
        if (upgradeInfo == null && !isFinishing()) {
            finish();
        }
    }

    private void onDownloadClicked(View view) {
        UpgradeMgr.impl.start(upgradeInfo, false);
    }

    private void onInstallClicked(View view) {
        UpgradeMgr.impl.install(this);
    }

    private void onForceUpdateClicked(View view) {
        UpgradeMgr.impl.start(upgradeInfo, true);
    }

    private void setStatus(int newStatus) {
        updateView(newStatus, null);
    }

    /**
     * A call with the current status returns early, so frequent progress events do not rebind the
     * button every time.
     */
    private void updateView(int newStatus, String reason) {
        if (statusView == null) {
            Logger2.warn("UpgradeActivity", "view not init, status:" + newStatus);
            return;
        }
        if (this.status == newStatus) {
            return;
        }
        this.status = newStatus;

        final int statusInfo = 2;
        final int statusInstall = 4;
        final int statusFailed = 5;

        // The button is hidden only while downloading (status 2).
        actionButton.setVisibility(statusInfo == newStatus ? View.GONE : View.VISIBLE);
        if (1 == newStatus || 3 == newStatus /*stop*/) {
            actionButton.setText(StringIds.downloadButton);
            ExtFunctionsKt.setOnClickFastListener(actionButton, this::onDownloadClicked);
        }

        if (statusInstall == newStatus) {
            actionButton.setText(StringIds.installButton);
            ExtFunctionsKt.setOnClickFastListener(actionButton, this::onInstallClicked);
        }

        if (statusFailed == newStatus) {
            actionButton.setText(StringIds.forceUpdateButton);
            ExtFunctionsKt.setOnClickFastListener(actionButton, this::onForceUpdateClicked);
        }

        // The container is shown during a download and after a failure, hidden otherwise.
        actionContainer.setVisibility(statusInfo == newStatus || statusFailed == newStatus ? View.VISIBLE : View.GONE);

        // Failure uses the error drawable and color and shows the reason in the failure format;
        // every other state shows the default text.
        int progressDrawable = statusFailed == newStatus ? DrawableIds.errorProgressDrawable : DrawableIds.progressDrawable;

        progressBar.setProgressDrawable(ExtFunctionsKt.getDrawable2(progressDrawable));

        statusText.setTextColor(getResources().getColor(statusFailed == newStatus ? ColorIds.colorError : ColorIds.colorNormal));
        statusText.setText(statusFailed == newStatus ? ExtFunctionsKt.getStringFormatted(StringIds.failureFormat, reason) : ExtFunctionsKt.getStringRes(StringIds.statusDefault));
    }

    @Override
    public void onFail(int code, String reason) {
        final int statusFailed = 5;
        updateView(statusFailed, reason);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onStop() {
        // Only when the lifecycle is already below STARTED does this clear the flag and pass on to
        // super.onStop; otherwise the screen moves to status 3, which offers the download button
        // again.
        if (started && !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            started = false;
            super.onStop();
            return;
        }
        final int stopCode = 3;
        setStatus(stopCode);
    }

    /**
     * A finished download switches to the install state.
     */
    @Override
    public void onComplete() {
        final int statusInstall = 4;
        setStatus(statusInstall);
    }

    /**
     * The first event of a download switches to the progress state.
     */
    @Override
    public void onInfo(UpgradeInfo info) {
        final int statusInfo = 2;
        setStatus(statusInfo);
    }

}
