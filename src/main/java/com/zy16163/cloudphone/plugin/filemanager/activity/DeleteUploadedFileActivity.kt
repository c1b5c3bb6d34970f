/*
 * Lists the uploaded files that can be deleted, asks the user to confirm, and sends one delete
 * request for them. The adapter and the presenter built around it share fileList, and the
 * presenter drives refresh and load-more through ListLoadCallback. Changes to the adapter's
 * selection re-evaluate the delete button. On success the activity posts FilesDeletedEvent with
 * the removed names on the default EventBus and finishes; on failure it only shows a toast.
 */
package com.zy16163.cloudphone.plugin.filemanager.activity

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.commonui.view.easyrv.ClassicLoadMoreView
import com.zy16163.cloudphone.api.filemanager.data.DeleteFileDetail
import com.zy16163.cloudphone.api.filemanager.data.DeleteFileParam
import com.zy16163.cloudphone.core.ActivityDeleteUploadedFileBinding
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.ColorRes4
import com.zy16163.cloudphone.core.DeleteUploadedFileAdapter
import com.zy16163.cloudphone.core.DialogHelper
import org.greenrobot.eventbus.EventBus as EventDispatcher
import com.zy16163.cloudphone.core.FileManagerApi
import com.zy16163.cloudphone.core.ListLoadCallback
import com.zy16163.cloudphone.core.MainThreadDispatcher
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.dp
import com.zy16163.cloudphone.core.errorCode
import com.zy16163.cloudphone.core.errorMessage
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.plugin.filemanager.adapter.FileManagerAdapter
import com.zy16163.cloudphone.plugin.filemanager.presenter.DeleteUploadedFilePresenter
import com.zy16163.cloudphone.plugin.filemanager.presenter.FileManagerPresenter

@Route(path = "/filemanager/DeleteUploadedActivity")
class DeleteUploadedFileActivity : BaseActivity() {
    private val TAG = "DeleteUploadedFileActivity"
    lateinit var mBinding: ActivityDeleteUploadedFileBinding

    /**
     * Shared with DeleteUploadedFileAdapter. Its current value both enables the delete button and
     * supplies the names sent for deletion.
     */
    private val fileList = MutableValueLiveData<List<FileManagerAdapter.FileState>>()

    private fun updateSelectButton() {
        // Comparing with true treats a null value like an empty list, so the button stays disabled
        // until fileList holds at least one entry.
        mBinding.fileManagerSelectFileBtn.isEnabled = fileList.value?.isNotEmpty() == true
        if (mBinding.fileManagerSelectFileBtn.isEnabled) {
            mBinding.fileManagerSelectFileBtn.setTextColor(ColorRes4.enabledText.getColor2(this))
        } else {
            mBinding.fileManagerSelectFileBtn.setTextColor(ColorRes4.disabledText.getColor2(this))
        }
    }

    private fun postScrollVisibilityCheck() {
        // Posted to the main handler instead of running inline, so the check runs after the
        // current callback and the refreshed rows have had a chance to be laid out.
        MainThreadDispatcher.getMainHandler().post {
            // -1 checks upward and 1 checks downward scrolling. The divider shows only when the
            // content overflows in either direction, and INVISIBLE keeps its space so the layout
            // does not shift.
            if (mBinding.fileManagerRecyclerView.canScrollVertically(-1) || mBinding.fileManagerRecyclerView.canScrollVertically(1)) {
                mBinding.fileManagerDivider.visibility = View.VISIBLE
            } else {
                mBinding.fileManagerDivider.visibility = View.INVISIBLE
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityDeleteUploadedFileBinding.inflate(layoutInflater).also {
            this.mBinding = it
        }
        setContentView(binding.root)
        getTitleBar()?.setTitle("请选择需要删除的文件")
        val adapter = DeleteUploadedFileAdapter(fileList)
        val presenter = DeleteUploadedFilePresenter(adapter)
        with(binding.fileManagerRecyclerView) {
            // disable item animator
            itemAnimator = null
            layoutManager = LinearLayoutManager(context)
            setAdapter(adapter)
            setLoadMoreView(ClassicLoadMoreView(context))
            setOnLoadMoreListener {
                presenter.loadMore()
            }
            setOnRefreshChecker {
                presenter.isRefreshing
            }
            val spaceItemDecoration =
                SpaceItemDecoration().setSpacing(0, 8.dp, 8.dp, 16.dp)
            // Header and footer rows get no spacing; only file rows are offset.
            spaceItemDecoration.setSkipFilter { position ->
                adapter.isFooterPosition(position) || adapter.isHeaderPosition(position)
            }
            addItemDecoration(spaceItemDecoration)
        }

        // selectedFiles is nullable. When it is null there is no observer, and the button keeps
        // the state set at the end of onCreate.
        adapter.selectedFiles?.observe(this) {
            updateSelectButton()
        }

        binding.fileManagerSelectFileBtn.setOnClickFastListener(){
            DialogHelper.createDialog(
                this,
                null,
                "文件删除后不可恢复，是否确认删除？",
                "确认",
                "取消",
                {
                    // Runs only from the dialog's first callback, inside lifecycleScope so the
                    // request is bound to this activity's lifecycle.
                    this.lifecycleScope.launch {
                        val fileNameList = mutableListOf<String>()
                        // Takes names from every entry, skipping null ones; for example, entries
                        // named a.txt, null and b.png give [a.txt, b.png] and two DeleteFileDetail
                        // items.
                        fileList.value?.forEach {
                            it.fileInfo.fileName?.let {
                                fileNameList.add(it)
                            }
                        }
                        val fileManagerService = ServiceLocator.getService(FileManagerApi::class.java)
                        val params = DeleteFileParam(fileNameList.map {
                            DeleteFileDetail(it)
                        })
                        val deleteResult = fileManagerService.deleteFiles(params)
                        // Both error shapes only toast their message and keep the screen open, so
                        // the user can try again.
                        if (deleteResult is ApiResult.Failure) {
                            deleteResult.code
                            ToastUtils.showToastText(deleteResult.message)
                        } else if (deleteResult is ApiResult.ErrorResult) {
                            deleteResult.errorCode()
                            ToastUtils.showToastText(deleteResult.errorMessage())
                        } else if (deleteResult is ApiResult.Success) {
                            deleteResult.data
                            // The event carries the same list of names that was sent, so
                            // subscribers receive exactly what was requested for deletion.
                            val event = FileManagerPresenter.FilesDeletedEvent()
                            event.fileNames = fileNameList
                            EventDispatcher.getDefault().post(event)
                            finish()
                            ToastUtils.showToastText("删除成功")
                        }
                    }
                },
                null
            ).show()
        }

        with(binding.fileManagerLoaderLayout) {
            // Empty, loading and error states live in the loader layout, and retrying from the
            // error view repeats a full refresh.
            setEmptyView(LoaderLayout.EmptyView(context).apply {
                setDescText("暂无可删除文件")
            })
            setLoadingView(LoaderLayout.LoadingView(context))
            setErrorView(LoaderLayout.ErrorView(context))
            setRetryCallback {
                presenter.refresh()
            }
        }

        // The callback is given the loader layout and the list. The override keeps the base
        // handling and adds the divider check after every refresh.
        presenter.setListener(object : ListLoadCallback(null, binding.fileManagerLoaderLayout, binding.fileManagerRecyclerView) {
            override fun onRefreshComplete(isEmpty: Boolean, hasMore: Boolean) {
                super.onRefreshComplete(isEmpty, hasMore)
                this@DeleteUploadedFileActivity.postScrollVisibilityCheck()
            }
        })
        // The listener is already set when refresh starts the first load.
        presenter.attach(this)
        presenter.refresh()
        // Sets the initial button state, which is disabled while fileList has no value.
        updateSelectButton()
    }
}
