/*
 * Lists readable image, video and APK files on external storage by querying Android's MediaStore,
 * and returns them as model objects or File handles. queryMediaInfo runs the image and video
 * queries at the same time on the IO dispatcher, merges the two lists and sorts them newest first
 * with the nested comparator. Each query builds a MIME-type selection from the requested set and
 * walks the cursor. It drops rows whose path is empty or unreadable, or whose size comes out as
 * zero, and closes the cursor in finally. Exceptions are logged, and the rows collected before the
 * failure are still returned.
 */
package com.zy16163.cloudphone.api.filemanager

import android.content.Context
import android.database.Cursor
import android.provider.MediaStore
import com.zy16163.cloudphone.api.filemanager.data.FileInfo
import com.zy16163.cloudphone.api.filemanager.data.ImageInfo
import com.zy16163.cloudphone.api.filemanager.data.VideoInfo
import com.zy16163.cloudphone.core.Logger2
import java.io.File
import java.util.ArrayList
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

object MediaStoreScanner {
    private const val TAG = "MediaStoreScanner"

    /**
     * Returns readable, non-empty images matching the requested MIME types, ordered by the
     * provider by DATE_MODIFIED descending; an empty set leaves both the selection text and its
     * argument array empty.
     */
    private suspend fun queryImageInfo(context: Context, imgMimeType: Set<ImageInfo.ImageMimeType>): LinkedList<ImageInfo> = withContext(Dispatchers.IO) {
        val imageInfoList: LinkedList<ImageInfo> = LinkedList<ImageInfo>()
        var cursor: Cursor? = null
        val sql = StringBuilder()
        val sqlArgs: MutableList<String> = ArrayList()

        // ALL_IMAGE overrides every other entry in the set: only its mime value is bound, as a
        // LIKE pattern rather than an exact match.
        if (imgMimeType.contains(ImageInfo.ImageMimeType.ALL_IMAGE)) {
            sql.append(MediaStore.Images.Media.MIME_TYPE).append(" LIKE ?")
            sqlArgs.add(ImageInfo.ImageMimeType.ALL_IMAGE.mime)
        } else if (imgMimeType.isNotEmpty()) {
            sql.append("(")
            for (type in imgMimeType) {
                // Each type adds one placeholder and one argument in the same order, so two types
                // give "(mime_type=? OR mime_type=? OR  1 = 0) " with two bound values.
                sql.append(MediaStore.Images.Media.MIME_TYPE).append("=? OR ")
                sqlArgs.add(type.mime)
            }
            // always-false term closes the trailing OR
            sql.append(" 1 = 0) ")
        }
        try {
            // The content resolver is reached through a safe call, so a null resolver or a null
            // cursor simply yields an empty list.
            cursor = context.contentResolver?.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.MIME_TYPE), sql.toString(), sqlArgs.toTypedArray(), MediaStore.Images.Media.DATE_MODIFIED + " DESC")
            cursor?.let {
                while (it.moveToNext()) {
                    val idx = it.getColumnIndex(MediaStore.Images.Media.DATA)
                    if (idx > -1) {
                        val path = it.getString(idx)
                        if (!path.isNullOrEmpty()) {
                            val file = File(path)
                            // A row listed by MediaStore is still skipped when the file at its
                            // path cannot be read by this process.
                            if (file.canRead()) {
                                val sizeIdx = it.getColumnIndex(MediaStore.Images.Media.SIZE)
                                val dateModifiedIdx = it.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)
                                val mimeTypeIdx = it.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)
                                val info = ImageInfo()
                                info.filePath = path
                                info.fileName = path.substringAfterLast('/')
                                // The provider's size is preferred; the file length on disk is
                                // used only when the column is missing or null.
                                info.fileSize = if (sizeIdx > -1 && !it.isNull(sizeIdx)) {
                                    it.getLong(sizeIdx)
                                } else {
                                    file.length()
                                }
                                // dateModified keeps the ImageInfo default when the column is
                                // absent and becomes 0 when the value is null, so such rows sort
                                // last in queryMediaInfo.
                                if (dateModifiedIdx > -1) {
                                    info.dateModified = if (!it.isNull(dateModifiedIdx)) {
                                        it.getLong(dateModifiedIdx)
                                    } else {
                                        0
                                    }
                                }
                                if (mimeTypeIdx > -1) {
                                    info.mimeType = it.getString(mimeTypeIdx)
                                }
                                // Zero-size entries are dropped, for example a row with a null
                                // size whose file length is also 0.
                                if (info.fileSize != 0L) imageInfoList.add(info)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A failure partway through the cursor still returns the images gathered up to that
            // row, because the list is returned after the catch.
            Logger2.e(TAG, e)
        } finally {
            cursor?.close()
        }
        imageInfoList
    }

    /**
     * Video counterpart of queryImageInfo with the same selection rules and row filters, plus a
     * duration column.
     */
    private suspend fun queryVideoInfo(context: Context, videoMimeType: Set<VideoInfo.VideoMimeType>): LinkedList<VideoInfo> = withContext(Dispatchers.IO) {
        val videoInfoList: LinkedList<VideoInfo> = LinkedList<VideoInfo>()
        var cursor: Cursor? = null
        val sql = StringBuilder()
        val sqlArgs: MutableList<String> = ArrayList()
        // ALL_VIDEO overrides every other requested type and is matched with LIKE.
        if (videoMimeType.contains(VideoInfo.VideoMimeType.ALL_VIDEO)) {
            sql.append(MediaStore.Video.Media.MIME_TYPE).append(" LIKE ?")
            sqlArgs.add(VideoInfo.VideoMimeType.ALL_VIDEO.mime)
        } else if (videoMimeType.isNotEmpty()) {
            sql.append("(")
            for (type in videoMimeType) {
                sql.append(MediaStore.Video.Media.MIME_TYPE).append("=? OR ")
                sqlArgs.add(type.mime)
            }
            // always-false term closes the trailing OR
            sql.append(" 1 = 0) ")
        }
        try {
            cursor = context.contentResolver?.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                arrayOf(
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.MIME_TYPE),
                sql.toString(),
                sqlArgs.toTypedArray(),
                MediaStore.Video.Media.DATE_MODIFIED + " DESC")
            cursor?.let {
                while (it.moveToNext()) {
                    val dataIdx = it.getColumnIndex(MediaStore.Video.Media.DATA)
                    if (dataIdx > -1) {
                        val path = it.getString(dataIdx)
                        if (!path.isNullOrEmpty()) {
                            val file = File(path)
                            if (file.canRead()) {
                                val sizeIdx = it.getColumnIndex(MediaStore.Video.Media.SIZE)
                                val dateModifiedIdx = it.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)
                                val durationIdx = it.getColumnIndex(MediaStore.Video.Media.DURATION)
                                val mimeTypeIdx = it.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)
                                val info = VideoInfo()
                                info.filePath = path
                                info.fileName = path.substringAfterLast('/')
                                info.fileSize = if (sizeIdx > -1 && !it.isNull(sizeIdx)) {
                                    it.getLong(sizeIdx)
                                } else {
                                    file.length()
                                }
                                if (dateModifiedIdx > -1) {
                                    info.dateModified = if (!it.isNull(dateModifiedIdx)) {
                                        it.getLong(dateModifiedIdx)
                                    } else {
                                        0
                                    }
                                }
                                // A missing duration column leaves the VideoInfo default; a null
                                // value becomes 0.
                                if (durationIdx > -1) {
                                    info.duration = if (!it.isNull(durationIdx)) {
                                        it.getLong(durationIdx)
                                    } else {
                                        0
                                    }
                                }
                                if (mimeTypeIdx > -1) {
                                    info.mimeType = it.getString(mimeTypeIdx)
                                }
                                // As with images, a zero resolved size excludes the video.
                                if (info.fileSize != 0L) videoInfoList.add(info)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger2.e(TAG, e)
        } finally {
            cursor?.close()
        }
        videoInfoList
    }

    /**
     * Merges the image and video results into one list sorted newest first by dateModified.
     */
    suspend fun queryMediaInfo(context: Context, imageMimeType: Set<ImageInfo.ImageMimeType>, videoMimeType: Set<VideoInfo.VideoMimeType>): List<FileInfo> {
        return withContext(Dispatchers.IO) {
            // Both async blocks start before either await, so the two MediaStore queries run at
            // the same time, and the awaits only wait for completion.
            val imageInfoListJob = async {
                queryImageInfo(context, imageMimeType)
            }
            val videoInfoListJob = async {
                queryVideoInfo(context, videoMimeType)
            }
            val imageInfoList = imageInfoListJob.await()
            val videoInfoList = videoInfoListJob.await()
            val result: MutableList<FileInfo> = ArrayList()
            // Images are added before videos. sortWith is stable, so items with equal dateModified
            // keep images ahead of videos.
            result.addAll(imageInfoList)
            result.addAll(videoInfoList)
            // Sorting zero or one element would change nothing, so it is skipped.
            if (result.size > 1) {
                result.sortWith(DateModifiedComparator())
            }
            return@withContext result
        }
    }

    /**
     * Returns readable files whose MediaStore MIME type is the Android package-archive type, in
     * whatever order the provider returns them.
     */
    suspend fun scanApkFile(context: Context): List<File> = withContext(Dispatchers.IO) {
        val result: MutableList<File> = ArrayList()
        var cursor: Cursor? = null
        try {
            Logger2.d(TAG, "start scan file")
            // The MIME type is written into the selection as a literal, so no selection arguments
            // are passed, and no sort order is requested.
            cursor = context.contentResolver.query(
                MediaStore.Files.getContentUri("external"),
                arrayOf(MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE),
                "(" + MediaStore.Files.FileColumns.MIME_TYPE + " like 'application/vnd.android.package-archive')",
                null,
                null
            )
            Logger2.d(TAG, "scan apk file, row count is " + cursor?.count)
            // Column indexes are resolved once before the loop; a null cursor gives -1 for both.
            val dataColumnIndex = cursor?.getColumnIndex(MediaStore.Files.FileColumns.DATA) ?: -1
            val mimeTypeColumnIndex = cursor?.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE) ?: -1
            // Comparing with true makes a null cursor end the loop at once and lets the smart cast
            // allow the non-null calls on cursor inside the body.
            while (cursor?.moveToNext() == true) {
                val path = if (dataColumnIndex > -1 && !cursor.isNull(dataColumnIndex)) {
                    cursor.getString(dataColumnIndex)
                } else {
                    null
                }
                // The MIME type is read only for the debug log and does not affect which files are
                // kept.
                val mimeType: String? = if (mimeTypeColumnIndex > -1 && !cursor.isNull(mimeTypeColumnIndex)) {
                    cursor.getString(mimeTypeColumnIndex)
                } else {
                    null
                }
                Logger2.d(TAG, "path: $path, mimeType: $mimeType")
                // Rows with a missing or null path column are skipped, and so are files this
                // process cannot read.
                if (path != null) {
                    val f = File(path)
                    if (f.canRead()) result.add(f)
                }
            }
        } catch (e: Exception) {
            // Logs the exception and falls through to return the files already collected.
            Logger2.e(TAG, e, "get file from mediastore fail")
        } finally {
            cursor?.close()
        }
        result
    }

    // newest first
    private class DateModifiedComparator : Comparator<FileInfo> {
        /**
         * The arguments are swapped so that the larger dateModified sorts first: left 200 and
         * right 100 gives compareValues(100, 200), which is negative, so left comes first.
         */
        override fun compare(left: FileInfo, right: FileInfo): Int {
            return compareValues(right.dateModified, left.dateModified);
        }
    }
}
