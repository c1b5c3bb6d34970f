/*
 * Shows one transfer record passed in the intent: its id, the number of transferred entries, the
 * formatted update time and the target phone number. The per-entry list appears only when entries
 * exist. If the record cannot be read, only the title is set and the fields keep their layout
 * defaults.
 */
package com.zy16163.cloudphone.plugin.device.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zy16163.cloudphone.api.device.data.TransferHistoryInfo
import com.zy16163.cloudphone.core.ActivityTransferHistoryDetailBinding
import com.zy16163.cloudphone.core.BaseActivity
import com.zy16163.cloudphone.core.DateUtils
import com.zy16163.cloudphone.core.Logger2
import com.zy16163.cloudphone.core.StringRes3
import com.zy16163.cloudphone.core.TransferDetailAdapter
import com.zy16163.cloudphone.core.getStringFormatted
import com.zy16163.cloudphone.core.getStringRes
import com.zy16163.cloudphone.core.intOrZero

class DeviceTransferHistoryDetailActivity : BaseActivity() {

    private lateinit var viewBinding: ActivityTransferHistoryDetailBinding

    @Suppress("DEPRECATION")
    private fun getTransferHistoryInfo(): TransferHistoryInfo? {
        if (intent == null) {
            return null;
        }
        val anySerializable: Any? = try {
            intent.getSerializableExtra("TRANSFER_HISTORY_INFO")
        } catch (e: Exception) {
            Logger2.w(e);
            null
        }
        return anySerializable as? TransferHistoryInfo
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityTransferHistoryDetailBinding.inflate(layoutInflater)
        setContentView(viewBinding.getRoot())
        supportActionBar?.title = StringRes3.transferRecordTitle.getStringRes()

        // A missing record ends setup here without finishing the activity.
        val transferHistoryInfo = getTransferHistoryInfo() ?: return
        viewBinding.transferIdText.text = transferHistoryInfo.id
        val transferDetailList = transferHistoryInfo.transferDetailList
        // A null list counts as zero, so a record without entries shows a count of 0.
        viewBinding.transferCountText.text =
            StringRes3.transferCountFormat.getStringFormatted(transferDetailList?.size.intOrZero())
        viewBinding.transferTimeText.text = DateUtils.formatDotDateTime(transferHistoryInfo.updateTimeInMills)
        viewBinding.targetPhoneText.text = transferHistoryInfo.toPhoneNumber
        // Null and empty lists both hide the section; in the else branch the list is known to be
        // non-null.
        if(transferDetailList.isNullOrEmpty()) {
            viewBinding.transferDetailLayout.visibility = View.GONE
        } else {
            viewBinding.transferDetailLayout.visibility = View.VISIBLE
            viewBinding.transferDetailRecycler.layoutManager = LinearLayoutManager(this)
            val adapter = TransferDetailAdapter()
            adapter.setContents(transferDetailList)
            // The adapter is notified over the full range after its contents are set, for example
            // (0, 3, null) for three entries, before it is attached to the list.
            adapter.onChanged(0, transferDetailList.size, null)
            viewBinding.transferDetailRecycler.adapter = adapter
        }
    }
}
