/*
 * Shows the apps installed across a set of devices, lets the user pick one, and sends a single
 * start or stop request for that app to every device. The adapter and the presenter share two
 * things with the fragment: `selectedDetail`, which the adapter receives and which gates the
 * action button, and the same `deviceIds` list instance, which both the presenter and each request
 * read. `onViewCreated` reads the arguments and builds the adapter and presenter.
 * `onVisible(first)` then triggers the first load. Load progress reaches the screen through a
 * `ListLoadCallback` bound to `loaderLayout`.
 */
package com.zy16163.cloudphone.plugin.filemanager.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.zy16163.cloudphone.api.filemanager.data.BatchOperateAppParam
import com.zy16163.cloudphone.api.filemanager.data.InstalledPackageDetail
import com.zy16163.cloudphone.commonui.view.LoaderLayout
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.BatchControlAppAdapter
import com.zy16163.cloudphone.core.DialogHelper
import com.zy16163.cloudphone.core.FileManagerApi
import com.zy16163.cloudphone.core.FragmentBatchControlAppBinding
import com.zy16163.cloudphone.core.ListLoadCallback
import com.zy16163.cloudphone.core.MainThreadDispatcher
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.core.SpaceItemDecoration
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.getErrorMessage
import com.zy16163.cloudphone.core.log
import com.zy16163.cloudphone.core.message
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.plugin.export.BaseFragment
import com.zy16163.cloudphone.plugin.filemanager.presenter.BatchControlAppPresenter

class BatchControlAppFragment : BaseFragment() {

    companion object {
        /**
         * `onViewCreated` reads these keys back. `operate` is compared against "OP_START" and
         * "OP_STOP". Any other value leaves the button label unchanged, and clicking it sends
         * nothing.
         */
        fun newInstance(deviceIds: ArrayList<String>, operate: String): BatchControlAppFragment {
            val fragment = BatchControlAppFragment()
            fragment.arguments = Bundle().also {
                it.putStringArrayList("DEVICE_IDS", deviceIds)
                it.putString("BATCH_OPERATE", operate)
            }
            return fragment
        }
    }

    private lateinit var viewBinding: FragmentBatchControlAppBinding
    private var presenter: BatchControlAppPresenter? = null
    private lateinit var adapter: BatchControlAppAdapter
    /**
     * Refilled in place, never replaced, so the presenter and every request parameter see one
     * shared list.
     */
    private val deviceIds = ArrayList<String>()
    /**
     * Shared with the adapter. The action button is enabled only while it holds a non-null value.
     */
    private val selectedDetail = MutableValueLiveData<InstalledPackageDetail>()
    /**
     * Used when the arguments carry no operation.
     */
    private var batchOperate = "OP_START"

    /**
     * The list is loaded the first time the fragment becomes visible after its view is created.
     * The presenter is null until the view has been created.
     */
    override fun onVisible(first: Boolean) {
        super.onVisible(first)

        if (first) {
            presenter?.refresh()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentBatchControlAppBinding.inflate(
            layoutInflater,
            container,
            false
        )
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        batchOperate = arguments?.getString("BATCH_OPERATE") ?: batchOperate
        arguments?.getStringArrayList("DEVICE_IDS")?.let {
            deviceIds.clear()
            deviceIds.addAll(it)
        }

        // Bound to the view lifecycle, so updates stop when the view is destroyed.
        selectedDetail.observe(viewLifecycleOwner) { detail ->
            viewBinding.batchOperateButton.isEnabled = detail != null
        }

        if (batchOperate == "OP_START") {
            viewBinding.batchOperateButton.text = "启动应用"
        } else if (batchOperate == "OP_STOP") {
            viewBinding.batchOperateButton.text = "停止应用"
        }
        viewBinding.batchOperateButton.also {
            // Sets the starting state directly, because the observer above only receives values
            // once the view lifecycle is active.
            it.isEnabled = selectedDetail.value != null
            it.setOnClickFastListener {
                // A click with nothing selected does nothing.
                val value = selectedDetail.value ?: return@setOnClickFastListener
                // The block runs only while the fragment is at least started, and suspends
                // otherwise.
                lifecycleScope.launchWhenStarted {
                    // Stays null for an unrecognised operation, which skips the dialog and the
                    // request entirely.
                    var param: BatchOperateAppParam? = null
                    if (batchOperate == "OP_START") {
                        // A null package name or launch activity is sent as an empty string. Stop
                        // requests send no launch activity.
                        param = BatchOperateAppParam(
                            deviceIds,
                            value.packageName ?: "",
                            (value.launchActivity ?: ""),
                            "start"
                        )
                    } else if (batchOperate == "OP_STOP") {
                        param = BatchOperateAppParam(
                            deviceIds,
                            value.packageName ?: "",
                            null,
                            "stop"
                        )
                    }
                    if (param != null) {
                        val progressDialog = DialogHelper.showLoading(
                            requireActivity(),
                            "操作中..."
                        )
                        progressDialog.show()
                        // The API is looked up from the service locator at each click.
                        val api = ServiceLocator[FileManagerApi::class.java]
                        val rsp = api.batchOperateApp(param)
                        // Every branch closes the loading dialog. On success it closes after 100 ×
                        // 2 = 200 ms, and the activity finishes after 200 × 3 / 2 = 300 ms, so the
                        // dialog is gone before the host closes. `activity` is null if the
                        // fragment has been detached by then.
                        when (rsp) {
                            is ApiResult.ErrorResult -> {
                                rsp.log()
                                ToastUtils.showToastText(rsp.getErrorMessage())
                                progressDialog.dismiss()
                            }

                            is ApiResult.Failure -> {
                                rsp.log()
                                ToastUtils.showToastText(rsp.message)
                                progressDialog.dismiss()
                            }

                            is ApiResult.Success -> {
                                rsp.log()
                                ToastUtils.showToastText("操作成功")
                                (100L * 2L).also { wait ->
                                    MainThreadDispatcher.getMainHandler().postDelayed({
                                        progressDialog.dismiss()
                                    }, wait)
                                    MainThreadDispatcher.getMainHandler().postDelayed({
                                        activity?.finish()
                                    }, wait * 3L / 2L)
                                }
                            }
                        }
                    }
                }
            }
        }

        // Receives `selectedDetail` so a pick in the list can reach the button.
        val controlAppAdapter = BatchControlAppAdapter(selectedDetail)
        adapter = controlAppAdapter
        val controlAppPresenter = BatchControlAppPresenter(controlAppAdapter, deviceIds)
        presenter = controlAppPresenter
        viewBinding.run {
            recyclerView.run {
                itemAnimator = null
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(
                    SpaceItemDecoration()
                        .setSpacing(
                            24.intDpToPx(),
                            8.intDpToPx(),
                            24.intDpToPx()
                        )
                        .setSkipFilter {
                            // Header and footer rows get no spacing.
                            controlAppAdapter.isHeaderPosition(it) || controlAppAdapter.isFooterPosition(it)
                        }
                )
                adapter = controlAppAdapter
                // Loading, empty and error states are all rendered inside `loaderLayout`. The
                // error view's retry reloads from the start.
                loaderLayout.setLoadingView(LoaderLayout.LoadingView(this@BatchControlAppFragment.context))
                loaderLayout.setEmptyView(LoaderLayout.EmptyView(this@BatchControlAppFragment.context))
                loaderLayout.setErrorView(LoaderLayout.ErrorView(this@BatchControlAppFragment.context).apply {
                    setRetryListener {
                        controlAppPresenter.refresh()
                    }
                })
                controlAppPresenter.setListener(object : ListLoadCallback(loaderLayout = loaderLayout) {
                    override fun onRefreshComplete(isEmpty: Boolean, hasMore: Boolean) {
                        super.onRefreshComplete(isEmpty, hasMore)
                        // After each refresh the list returns to its first row.
                        scrollToPosition(0)
                        // Posted to the main handler so the check runs after the refresh callback
                        // returns. The divider shows only if the list can scroll horizontally in
                        // either direction.
                        MainThreadDispatcher.getMainHandler().post {
                            viewBinding.bottomDivideLine.visibility = if (
                                viewBinding.recyclerView.canScrollHorizontally(-1)
                                || viewBinding.recyclerView.canScrollHorizontally(1)
                            ) View.VISIBLE
                            else View.GONE
                        }
                    }
                })
            }
        }
        // Attached only after the listener is set, so load results have a callback to reach.
        controlAppPresenter.attach(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
