/*
 * Shows installed packages as a selectable list and keeps the single current choice in the shared
 * selectedPackage LiveData. The adapter registers one delegate for view type 1, which inflates
 * AppItemBinding, fills in the app and package names, and marks a row as selected when it matches
 * the LiveData value. Tapping an unselected row stores that package, and then every content row is
 * rebound so the old highlight clears.
 */
package com.zy16163.cloudphone.core

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData as MutableValueLiveData
import com.zy16163.cloudphone.api.filemanager.data.InstalledPackageDetail

class BatchControlAppAdapter(
    val selectedPackage: MutableValueLiveData<InstalledPackageDetail>
) : MultiTypeAdapter() {

    companion object {
        private val TAG = "BatchControlAppAdapter"
        val VIEW_TYPE_APP = 1
    }

    init {
        registerDelegate(VIEW_TYPE_APP, object : ItemDelegate<AppViewHolder, InstalledPackageDetail>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
                return AppViewHolder(
                    AppItemBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                )
            }

            override fun onBindViewHolder(
                viewHolder: AppViewHolder,
                position: Int,
                viewType: Int,
                packageInfo: InstalledPackageDetail,
                payloads: List<Any>
            ) {
                viewHolder.bindPackage(packageInfo)
                // A row counts as selected only when both the package name and the launch activity
                // match, so two entries for one package with different launch activities stay
                // distinct.
                val isSelected = selectedPackage.value?.packageName == packageInfo.packageName &&
                        selectedPackage.value?.launchActivity == packageInfo.launchActivity
                viewHolder.setSelectedState(isSelected)
                viewHolder.setOnClickListener {
                    if (!viewHolder.isSelected()) {
                        selectedPackage.value = packageInfo
                    }
                    // This runs even when the tapped row was already selected. Rebinding the whole
                    // content range, from headerCount for contentCount items, refreshes both the
                    // previously selected row and the newly selected one.
                    notifyItemRangeChanged(headerCount, contentCount)
                }
            }
        })
    }

    class AppViewHolder(private val binding: AppItemBinding) : BaseViewHolder(binding.root) {
        fun bindPackage(packageInfo: InstalledPackageDetail) {
            binding.appName.text = packageInfo.appName
            binding.packageName.text = packageInfo.packageName
        }
    }
}
