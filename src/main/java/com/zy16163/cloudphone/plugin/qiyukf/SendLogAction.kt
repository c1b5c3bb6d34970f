/*
 * On click, calls the SendLogApi registered under "qiyukf" and shows the outcome as a toast,
 * running the call in the hosting activity's lifecycle scope.
 */
package com.zy16163.cloudphone.plugin.qiyukf

import androidx.lifecycle.lifecycleScope
import androidx.fragment.app.FragmentActivity
import com.qiyukf.unicorn.api.customization.action.BaseAction
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.SendLogApi
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.ToastUtils

class SendLogAction(iconResId: Int, titleId: String) : BaseAction(iconResId, titleId) {
    override fun onClick() {
        Logger2.trace()

        // Only a FragmentActivity supplies a lifecycleScope. For any other activity, scope is null
        // and the click does nothing.
        val scope = getActivity().let { if (it is FragmentActivity) it else null }?.let {
            it.lifecycleScope
        }
        // launchWhenCreated waits until the lifecycle is at least CREATED, and the block is
        // cancelled along with that lifecycle.
        scope?.launchWhenCreated {
            val api = ServiceLocator.get("qiyukf", SendLogApi::class.java)
            val result = api.send()
            // Failure shows its own message, and ErrorResult shows the message from
            // ApiErrorHelper. Any other result is cast to Success and shows a fixed success text.
            if (result is ApiResult.Failure) {
                result.code()
                ToastUtils.showToastText(result.message())
            } else if (result is ApiResult.ErrorResult) {
                ApiErrorHelper.getCode(result)
                ToastUtils.showToastText(ApiErrorHelper.getMessage(result))
            } else {
                (result as ApiResult.Success).value
                ToastUtils.showToastText("上报成功")
            }
        }
    }
}
