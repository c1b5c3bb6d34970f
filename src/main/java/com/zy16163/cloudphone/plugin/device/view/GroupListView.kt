/*
 * Drop-down panel that lists device groups as generated rows and slides open from the top over a
 * dimming mask. setGroups builds one row per DeviceGroupInfo, caps the panel height and resets the
 * view to the collapsed state. toggleExpanded then animates the mask alpha and the panel's
 * translationY together, storing each running animator in its view's tag so a later toggle can
 * cancel it. A row tap reports its group through the select listener and collapses the panel,
 * setSelectedId marks a row by group id, and the show callback hears each open or close.
 */
package com.zy16163.cloudphone.plugin.device.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.core.ActivityHelper
import com.zy16163.cloudphone.core.ActionBarStyle
import com.zy16163.cloudphone.core.ColorRes2
import com.zy16163.cloudphone.core.GroupListViewBinding
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getDrawableWithContext
import com.zy16163.cloudphone.core.dpToPx
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.setOnClickFastListener

class GroupListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private val viewBinding: GroupListViewBinding

    /**
     * Last list given to setGroups; row click handlers and setSelectedId index into it by row
     * position.
     */
    private var groups: List<DeviceGroupInfo>? = null

    private var selectListener: ((DeviceGroupInfo) -> Unit)? = null
    private var showCallback: ((Boolean) -> Unit)? = null
    private var authorized = false
    private var groupSuffix: String? = null

    /**
     * True once toggleExpanded has opened the panel; setGroups resets it to false.
     */
    private var expanded: Boolean = false
    /**
     * Panel height in pixels, a whole multiple of the 55dp row height; its negative is also the
     * hidden translationY.
     */
    private var listHeight = 0
    /**
     * Duration in ms shared by both fades and slides; setGroups recomputes it from the panel
     * height.
     */
    private var animationDuration = 500L

    init {
        viewBinding = GroupListViewBinding.inflate(LayoutInflater.from(context), this)
        // Tapping the dimmed area outside the panel toggles, which closes the panel when it is
        // open.
        viewBinding.backgroundMask.setOnClickFastListener {
            toggleExpanded()
        }
    }

    /**
     * Builds one row: a 24dp icon pinned to the end, a single-line name that fills the width minus
     * a 32dp end margin so it ellipsizes before reaching the icon, and a bottom divider on every
     * row except the last. The row height comes from the LinearLayout params added in setGroups.
     */
    private fun createGroupItem(groupInfo: DeviceGroupInfo, isLast: Boolean): View {
        val group = ConstraintLayout(context)
        group.setPadding(16.intDpToPx(), 0, 16.intDpToPx(), 0)
        val checkView = ImageView(context)
        checkView.setImageDrawable(ActionBarStyle.groupItemIcon.getDrawableWithContext())
        group.addView(
            checkView, ConstraintLayout.LayoutParams(24.intDpToPx(), 24.intDpToPx()).apply {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            })
        val nameView = TextView(context)
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        nameView.maxLines = 1
        nameView.ellipsize = TextUtils.TruncateAt.END
        // The distinct colour and suffix apply only when the view is in authorized mode and the
        // group itself is authorized; for example, name A with suffix 3 shows A（3）, while a null
        // or empty suffix shows the name alone.
        if (groupInfo.isAuthorizedGroup() && authorized) {
            nameView.setTextColor(ColorRes2.authorizedGroupText.getColor2())
            nameView.text = if (groupSuffix.isNullOrEmpty()) groupInfo.name else
                "${groupInfo.name}（${groupSuffix}）"
        } else {
            nameView.text = groupInfo.name
            nameView.setTextColor(ColorRes2.primaryText.getColor2())
        }
        group.addView(nameView, ConstraintLayout.LayoutParams(0, -2).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            this.setMarginEnd(32.intDpToPx())
        })
        if (!isLast) {
            val dividerView = View(context)
            dividerView.background = ColorDrawable(ColorRes2.dividerColor.getColor2())
            group.addView(
                dividerView, ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, 0.5f.dpToPx().toInt()
                ).apply {
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }
            )
        }
        return group
    }


    // authorizedGroupNumber: 指定显示组名与真实的差异
    fun setGroups(
        list: List<DeviceGroupInfo>,
        authorized: Boolean = false,
        authorizedGroupNumber: String? = null
    ) {
        // Stored so click handlers resolve their group by index; the rows themselves are rebuilt
        // from scratch on every call.
        groups = list
        this.authorized = authorized
        groupSuffix = authorizedGroupNumber
        val container = viewBinding.groupContainer
        container.removeAllViews()
        list.forEachIndexed { index, it ->
            val groupItem = createGroupItem(it, index == list.size - 1)
            // In authorized mode, authorized groups are disabled and get no click listener, so
            // they cannot be chosen.
            if (authorized && it.isAuthorizedGroup())
                groupItem.isEnabled = false
            else groupItem.setOnClickFastListener {
                // Reads the stored list at click time; index matches the row position because rows
                // are added in list order.
                selectListener?.invoke(groups!![index])
                toggleExpanded()
            }
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 55.intDpToPx()
            )
            container.addView(groupItem, params)
        }
        // The panel is capped at 70% of screen height, shrinking by whole rows so no row is cut.
        // For example, with 55dp = 165px, 10 groups give 1650px; a 2000px screen caps at 1400, so
        // the loop steps to 1485 and then 1320.
        val maxHeight = ActivityHelper.getScreenSize().y * 0.7f
        listHeight = 55.intDpToPx() * list.size
        while (listHeight > maxHeight) {
            listHeight -= 55.intDpToPx()
        }
        // Scales the duration with height: 1320 * 300 / 1400 gives about 282 ms, so a panel at the
        // full cap takes 300 ms and an empty list takes 0.
        animationDuration = (listHeight * 300 / maxHeight).toLong()
        viewBinding.scrollMask.visibility = if (maxHeight > listHeight) VISIBLE else GONE
        // Resets to collapsed without animation: the mask is hidden and the panel is moved up by
        // its own height, out of sight.
        viewBinding.backgroundMask.visibility = View.GONE
        viewBinding.groupPanel.layoutParams = viewBinding.groupPanel.layoutParams.apply {
            height = listHeight
        }
        viewBinding.groupPanel.translationY = -listHeight.toFloat()
        expanded = false
    }

    fun toggleExpanded() {
        // Each animation starts from the view's current alpha or translationY, so reversing
        // mid-way continues from where the cancelled animation stopped.
        if (expanded) {
            (viewBinding.backgroundMask.tag as? ObjectAnimator)?.cancel()
            val alphaAnim = ObjectAnimator.ofFloat(
                viewBinding.backgroundMask,
                "alpha",
                viewBinding.backgroundMask.alpha,
                0f
            )
            alphaAnim.duration = animationDuration
            // The mask is hidden only when its fade-out ends, so the fade itself stays visible.
            alphaAnim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    viewBinding.backgroundMask.visibility = View.GONE
                }
            })
            viewBinding.backgroundMask.tag = alphaAnim
            alphaAnim.start()

            (viewBinding.groupPanel.tag as? ObjectAnimator)?.cancel()
            val objectAnimator = ObjectAnimator.ofFloat(
                viewBinding.groupPanel,
                "translationY",
                viewBinding.groupPanel.translationY,
                -listHeight.toFloat()
            )
            objectAnimator.duration = animationDuration
            viewBinding.groupPanel.tag = objectAnimator
            objectAnimator.start()
        } else {
            // The mask must be visible before the fade-in starts, or the alpha change would not
            // show; it is made so after cancelling a fade-out, whose end would hide it.
            (viewBinding.backgroundMask.tag as? ObjectAnimator)?.cancel()
            viewBinding.backgroundMask.visibility = View.VISIBLE
            val objectAnimator = ObjectAnimator.ofFloat(
                viewBinding.backgroundMask,
                "alpha",
                viewBinding.backgroundMask.alpha,
                1f
            )
            objectAnimator.duration = animationDuration
            viewBinding.backgroundMask.tag = objectAnimator
            objectAnimator.start()


            (viewBinding.groupPanel.tag as? ObjectAnimator)?.cancel()
            val transAnim = ObjectAnimator.ofFloat(
                viewBinding.groupPanel,
                "translationY",
                viewBinding.groupPanel.translationY,
                0f
            )
            transAnim.duration = animationDuration
            viewBinding.groupPanel.tag = transAnim
            transAnim.start()
        }
        // The flag and callback change at once, before the animations finish, so the callback
        // receives the new state while the panel is still moving.
        expanded = !expanded
        showCallback?.invoke(expanded)
    }

    fun setSelectedId(selectedId: String?) {
        // Gives -1 when no list is set or no group matches the id, in which case every row is
        // deselected.
        val index = groups?.indexOfFirst { it.id == selectedId } ?: -1
        val container = viewBinding.groupContainer
        for (index2 in 0 until container.childCount) {
            container.getChildAt(index2).isSelected = index2 == index
        }
    }

    fun setSelectListener(func: ((DeviceGroupInfo) -> Unit)) {
        selectListener = func
    }

    fun setShowCallback(func: ((Boolean) -> Unit)) {
        showCallback = func
    }
}
