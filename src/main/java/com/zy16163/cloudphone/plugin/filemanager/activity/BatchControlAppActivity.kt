/*
 * Hosts BatchControlAppFragment for a start or stop operation over device IDs passed in the
 * intent. onCreate fills batchOperate and deviceIds from the BATCH_OPERATE and DEVICE_IDS extras,
 * and it closes the activity if no IDs came in. onInitView then picks the fragment and the title
 * from batchOperate.
 */
package com.zy16163.cloudphone.plugin.filemanager.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.ActionBar
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.core.ActivityBatchControlAppBinding
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.StringRes4
import com.zy16163.cloudphone.core.TitleBarStyle
import com.zy16163.cloudphone.core.ViewIds
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.plugin.filemanager.fragment.BatchControlAppFragment

@Route(path = "/filemanager/BatchControlAppActivity")
class BatchControlAppActivity : BaseActivity() {
    private lateinit var viewBinding: ActivityBatchControlAppBinding
    private val deviceIds = ArrayList<String>()
    /**
     * Stays OP_START when the intent carries no BATCH_OPERATE extra.
     */
    private var batchOperate = "OP_START"

    private fun showStartFragment() {
        // Uses add rather than replace, so every call puts one more fragment into the container.
        supportFragmentManager
            .beginTransaction()
            .add(
                ViewIds.fragmentContainer,
                BatchControlAppFragment.newInstance(deviceIds, "OP_START")
            )
            .commit()
    }

    private fun showStopFragment() {
        supportFragmentManager
            .beginTransaction()
            .add(
                ViewIds.fragmentContainer,
                BatchControlAppFragment.newInstance(deviceIds, "OP_STOP")
            )
            .commit()
    }

    override fun setupActionBar(actionBar: ActionBar, container: View) {
        super.setupActionBar(actionBar, container)
        getTitleBar()?.setStyle(TitleBarStyle.batchControl)
    }

    override fun onInitView() {
        super.onInitView()
        // Only OP_START and OP_STOP are matched; any other extra value leaves the container empty
        // and the title unset.
        when(this@BatchControlAppActivity.batchOperate){
            "OP_START" -> {
                showStartFragment()
                getTitleBar()?.setTitle(StringRes4.batchStartAppTitle.getStringRes())
            }
            "OP_STOP" -> {
                showStopFragment()
                getTitleBar()?.setTitle(StringRes4.batchStopAppTitle.getStringRes())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityBatchControlAppBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        intent.getStringExtra("BATCH_OPERATE")?.let {
            batchOperate = it
        }
        intent.getStringArrayListExtra("DEVICE_IDS")?.let {
            deviceIds.addAll(it)
        }
        // With no device IDs there is nothing to operate on, so the activity closes. finish does
        // not stop onCreate, which still returns normally.
        if (deviceIds.isEmpty()){
            finish()
        }
    }
}
