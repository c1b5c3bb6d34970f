/*
 * Shows onboarding and promotional popups: a one-button free-device dialog for new users, a routed
 * new-user intro screen, a resource image popup followed by a coupon reminder, and a dialog for
 * exclusive users. Each check reads account state through ServiceLocator. It then either shows a
 * dialog at once or launches a coroutine on the caller's lifecycle scope to fetch data first.
 * "Already shown" flags live in SharedPrefs groups "user", "new_user_intro" and "main_popup". In
 * checkPopupGuide both requests run concurrently, but the coupon reminder is opened only from
 * showResource's callback.
 */
package com.zy16163.cloudphone.plugin.guide

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.zy16163.cloudphone.api.account.data.ExclusiveUserInfo
import com.zy16163.cloudphone.api.data.CouponRemindResponse
import com.zy16163.cloudphone.api.resource.data.ResourceIconInfo
import com.zy16163.cloudphone.api.resource.data.ResourceIconResponse
import com.zy16163.cloudphone.core.AccountProvider
import com.zy16163.cloudphone.core.ApiErrorHelper
import com.zy16163.cloudphone.core.ApiResult
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.CGServiceRouterProvider
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.CustomDialog
import com.zy16163.cloudphone.core.DateUtils
import com.zy16163.cloudphone.core.DeviceApi
import com.zy16163.cloudphone.core.DialogHelper
import com.zy16163.cloudphone.core.ExclusiveDialogBinding
import com.zy16163.cloudphone.core.GuideFeature2
import com.zy16163.cloudphone.core.HtmlImageGetter
import com.zy16163.cloudphone.core.HtmlTagHandler
import com.zy16163.cloudphone.core.FileDownloaderFacade
import com.zy16163.cloudphone.core.ImageRequestOptions
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.OrderApi
import com.zy16163.cloudphone.core.RemoteConfig
import com.zy16163.cloudphone.core.ResourceDialogBinding
import com.alibaba.android.arouter.launcher.ARouter as Router
import com.zy16163.cloudphone.core.SharedPrefs
import com.zy16163.cloudphone.core.StringIds
import com.zy16163.cloudphone.core.ToastUtils
import com.zy16163.cloudphone.core.TopNewsService
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.isHttpUrl
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.plugin.guide.dialog.RemindCouponDialog
import kotlinx.coroutines.async
import java.io.Serializable

class GuideService : GuideFeature2 {
    /**
     * Shows the dialog only when the account is logged in and still flagged for a free device; its
     * single button is the only action and leads to onFreeDeviceClicked.
     */
    override fun checkNewUserFreeDeviceGuide(activity: Activity, lifecycleScope: LifecycleCoroutineScope) {
        Logger2.i("GuideService", "checkNewUserFreeDeviceGuide, " + ServiceLocator.getService(AccountProvider::class.java).isLoggedIn())
        if (ServiceLocator.getService(AccountProvider::class.java).isLoggedIn() && ServiceLocator.getService(AccountProvider::class.java).isNewUserFreeDevice()) {
            DialogHelper.createDialog(
                activity,
                "欢迎使用星帆助手，已为您赠送1台免费云机，快去看看吧！",
                null,
                "确定",
                null,
                View.OnClickListener {
                  onFreeDeviceClicked(lifecycleScope, it)
                },
                null
            ).apply {
                // Back and outside touches cannot dismiss the dialog, so the user can only leave
                // it through the button that requests the device.
                this.setCancelable(false)
            }.show()
        }
    }

    /**
     * Requests the free device inside the lifecycle scope. A failure shows a toast with the API
     * message, and success shows nothing.
     */
    private fun onFreeDeviceClicked(
      lifecycleScope: LifecycleCoroutineScope,
      view: View?
    ) {
        lifecycleScope.launchWhenCreated {
            val result = ServiceLocator.service<DeviceApi>().requestFreeDevice()
            when (result) {
                is ApiResult.Failure -> ToastUtils.showToastText(result.message)
                is ApiResult.ErrorResult -> ToastUtils.showToastText(ApiErrorHelper.message(result))
                is ApiResult.Success -> {

                }
            }
        }
        // Runs right after launching the coroutine, not after the result arrives, so the flag is
        // cleared even if the request later fails.
        SharedPrefs.of("user")
            .putBoolean("new_user_free_device", false)
    }

    /**
     * The shown flag is keyed by uid, so each account on the device is tracked separately;
     * forceShow skips the check. onFail runs when skipped or when the fetch fails, but not on
     * success.
     */
    override fun checkNewUserIntroGuide(activity: BaseActivity, forceShow: Boolean, onFail: (() -> Unit)?) {
        val sp = SharedPrefs.of("new_user_intro")
        val userId = ServiceLocator.getService(AccountProvider::class.java).getUid()
        val isIntroShown = sp.getBoolean("intro_shown_$userId", false)
        if (!forceShow && isIntroShown) {
            onFail?.invoke()
            return
        }
        activity.lifecycleScope.launchWhenCreated {
            val result = ServiceLocator.service<TopNewsService>().fetchNewUserIntro()
            when (result) {
                is ApiResult.Failure -> {
                    Logger2.i("GuideService", result.message)
                    onFail?.invoke()
                }
                is ApiResult.ErrorResult -> {
                    Logger2.i("GuideService", ApiErrorHelper.message(result))
                    onFail?.invoke()
                }
                is ApiResult.Success -> {
                    (result.data.introInfoList as? Serializable)?.let {
                        Router.getInstance().build("/guide/NewUserGuideActivity")
                            .withSerializable("NEW_USER_INTRO_INFO_LIST", it)
                            .navigation(activity)
                    }
                }
            }
        }
    }

    override fun checkPopupGuide(activity: AppCompatActivity) {
        activity.lifecycleScope.launchWhenCreated {
            // The account's version picks which popup resource set the server returns.
            val ver = if (ServiceLocator.getService(AccountProvider::class.java).isV2()) "v2" else "v1"
            val resourceDeferred = async { ServiceLocator.service<TopNewsService>().fetchResourceIcons(ver, "popup") }
            val remindCouponDeferred = async { ServiceLocator.service<OrderApi>().getCouponRemind() }
            // dataOrNull turns a failed request into null, so one failed fetch only skips its own
            // popup and does not stop the other.
            val resourceResponse = ApiErrorHelper.dataOrNull(resourceDeferred.await())
            val remindCouponResponse = ApiErrorHelper.dataOrNull(remindCouponDeferred.await())
            // The coupon reminder is only shown once the resource popup is skipped or closed
            showResource(activity, resourceResponse) {
                showCouponRemind(activity, remindCouponResponse)
            }
        }
    }

    override fun checkExclusiveUserGuide(activity: Activity, lifecycleScope: LifecycleCoroutineScope) {
        ServiceLocator.getService(AccountProvider::class.java).fetchExclusiveUserInfo(lifecycleScope, { info: ExclusiveUserInfo ->
            showExclusiveUserDialog(activity, info)
        })
    }

    companion object

    /**
     * Nothing in this method marks the dialog as shown. The width is the smaller of screen width
     * minus 80dp and a 295:353 width derived from 70% of screen height minus 48dp. For example, at
     * density 1 with 360x800dp, 512*295/353 = 427 and 360-80 = 280, so the dialog is 280px wide.
     */
    private fun showExclusiveUserDialog(activity: Activity, info: ExclusiveUserInfo) {
        if (info.isExclusiveUser && !info.dialogShown) {
            val width = activity.resources.configuration.screenWidthDp.intDpToPx()
            val hDp = (activity.resources.configuration.screenHeightDp.intDpToPx() * 0.7f).toInt()
            val imgHDp = hDp - 48.intDpToPx()
            val imgWDp = imgHDp * 295 / 353
            val dialogWDp = width - 80.intDpToPx()
            val binding = ExclusiveDialogBinding.inflate(activity.layoutInflater, null, false)
            val dialog = CustomDialog(activity)
            val builder = CustomDialog.Builder()
                .setContentView(binding.root)
                .setLayoutParams(FrameLayout.LayoutParams(minOf(dialogWDp, imgWDp), ViewGroup.LayoutParams.WRAP_CONTENT))
            val bulletDialog = dialog.apply(builder)
            // Tip text comes from remote config and falls back to a built-in string when absent;
            // it is rendered as HTML with inline images and custom tags.
            val msg = ServiceLocator.getService(RemoteConfig::class.java).getString(RemoteConfig.GROUP_ABOUT, "vip_customer_tips") ?: StringIds.defaultMessage.getStringRes()
            binding.dialogDesc.setText(HtmlCompat.fromHtml(msg, 0, HtmlImageGetter(binding.dialogDesc), HtmlTagHandler()))
            binding.dialogBtn.setOnClickFastListener {
                bulletDialog.dismiss()
            }
            bulletDialog.show()
        }
    }

    /**
     * Stops at the first unread icon; an empty list returns false.
     */
    private fun hasUnreadResource(resourceInfoList: List<ResourceIconInfo>): Boolean {
        for (resource in resourceInfoList) {
            if (!resource.isRead) {
                Logger2.i("GuideService", "has unRead resource, resource id: ${resource.id}")
                return true
            }
        }
        return false
    }

    /**
     * Prefers newly acquired coupons and falls back to expiring ones, switching the label passed
     * to the dialog. A null response or two empty lists shows nothing.
     */
    private fun showCouponRemind(
      activity: AppCompatActivity,
      response: CouponRemindResponse?
    ) {
        response ?: return
        var couponList = response.newCouponsList
        var expiredName = "acquire"
        if (couponList.isEmpty()) {
            couponList = response.expiringCouponsList
            expiredName = "expire"
        }
        // The compact date string is compared by equality with the stored day, limiting the
        // reminder to one per calendar day per device, regardless of account.
        val nowTime = DateUtils.formatCompactDate(System.currentTimeMillis())
        val showTime = SharedPrefs.of("main_popup").getString("show_coupon_guide_day")

        if (couponList.isNotEmpty() && showTime != nowTime) {
            // The day is stored before the dialog opens, so a dialog that fails to appear still
            // counts for today.
            SharedPrefs.of("main_popup").putString("show_coupon_guide_day", nowTime)
            RemindCouponDialog(activity, expiredName, couponList).show()
        }
    }

    /**
     * Returns true only when the dialog is shown. Every path that shows nothing invokes
     * dismissCallback at once; when shown, only the close button invokes it. Unread state is
     * checked over all icons, but only the first icon's image and link are displayed.
     */
    private fun showResource(activity: AppCompatActivity, resource: ResourceIconResponse?, dismissCallback: (() -> Unit)?): Boolean {
        val info = resource?.icons?.getOrNull(0)
        if (info == null) {
            dismissCallback?.invoke()
            return false
        }
        val resourceInfoList = resource?.icons
        if (!resourceInfoList.isNullOrEmpty() && hasUnreadResource(resourceInfoList)) {
            val width = activity.resources.configuration.screenWidthDp.intDpToPx()
            val hDp = (activity.resources.configuration.screenHeightDp.intDpToPx() * 0.7f).toInt()
            val dialogHDp = hDp - 48.intDpToPx()
            // Keeps a 296:392 aspect from 70% of screen height minus 48dp, e.g. 800px height gives
            // 560-48 = 512 and 512*296/392 = 386px, capped by screen width minus 80dp.
            val dialogWDp = (dialogHDp * 296 ) / 392
            val bannerWDp = width - 80.intDpToPx()

            val binding = ResourceDialogBinding.inflate(activity.layoutInflater, null, false)
            val bulletResDialog = CustomDialog(activity)
            val resBuilder = CustomDialog.Builder()
                .setContentView(binding.root)
                .setLayoutParams(FrameLayout.LayoutParams(minOf(bannerWDp, dialogWDp), ViewGroup.LayoutParams.WRAP_CONTENT))
            val bulletResDialog1 = bulletResDialog.apply(resBuilder)
            // The callback runs before dismiss, so the coupon reminder starts as this popup
            // closes.
            binding.closeIv.setOnClickFastListener {
                dismissCallback?.invoke()
                bulletResDialog1.dismiss()
            }
            binding.imageIv.setOnClickFastListener {
                // Links that are not http(s) are ignored, and tapping the image never dismisses
                // the dialog.
                if (info.link.isHttpUrl) {
                    ServiceLocator.getService(CGServiceRouterProvider::class.java).openWebPage(activity, info.link)
                }
            }
            // A white placeholder fills the view until loading completes; the callback then clears
            // the background and center-crops the loaded drawable.
            FileDownloaderFacade.httpLoader.load(activity, binding.imageIv, ImageRequestOptions(info.image).apply {
                placeholder = ColorDrawable(Color.WHITE)
            }) {
                binding.imageIv.background = null
                binding.imageIv.scaleType = ImageView.ScaleType.CENTER_CROP
                binding.imageIv.setImageDrawable(it)
            }
            bulletResDialog1.show()
            return true
        }
        dismissCallback?.invoke()
        return false
    }
}
