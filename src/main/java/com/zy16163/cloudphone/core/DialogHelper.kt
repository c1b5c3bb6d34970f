/*
 * Builds, configures and creates dialogs from an Activity. None of these methods calls show: each
 * calls create and returns the dialog. Most text dialogs go through createDialog to buildDialog,
 * which chains title, message and two buttons on a ConfirmDialog and adds a custom layout only for
 * a positive id. Loading dialogs go through showDialog, which applies a CustomDialog.Builder
 * before create so that onCreate sees the settings. The wrappers differ in the StringIds texts
 * they pass and in how they handle cancel and keys.
 */
package com.zy16163.cloudphone.core

import android.app.Activity
import android.content.DialogInterface
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

object DialogHelper {

    /**
     * create runs after apply, so the builder's settings reach onCreate, and findViewById works on
     * the returned dialog.
     */
    fun showDialog(activity: Activity,builder: CustomDialog.Builder): CustomDialog {
        return CustomDialog(activity).apply {
            apply(builder)
            create()
        }
    }

    /**
     * 确认窗口，且不可取消
     */
    fun showConfirm(activity: Activity, title: CharSequence?, yesListener: View.OnClickListener?): ConfirmDialog {
        val dialog = ConfirmDialog(activity)
            .title(title)
            .positiveButton(StringIds.ok.getStringRes(), yesListener)
        dialog.create()
        // The dialog is not cancelable, and swallowKey consumes every key, so only the OK button
        // acts.
        dialog.setCancelable(false)
        dialog.setOnKeyListener { di, i, event ->  
            swallowKey(di, i, event)
        }
        return dialog
    }

    /**
     * 带取消按钮的确认窗口
     */
    fun showConfirmRes(
        activity: Activity,
        title: Int,
        message: Int,
        yesListener: View.OnClickListener?,
        noListener: View.OnClickListener?
    ): ConfirmDialog {
        return showConfirmWithCancel(
            activity,
            title.getStringRes(),
            message.getStringRes(),
            StringIds.ok.getStringRes(),
            StringIds.cancel.getStringRes(),
            yesListener,
            noListener
        )
    }

    fun showConfirmWithCancel(
        activity: Activity,
        title: CharSequence,
        message: CharSequence,
        yes: CharSequence?,
        no: CharSequence?,
        yesListener: View.OnClickListener?,
        noListener: View.OnClickListener?
    ): ConfirmDialog {
        return createDialog(activity, title, message, yes, no, yesListener, noListener).apply {
            // Canceling calls noListener with a null view, the same listener the negative button
            // uses.
            setOnCancelListener { di ->  
                invokeListener(noListener, di)
            }
        }
    }

    /**
     * Example: with canBack = true, back cancels because the builder flag drives onKey, but
     * outside touches never cancel, because setCanceledOnTouchOutside(false) runs after create and
     * overrides onCreate. With canBack = false, both are blocked. Tips are set only when
     * non-empty.
     */
    fun showLoading(activity: Activity, tips: String? = null, canBack: Boolean = true): CustomDialog = showDialog(activity, CustomDialog.Builder().apply {
        setLayoutId(LayoutIds2.loadingDialog)
        setCancelOnTouchOutside(canBack)
    }).apply {
        setCanceledOnTouchOutside(false)
        setCancelable(canBack)
        if (!TextUtils.isEmpty(tips)) {
            findViewById<TextView>(ViewIds4.loadingTips)?.text = tips
        }
    }

    fun showMessage(activity: Activity, message: CharSequence?, yesListener: View.OnClickListener?): ConfirmDialog {
        // No title and no cancel callback, although the cancel button text is still passed.
        return createDialog(activity, null, message, StringIds.ok.getStringRes(), StringIds.cancel.getStringRes(), yesListener, null)
    }

    fun showConfirmWithTitle(
        activity: Activity,
        title: CharSequence?,
        message: CharSequence?,
        yesListener: View.OnClickListener?,
        noListener: View.OnClickListener?
    ): ConfirmDialog {
        return createDialog(
            activity, title, message,
            StringIds.ok.getStringRes(),
            StringIds.cancel.getStringRes(),
            yesListener, noListener
        )
    }

    fun createDialog(
        activity: Activity,
        title: CharSequence?,
        message: CharSequence?,
        yes: CharSequence?,
        no: CharSequence?,
        yesListener: View.OnClickListener?,
        noListener: View.OnClickListener?
    ): ConfirmDialog {
        return buildDialog(
            activity, title, message,
            yes, no, yesListener, noListener, 0
        )
    }

    fun buildDialog(
        activity: Activity,
        title: CharSequence?,
        message: CharSequence?,
        yes: CharSequence?,
        no: CharSequence?,
        yesListener: View.OnClickListener?,
        noListener: View.OnClickListener?,
        layout: Int
    ): ConfirmDialog {
        val dialog = ConfirmDialog(activity).title(title)
            .message(message)
            .positiveButton(yes, yesListener)
            .negativeButton(no, noListener)
        // Zero or a negative id keeps ConfirmDialog's default layout; createDialog always passes
        // 0.
        if (layout > 0) {
            dialog.customLayout(layout)
        }
        dialog.create()
        return dialog
    }

    private fun swallowKey(di: DialogInterface?, i: Int, event: KeyEvent?): Boolean = true

    private fun invokeListener(listener: View.OnClickListener?, di: DialogInterface?) {
        // The dialog argument is ignored and the listener gets a null view, so listeners must not
        // rely on the view.
        listener?.onClick(null)
    }
}
