/*
 * Plugin that, on register, creates an UploadPresenter and registers it as a service, subscribes
 * to account callbacks and puts UploadManager on the default EventBus. release removes the
 * EventBus subscription, empties the file status map, calls clear on the file_upload cache
 * directory and releases the presenter.
 */
package com.zy16163.cloudphone.core

import org.greenrobot.eventbus.EventBus

class UploadFragment : BasePlugin(), UploadService, AccountCallback {
    private var presenter: UploadPresenter? = null

    override fun register() {
        val p = UploadPresenter()
        presenter = p
        registerService(UploadPresenter::class.java, p)
        ServiceLocator.get(AccountProvider::class.java).addCallback(this)
        EventBus.getDefault().register(UploadManager)
    }

    override fun onUserSwitched(pkg: String) {
        super<AccountCallback>.onUserSwitched(pkg)
    }

    override fun release() {
        EventBus.getDefault().unregister(UploadManager)
        UploadManager.fileStatusMap.clear()
        FileCache.getDir("cg-image", subDir = "file_upload").clear()
        presenter?.release()
    }

    companion object
}
