/*
 * Declares the Retrofit suspend calls for the cloud storage file manager, for the apps on a device
 * and for upload tokens. Each call runs inside a coroutine and returns the server reply wrapped in
 * ApiResult. The file calls share two paths and the app calls share one. Retrofit tells them apart
 * only by method, and the server only by the body type each one serializes. The two token calls
 * differ only by the permanent=1 query, which is fixed in the GET path rather than passed as a
 * parameter.
 */
package com.zy16163.cloudphone.core

import com.zy16163.cloudphone.api.filemanager.data.BatchListAppParam
import com.zy16163.cloudphone.api.filemanager.data.BatchOperateAppParam
import com.zy16163.cloudphone.api.filemanager.data.DeleteFileParam
import com.zy16163.cloudphone.api.filemanager.data.DownloadParam
import com.zy16163.cloudphone.api.filemanager.data.FastShareFile
import com.zy16163.cloudphone.api.filemanager.data.InstallApkParam
import com.zy16163.cloudphone.api.filemanager.data.InstalledPackageResponse
import com.zy16163.cloudphone.api.filemanager.data.ListAllFileNameDetail
import com.zy16163.cloudphone.api.filemanager.data.ListAllFileNameParam
import com.zy16163.cloudphone.api.filemanager.data.ListFileDetail
import com.zy16163.cloudphone.api.filemanager.data.ListFileParam
import com.zy16163.cloudphone.api.filemanager.data.OperationResponse
import com.zy16163.cloudphone.api.filemanager.data.PushFileParam
import com.zy16163.cloudphone.api.filemanager.data.ResetFileParam
import com.zy16163.cloudphone.filepicker.FilePickerToken
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 云存储文件接口：文件操作都提交到 files 路径，由请求体的 action 区分
 * （list_all_file / list_name / push / install / delete / delete_db / download）；
 * 设备上的应用由 apps 路径的 action 区分（list / start / stop）。
 */
interface FileManagerApi {

    //==============云存储文件==============

    @POST("/api/v2/cloudmobile/files")
    suspend fun listFile(@Body param: ListFileParam): ApiResult<ListFileDetail>

    /**
     * Sharing listFile's path is allowed because each Retrofit method builds its own request; only
     * the serialized ListAllFileNameParam and the expected reply type differ.
     */
    @POST("/api/v2/cloudmobile/files")
    suspend fun listAllFileNames(@Body param: ListAllFileNameParam): ApiResult<ListAllFileNameDetail>

    /**
     * 把云存储中的文件推送到设备
     */
    @POST("/api/v2/cloudmobile/files")
    suspend fun pushFile(@Body param: PushFileParam): ApiResult<Any>

    /**
     * 在设备上安装云存储中的安装包
     */
    @POST("/api/v2/cloudmobile/files")
    suspend fun installApk(@Body param: InstallApkParam): ApiResult<Any>

    /**
     * Typed ApiResult<Any>, so callers get no typed data back and can only look at the wrapper
     * itself.
     */
    @POST("/api/v2/cloudmobile/files")
    suspend fun deleteFiles(@Body param: DeleteFileParam): ApiResult<Any>

    /**
     * 上传前清掉同名文件的记录
     */
    @POST("/api/v2/cloudmobile/files")
    suspend fun resetFiles(@Body param: ResetFileParam): ApiResult<Any>

    /**
     * 文件已上传到 download_url，通知服务器保存；code 为 0 表示成功
     */
    @POST("/api/v2/cloudmobile/files")
    suspend fun notifyDownload(@Body param: DownloadParam): ApiResult<OperationResponse>

    /**
     * 秒传：服务器已有相同 file_hash 的内容时 code 为 0，不必再上传
     */
    @POST("/api/v2/cloudmobile/files/fast_share")
    suspend fun fastShareFile(@Body param: FastShareFile): ApiResult<OperationResponse>

    //==============设备上的应用==============

    @POST("/api/v2/cloudmobile/apps")
    suspend fun listInstalledApps(@Body param: BatchListAppParam): ApiResult<InstalledPackageResponse>

    /**
     * Posts to the same apps path as listInstalledApps; the body type BatchOperateAppParam is all
     * that marks this request as an operation rather than a listing.
     */
    @POST("/api/v2/cloudmobile/apps")
    suspend fun batchOperateApp(@Body param: BatchOperateAppParam): ApiResult<Any>

    //==============上传令牌==============

    /**
     * 长期令牌，图片和视频用它上传
     */
    @GET("/api/v2/cloudmobile/file_picker/token?permanent=1")
    suspend fun getPermanentToken(): ApiResult<FilePickerToken>

    /**
     * 普通令牌，其他文件用它上传
     */
    @GET("/api/v2/cloudmobile/file_picker/token")
    suspend fun getToken(): ApiResult<FilePickerToken>
}
