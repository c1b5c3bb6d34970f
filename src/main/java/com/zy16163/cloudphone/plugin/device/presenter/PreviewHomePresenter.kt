/*
 * Restores, shows and saves the device group filter and the sort order on a preview screen, and
 * reports each choice to the host through PreviewHomeView. onAttach must run first. It stores the
 * Context that every popup and row view is built with, reads the saved group id and sort key from
 * the "device_display_config" preferences, and matches the saved group against the group list.
 * showGroupMenu and showSortMenu build PopupWindow lists of rows anchored below their buttons.
 * Tapping a row updates the in-memory selection, writes it back to the same preferences and
 * notifies the view. selectedGroupId and selectedSortKey are the shared state that drives row
 * highlighting and the sort button label.
 */
package com.zy16163.cloudphone.plugin.device.presenter

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import com.zy16163.cloudphone.api.device.data.DeviceGroupInfo
import com.zy16163.cloudphone.core.ActionBarStyle
import com.zy16163.cloudphone.core.ColorRes2
import com.zy16163.cloudphone.core.DeviceService
import com.zy16163.cloudphone.core.FragmentPreviewHomeBinding
import com.zy16163.cloudphone.core.SharedPrefs
import com.zy16163.cloudphone.core.PopupHelper
import com.zy16163.cloudphone.core.ServiceLocator
import com.zy16163.cloudphone.core.SingleListBinding
import com.zy16163.cloudphone.core.StringRes3
import com.zy16163.cloudphone.core.dpToPx
import com.zy16163.cloudphone.core.getColor2
import com.zy16163.cloudphone.core.getData
import com.zy16163.cloudphone.core.getDrawableWithContext
import com.zy16163.cloudphone.core.getError
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.intDpToPx
import com.zy16163.cloudphone.core.isSuccess
import com.zy16163.cloudphone.core.setOnClickFastListener
import com.zy16163.cloudphone.core.toast
import kotlinx.coroutines.async

/**
 * Group loading runs in lifecycleCoroutineScope with launchWhenCreated, so that work is suspended
 * while the host lifecycle is below CREATED.
 */
class PreviewHomePresenter(
    val viewInterface: PreviewHomeView,
    private val lifecycleCoroutineScope: LifecycleCoroutineScope,
    private val viewBinding: FragmentPreviewHomeBinding
) {
    /**
     * Receives every group or sort choice, whether it was restored in onAttach or picked from a
     * popup.
     */
    interface PreviewHomeView {
        fun onGroupSelected(group: DeviceGroupInfo)
        fun onSortSelected(sortKey: String)
    }

    /**
     * Set only in onAttach, so building any popup or row before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    /**
     * Starts as the all-groups id until a saved value or a tap replaces it. It is also reset to
     * that id when the saved group is not in the loaded list.
     */
    private var selectedGroupId: String = DeviceGroupInfo.allGroupId
    /**
     * An empty key means no explicit sort: updateSortLabel shows the default label, and no sort
     * row is highlighted because no option key is empty.
     */
    private var selectedSortKey: String = ""

    fun onAttach(context: Context) {
        this.context = context
        // When nothing is saved, the current field value is kept, which on first attach is the
        // all-groups id.
        selectedGroupId = SharedPrefs.named("device_display_config")
            .getString("selected_group") ?: selectedGroupId
        selectedSortKey = SharedPrefs.named("device_display_config")
            .getString("selected_sort") ?: ""
        // Runs before the group lookup so the sort label reflects the restored key even while the
        // coroutine below is still pending.
        updateSortLabel()
        
        // The two built-in groups need no server list, so they are reported at once and only
        // refreshDeviceGroup is called before returning.
        if(selectedGroupId == DeviceGroupInfo.allGroupId) {
            viewInterface.onGroupSelected(DeviceGroupInfo.allGroup)
            ServiceLocator.get("device", DeviceService::class.java).refreshDeviceGroup()
            return
        }
        if(selectedGroupId == DeviceGroupInfo.noGroupId) {
            viewInterface.onGroupSelected(DeviceGroupInfo.noGroup)
            ServiceLocator.get("device", DeviceService::class.java).refreshDeviceGroup()
            return
        }
        
        // A saved custom group id has to be matched against the group list, which is fetched
        // without forcing a refresh.
        lifecycleCoroutineScope.launchWhenCreated {
            val result = ServiceLocator.get("device", DeviceService::class.java)
                .getAllGroups(forceRefresh = false)
            // A failure only shows a toast and does not stop the flow. When no data came back, the
            // default groups are used instead.
            if (!result.isSuccess()) {
                toast(result.getError())
            }
            val list = result.getData()
                ?: ServiceLocator.get("device", DeviceService::class.java).getDefaultGroups()
            applySelectedGroup(list)
        }
    }
    private fun applySelectedGroup(list: List<DeviceGroupInfo>) {
        // Example: if the saved id belongs to a group that is no longer in the list, nothing
        // matches and the selection falls back to all groups. The reset id is not written back to
        // preferences here.
        val group = list.firstOrNull { it.id == selectedGroupId }
        if(group == null) {
            selectedGroupId = DeviceGroupInfo.allGroupId
            viewInterface.onGroupSelected(DeviceGroupInfo.allGroup)
        } else {
            viewInterface.onGroupSelected(group)
        }
    }

    /**
     * Loads the group list the same way onAttach does, then shows it. The async/await pair wraps a
     * single call, so the popup appears only after that load finishes.
     */
    fun showGroupMenu() {
        lifecycleCoroutineScope.launchWhenCreated {
            val groupResponseDeferred = async {
                ServiceLocator.get("device", DeviceService::class.java)
                    .getAllGroups(forceRefresh = false)
            }
            val result = groupResponseDeferred.await()
            if (!result.isSuccess()) {
                toast(result.getError())
            }
            val list = result.getData()
                ?: ServiceLocator.get("device", DeviceService::class.java).getDefaultGroups()
            showGroupList(list)
        }
    }

    private fun showGroupList(list: List<DeviceGroupInfo>) {
        val itemHeight = 55.intDpToPx()
        // Drop whole rows until the popup fits in 70% of the root view's height
        val popupHeight = (list.size * itemHeight).let {
            // Example: with 55 dp rows at 3 px per dp (165 px) and a 2000 px root, the limit is
            // 1400 px. Ten groups give 1650 px, and two subtractions bring it to 1320 px, which is
            // exactly 8 whole rows.
            if (it > viewBinding.root.height * 0.7) {
                var calc = it
                while (calc > viewBinding.root.height * 0.7) {
                    calc -= itemHeight
                }
                calc
            } else it
        }

        // A new popup and new rows are built on each call, so the highlighted row reflects the
        // current selectedGroupId.
        val popupBinding = SingleListBinding.inflate(LayoutInflater.from(context))
        val popup = PopupWindow(
            popupBinding.root,
            248.intDpToPx(),
            popupHeight,
            true
        )
        PopupHelper.applyPopupStyle(popup)
        val listContainer = popupBinding.listContainer

        list.forEachIndexed { index, group ->
            val itemView = createGroupItemView(group, index == list.size - 1)
            itemView.isSelected = selectedGroupId == group.id
            // The selection is stored, reported and saved before the popup closes. Dismissing runs
            // the listener below, which clears the button's selected state.
            itemView.setOnClickFastListener {
                selectedGroupId = group.id
                viewInterface.onGroupSelected(group)
                SharedPrefs.named("device_display_config").putString("selected_group", selectedGroupId)
                popup.dismiss()
            }
            listContainer.addView(
                itemView,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    55.intDpToPx()
                )
            )
        }
        val location = IntArray(2)
        viewBinding.groupButton.getLocationInWindow(location)
        // getLocationInWindow puts x at index 0 and y at index 1. Adding the button height places
        // the popup at the button's bottom edge, and the offset moves it 8 dp lower.
        val y = location[1] + viewBinding.groupButton.height
        val offset = 8.intDpToPx()

        // The x offset is 8 dp from the window's left edge, not the button's x, unlike the sort
        // popup.
        popup.showAtLocation(
            viewBinding.groupButton,
            Gravity.TOP or Gravity.LEFT,
            offset,
            y + offset
        )
        // The dismiss listener undoes the highlight set just below, whatever closes the popup.
        popup.setOnDismissListener {
            viewBinding.groupButton.isSelected = false
        }
        viewBinding.groupButton.isSelected = true
    }
    /**
     * Row layout: a 24 dp check icon pinned to the end, and a one-line label spanning the row with
     * a 32 dp end margin so it stops before the icon. Every row except the last also gets a 0.5 dp
     * bottom divider. The caller marks the chosen row through isSelected; nothing here changes
     * visibility.
     */
    private fun createGroupItemView(group: DeviceGroupInfo, isLast: Boolean): View {
        val container = ConstraintLayout(context).apply {
            setPadding(
                16.intDpToPx(),
                0,
                16.intDpToPx(),
                0
            )
        }

        val iconView = ImageView(context).apply {
            setImageDrawable(ActionBarStyle.itemCheck.getDrawableWithContext())
        }
        container.addView(
            iconView,
            ConstraintLayout.LayoutParams(
                24.intDpToPx(),
                24.intDpToPx()
            ).apply {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
        )

        val textView = TextView(context).apply {
            setTextColor(ColorRes2.itemText.getColor2())
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            // Shows the name followed by the device count in parentheses; for example, a group
            // named Work with 3 devices reads Work(3).
            text = "${group.name}(${group.devicesCount})"
        }
        container.addView(
            textView,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                // MATCH_CONSTRAINT between the parent's start and end, minus this margin, gives
                // the text the width left of the icon. Long names are cut with an ellipsis.
                setMarginEnd(32.intDpToPx())
            }
        )

        if (!isLast) {
            val divider = View(context).apply {
                background = ColorDrawable(ColorRes2.divider.getColor2())
            }
            container.addView(
                divider,
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    0.5f.dpToPx()
                ).apply {
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }
            )
        }

        return container
    }

    /**
     * A fixed list of key-label pairs. The keys are what gets saved and passed to onSortSelected,
     * and they must match the cases in updateSortLabel.
     */
    fun showSortMenu() {
        val options = listOf(
            "expire_time_asc" to StringRes3.sortExpireTimeAsc.getStringRes(),
            "expire_time_desc" to StringRes3.sortExpireTimeDesc.getStringRes(),
            "mobile_type_index_asc" to StringRes3.sortMobileTypeAsc.getStringRes(),
            "mobile_type_index_desc" to StringRes3.sortMobileTypeDesc.getStringRes(),
        )

        // With four fixed rows no height clamp is applied, unlike the group list: 4 × 55 dp gives
        // a 220 dp popup.
        val popupHeight = options.size * 55.intDpToPx()

        val popupBinding = SingleListBinding.inflate(LayoutInflater.from(context))
        
        val popup = PopupWindow(
            popupBinding.root,
            248.intDpToPx(),
            popupHeight,
            true
        )
        PopupHelper.applyPopupStyle(popup)
        val listContainer = popupBinding.listContainer

        options.forEachIndexed { index, (value, label) ->
            val itemView = createSortItemView(label, value, index == options.size - 1)
            itemView.isSelected = selectedSortKey == value
            // The key is saved and the button label updated before the view is told about the new
            // sort, and only then does the popup close.
            itemView.setOnClickFastListener {
                selectedSortKey = value
                SharedPrefs.named("device_display_config").putString("selected_sort", selectedSortKey)
                updateSortLabel()
                viewInterface.onSortSelected(selectedSortKey)
                popup.dismiss()
            }
            listContainer.addView(
                itemView,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    55.intDpToPx()
                )
            )
        }

        val location = IntArray(2)
        viewBinding.sortButton.getLocationInWindow(location)
        val y = location[1] + viewBinding.sortButton.height
        val offset = 8.intDpToPx()
        // Aligned to the sort button's own left edge, using the x that getLocationInWindow
        // returned.
        popup.showAtLocation(
            viewBinding.sortButton,
            Gravity.TOP or Gravity.LEFT,
            location[0],
            y + offset
        )
        popup.setOnDismissListener {
            viewBinding.sortButton.isSelected = false
        }
        viewBinding.sortButton.isSelected = true
    }

    private fun updateSortLabel() {
        // Any key outside the four options, including the empty default, shows the default sort
        // label.
        viewBinding.sortButton.text = when(selectedSortKey) {
            "mobile_type_index_desc" -> StringRes3.sortMobileTypeDesc.getStringRes()
            "expire_time_desc" -> StringRes3.sortExpireTimeDesc.getStringRes()
            "expire_time_asc" -> StringRes3.sortExpireTimeAsc.getStringRes()
            "mobile_type_index_asc" -> StringRes3.sortMobileTypeAsc.getStringRes()
            else -> StringRes3.sortDefault.getStringRes()
        }
    }

    /**
     * Builds the same row layout as createGroupItemView, with the given label as the text.
     */
    private fun createSortItemView(
        label: String,
        sortKey: String,
        isLast: Boolean
    ): View {
        val container = ConstraintLayout(context).apply {
            setPadding(
                16.intDpToPx(),
                0,
                16.intDpToPx(),
                0
            )
        }

        val iconView = ImageView(context).apply {
            setImageDrawable(ActionBarStyle.itemCheck.getDrawableWithContext())
        }
        container.addView(
            iconView,
            ConstraintLayout.LayoutParams(
                24.intDpToPx(),
                24.intDpToPx()
            ).apply {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
        )

        val textView = TextView(context).apply {
            setTextColor(ColorRes2.itemText.getColor2())
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            text = label
        }
        container.addView(
            textView,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                setMarginEnd(32.intDpToPx())
            }
        )

        // Every row except the last gets the bottom divider, so there is no line under the final
        // entry.
        if (!isLast) {
            val divider = View(context).apply {
                background = ColorDrawable(ColorRes2.divider.getColor2())
            }
            container.addView(
                divider,
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    0.5f.dpToPx()
                ).apply {
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }
            )
        }

        return container
    }
}
