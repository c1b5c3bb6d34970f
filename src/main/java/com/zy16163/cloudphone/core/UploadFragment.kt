package com.zy16163.cloudphone.core

class UploadFragment : BaseDevice(), UploadService, AccountCallback {
    private var presenter: UploadPresenter? = null

    override fun onInit() {
        val p = UploadPresenter()
        presenter = p
        registerService(UploadPresenter::class.java, p)
        ServiceLocator.get(AccountProvider::class.java).addListener(this)
    }

    override fun onAccountChanged(pkg: String?) {
        super<AccountCallback>.onAccountChanged(pkg)
    }

    /**
     * Clears the upload cache and its file_upload image directory before releasing the presenter.
     */
    override fun onRelease() {
        UploadCache.getEntries().clear()
        FileCache.getDir("cg-image", subDir = "file_upload").clear()
        presenter?.release()
    }

    companion object
}
