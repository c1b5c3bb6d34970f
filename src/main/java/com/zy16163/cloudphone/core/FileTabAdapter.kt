/*
 * Supplies the file picker's pager pages and tracks which one is shown. getItem builds each page
 * with copies of the APK lists, the shared selection LiveData, remainSpace and uploadedNames.
 * setPrimaryItem records the shown fragment, so currentFragment can expose the tree page while it
 * is on screen.
 */
package com.zy16163.cloudphone.core

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.MutableLiveData
import com.zy16163.cloudphone.api.filemanager.data.ApkInfo
import com.zy16163.cloudphone.api.filemanager.data.FileInfo
import com.zy16163.cloudphone.plugin.filemanager.fragment.ApkFileFragment
import com.zy16163.cloudphone.plugin.filemanager.fragment.FileTreeFragment
import com.zy16163.cloudphone.plugin.filemanager.fragment.MediaFileFragment

/**
 * Pages of the file picker: APKs, then (with storage access) album and file tree. Every page adds
 * its picks to [fileLiveData], refusing names in [uploadedNames] and picks beyond [remainSpace].
 */
class FileTabAdapter(
    fm: FragmentManager,
    private val storageGranted: Boolean,
    private val installedApkList: List<ApkInfo>?,
    private val unInstalledApkList: List<ApkInfo>?,
    private val fileLiveData: MutableLiveData<List<FileInfo>>,
    private val remainSpace: Long,
    private val uploadedNames: ArrayList<String>?
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Set on every setPrimaryItem call; null until the first one.
     */
    private var primary: Fragment? = null

    /**
     * The file tree page while it is the page shown; it keeps its own back stack of folders.
     */
    val currentFragment: FileTreeFragment?
        get() = primary as? FileTreeFragment

    /**
     * Without storage access only the APK page exists, so positions 1 and 2 are never requested.
     */
    override fun getCount(): Int = if (storageGranted) 3 else 1

    /**
     * FragmentPagerAdapter calls this only for a position whose fragment it cannot find in fm, so
     * these settings reach only newly created pages.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        // Null lists become empty ArrayList copies before they reach newInstance.
        0 -> (ApkFileFragment.newInstance(
            ArrayList(installedApkList.orEmpty()),
            ArrayList(unInstalledApkList.orEmpty())
        ) as ApkFileFragment).apply {
            setFileProvider(fileLiveData)
            setFileSizeLimit(remainSpace)
            setSelectedPaths(uploadedNames)
        }

        1 -> (MediaFileFragment.newInstance() as MediaFileFragment).apply {
            folderId = remainSpace
            selectedPaths = uploadedNames
            fileListFlow = fileLiveData
        }

        else -> FileTreeFragment.newInstance().apply {
            treeKey = remainSpace
            selectedPaths = uploadedNames
            fileLiveData = this@FileTabAdapter.fileLiveData
        }
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        // A non-Fragment object leaves primary null, and currentFragment then returns null too.
        primary = `object` as? Fragment
    }
}
