/*
 * Hosts the game play screen, which a PlayPresenter drives once onCreate attaches it to the
 * inflated binding. Lifecycle callbacks and activity results are passed on to the presenter's
 * gaming view. Launch and new intents go to the presenter's handleIntent. Back presses go to the
 * presenter, which can fall back to the default behaviour through callSuperOnBackPressed. While
 * the activity exists, InputEvent2 events from the default EventBus are forwarded to the gaming
 * view's input.
 */
package com.zy16163.cloudphone.plugin.game.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.core.ActivityHelper
import com.zy16163.cloudphone.core.ActivityPlayBinding
import com.zy16163.cloudphone.core.Analytics3
import com.zy16163.cloudphone.core.BaseActivity
import org.greenrobot.eventbus.EventBus
import com.zy16163.cloudphone.core.InputEvent2
import com.zy16163.cloudphone.core.ServiceLocator
import org.greenrobot.eventbus.Subscribe
import com.zy16163.cloudphone.plugin.game.presenter.PlayPresenter
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/play/PlayActivity")
class PlayActivity : BaseActivity() {

    /**
     * Stays null until onCreate builds it, so every access is null-safe.
     */
    private var presenter: PlayPresenter? = null

    // The gaming view is already resumed in onCreate; only resume it again after a pause.
    private var paused = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        presenter?.gamingView?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.setUp(this)
        val binding = ActivityPlayBinding.inflate(LayoutInflater.from(this))
        // The presenter is attached before setContentView, the first resume and handleIntent, so
        // those calls see its gaming view and device detail.
        PlayPresenter().also { presenter = it }.attachView(this, binding)
        setContentView(binding.root)
        presenter?.gamingView?.onResume()
        presenter?.handleIntent(intent)
        // Runs after handleIntent, so it reports whatever device detail that call left; missing
        // fields are sent as empty strings.
        ServiceLocator.getService(Analytics3::class.java).trackAction(
            "runpage_show",
            mapOf(
                "devices" to (presenter?.currentDeviceDetail?.id ?: ""),
                "region" to (presenter?.currentDeviceDetail?.region ?: ""),
                "container_id" to (presenter?.currentDeviceDetail?.container ?: "")
            )
        )
        // Registration comes last and is undone in onDestroy, so events posted before onCreate
        // finishes are not delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        presenter?.gamingView?.onDestroy()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            presenter?.handleIntent(it)
        }
    }

    override fun onPause() {
        paused = true
        presenter?.gamingView?.onPause()
        super.onPause()
    }

    override fun onResume() {
        if (paused) {
            presenter?.gamingView?.onResume()
        }
        super.onResume()
    }

    override fun onStop() {
        presenter?.gamingView?.onStop()
        super.onStop()
    }

    /**
     * The onBackPressed override never calls super, so this is the only path to the default back
     * handling.
     */
    fun callSuperOnBackPressed() {
        super.onBackPressed()
    }

    override fun onBackPressed() {
        presenter?.handleBackPress()
    }

    /**
     * MAIN delivery means sendInput always runs on the UI thread, whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCmd(event: InputEvent2) {
        presenter?.gamingView?.input?.sendInput(event.command)
    }
}
