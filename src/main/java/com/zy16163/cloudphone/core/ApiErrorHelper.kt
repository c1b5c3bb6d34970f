/*
 * Reads the code, message and data of an ApiResult and logs failures, then exposes these four
 * operations under many names, as helper members and as Kotlin extensions. Every alias ends in
 * errorCode, errorMessage, dataOrNull or log, so changing one of those four changes all its
 * callers. Success gives code 0 and an empty message. Failure carries the server's code and
 * message. ErrorResult gives an HTTP status or -1, with one fixed network message.
 */
package com.zy16163.cloudphone.core

import retrofit2.HttpException

/**
 * [ApiResult] 的错误码、错误信息与数据的读取。
 */
object ApiErrorHelper {
    /**
     * The code for an ErrorResult whose throwable is not an HttpException.
     */
    const val NETWORK_ERROR = -1
    private const val NETWORK_MESSAGE = "网络异常，请稍后重试"

    @JvmStatic
    fun errorCode(result: ApiResult<*>): Int = when (result) {
        is ApiResult.Success -> 0
        is ApiResult.Failure -> result.code
        is ApiResult.ErrorResult -> (result.throwable as? HttpException)?.code() ?: NETWORK_ERROR
    }

    @JvmStatic
    fun errorMessage(result: ApiResult<*>): String = when (result) {
        is ApiResult.Success -> ""
        is ApiResult.Failure -> result.message
        is ApiResult.ErrorResult -> NETWORK_MESSAGE
    }

    @JvmStatic
    fun <T> dataOrNull(result: ApiResult<T>): T? = (result as? ApiResult.Success<T>)?.data

    @JvmStatic
    fun isSuccess(result: ApiResult<*>) = result is ApiResult.Success

    /** 记录错误（不提示用户）。 */
    @JvmStatic
    fun log(result: ApiResult<*>) {
        // ErrorResult is logged with its throwable for the stack trace. Failure logs its code and
        // message. Success logs nothing.
        if (result is ApiResult.ErrorResult) {
            Logger2.warn("ApiResult", "request error ${errorCode(result)}", result.throwable)
        } else if (result is ApiResult.Failure) {
            Logger2.warn("ApiResult", "request failed ${result.code} ${result.message}")
        }
    }

    /**
     * Java-facing aliases of errorCode; each returns the same number.
     */
    @JvmStatic fun getErrorCode(result: ApiResult<*>) = errorCode(result)
    @JvmStatic fun code(result: ApiResult<*>) = errorCode(result)
    @JvmStatic fun getCode(result: ApiResult<*>) = errorCode(result)
    @JvmStatic fun check(result: ApiResult<*>) = errorCode(result)
    @JvmStatic fun handleError(result: ApiResult<*>) = errorCode(result)

    /** 失败时把错误码与信息交给 [onError]。 */
    inline fun handleError(result: ApiResult<*>, onError: (Int, String) -> Unit) {
        // This overload is inline and not @JvmStatic, so only Kotlin can call it. Java sees only
        // the one-argument handleError, which returns the code.
        if (result !is ApiResult.Success) onError(errorCode(result), errorMessage(result))
    }
    /**
     * Aliases of errorMessage, dataOrNull and log.
     */
    @JvmStatic fun getErrorMessage(result: ApiResult<*>) = errorMessage(result)
    @JvmStatic fun message(result: ApiResult<*>) = errorMessage(result)
    @JvmStatic fun getMessage(result: ApiResult<*>) = errorMessage(result)
    @JvmStatic fun toMessage(result: ApiResult<*>) = errorMessage(result)
    @JvmStatic fun <T> unwrap(result: ApiResult<T>) = dataOrNull(result)
    @JvmStatic fun <T> unwrapOrNull(result: ApiResult<T>) = dataOrNull(result)
    @JvmStatic fun <T> getData(result: ApiResult<T>) = dataOrNull(result)
    @JvmStatic fun report(result: ApiResult<*>) = log(result)
    @JvmStatic fun handle(result: ApiResult<*>) = log(result)
    @JvmStatic fun notifyError(result: ApiResult<*>) = log(result)
    @JvmStatic fun logError(result: ApiResult<*>) = log(result)
}

/**
 * Extension properties give Kotlin callers result.code, result.message and the like. Each getter
 * recomputes through the helper on every read.
 */
val ApiResult<*>.code: Int get() = ApiErrorHelper.errorCode(this)
val ApiResult<*>.message: String get() = ApiErrorHelper.errorMessage(this)
val ApiResult<*>.errorCode: Int get() = ApiErrorHelper.errorCode(this)
val ApiResult<*>.errorMessage: String get() = ApiErrorHelper.errorMessage(this)
val ApiResult<*>.msg: String get() = ApiErrorHelper.errorMessage(this)
/**
 * Renamed on the JVM because a getter named isSuccess would clash with the isSuccess() function
 * below.
 */
@get:JvmName("isSuccessful")
val ApiResult<*>.isSuccess: Boolean get() = this is ApiResult.Success
val <T> ApiResult<T>.data: T? get() = ApiErrorHelper.dataOrNull(this)
val <T> ApiResult<T>.dataOrNull: T? get() = ApiErrorHelper.dataOrNull(this)

fun ApiResult<*>.code(): Int = ApiErrorHelper.errorCode(this)
@JvmName("getCodeOf")
fun ApiResult<*>.getCode(): Int = ApiErrorHelper.errorCode(this)
fun ApiResult<*>.errorCode(): Int = ApiErrorHelper.errorCode(this)
@JvmName("getErrorCodeOf")
fun ApiResult<*>.getErrorCode(): Int = ApiErrorHelper.errorCode(this)
fun ApiResult<*>.failureCode(): Int = ApiErrorHelper.errorCode(this)
fun ApiResult<*>.message(): String = ApiErrorHelper.errorMessage(this)
@JvmName("getMessageOf")
fun ApiResult<*>.getMessage(): String = ApiErrorHelper.errorMessage(this)
fun ApiResult<*>.errorMessage(): String = ApiErrorHelper.errorMessage(this)
@JvmName("getErrorMessageOf")
fun ApiResult<*>.getErrorMessage(): String = ApiErrorHelper.errorMessage(this)
fun ApiResult<*>.failureMessage(): String = ApiErrorHelper.errorMessage(this)
fun ApiResult<*>.localizedErrorMsg(): String = ApiErrorHelper.errorMessage(this)
fun ApiResult<*>.showMsg(): String = ApiErrorHelper.errorMessage(this)
fun ApiResult<*>.getError(): String = ApiErrorHelper.errorMessage(this)
fun ApiResult<*>.isSuccess(): Boolean = this is ApiResult.Success
/**
 * True for both Failure and ErrorResult.
 */
fun ApiResult<*>.isError(): Boolean = this !is ApiResult.Success
/**
 * Same test as isSuccess.
 */
fun ApiResult<*>.isLogUploaded(): Boolean = this is ApiResult.Success
/** 验证码、账号校验类的业务错误（21xx）。 */
fun ApiResult<*>.isAuthFailure(): Boolean = this is ApiResult.Failure && code in 2100..2199
fun <T> ApiResult<T>.data(): T? = ApiErrorHelper.dataOrNull(this)
/**
 * The caller chooses T and the cast is unchecked, so a wrong T fails only where the value is used
 * as T.
 */
@Suppress("UNCHECKED_CAST")
@JvmName("getDataOf")
fun <T> ApiResult<*>.getData(): T? = (this as? ApiResult.Success<*>)?.data as T?
fun <T> ApiResult<T>.dataOrNull(): T? = ApiErrorHelper.dataOrNull(this)
@JvmName("getDataOrNullOf")
fun <T> ApiResult<T>.getDataOrNull(): T? = ApiErrorHelper.dataOrNull(this)
fun <T> ApiResult<T>.unwrap(): T? = ApiErrorHelper.dataOrNull(this)
fun <T> ApiResult<T>.unwrapOrNull(): T? = ApiErrorHelper.dataOrNull(this)
fun ApiResult<*>.log() = ApiErrorHelper.log(this)
fun ApiResult<*>.logError() = ApiErrorHelper.log(this)
/**
 * These allow val (code, message) = result.
 */
operator fun ApiResult<*>.component1(): Int = ApiErrorHelper.errorCode(this)
operator fun ApiResult<*>.component2(): String = ApiErrorHelper.errorMessage(this)

/** 未登录（1006）时退出登录。 */
fun ApiResult<*>.checkLogin() {
    // Only code 1006 triggers the logout, through the AccountProvider from ServiceLocator; any
    // other code does nothing.
    if (errorCode() == 1006) ServiceLocator.get(AccountProvider::class.java).doLogout()
}

/** 成功时调用 [success]，否则 [fail]（错误码与信息）。 */
fun <T> ApiResult<T>.onResult(success: (T) -> Unit, fail: (Int, String) -> Unit) {
    // Inside the Success branch, data is Success's own property, so success receives the value
    // even when it is null.
    if (this is ApiResult.Success) success(data) else fail(errorCode(), errorMessage())
}

fun <T> ApiResult<T>.handleResult(success: (T) -> Unit, fail: (Int, String) -> Unit) = onResult(success, fail)

fun <T> ApiResult<T>.dispatch(success: SuccessCallback<T>?, fail: ErrorCallback?) {
    // A null callback for the branch taken means nothing happens.
    if (this is ApiResult.Success) success?.onSuccess(data) else fail?.onResult(errorCode(), errorMessage())
}

/**
 * Shows msg through ToastUtils; msg may be null.
 */
fun toast(msg: String?) = ToastUtils.showToastText(msg)

fun String?.showError() = ToastUtils.showToastText(this)

// 设备、转移、授权页面的调用名
fun ApiResult<*>.handle() = ApiErrorHelper.log(this)
/**
 * Like handle, these only log; none of them shows anything to the user.
 */
fun ApiResult<*>.reportFailure() = ApiErrorHelper.log(this)
fun ApiResult<*>.markHandled() = ApiErrorHelper.log(this)
fun ApiResult<*>.ensureError() = ApiErrorHelper.log(this)
fun ApiResult<*>.handleFailure() = ApiErrorHelper.log(this)
fun ApiResult<*>.getDisplayMessage(): String = ApiErrorHelper.errorMessage(this)
/**
 * Logs "success" without looking at the result, so it does so for a failure too.
 */
fun ApiResult<*>.markSuccess() = Logger2.info("ApiResult", "success")
fun ApiResult<*>.logSuccess() = markSuccess()
fun ApiResult<*>.handleSuccess() = markSuccess()
/** 服务器拒绝了转移（业务错误，而非网络错误）。 */
fun ApiResult<*>.isTransferFailed(): Boolean = this is ApiResult.Failure
/** 成功时的数据；只在确定成功后使用。 */
val <T> ApiResult<T>.requireData: T get() = (this as ApiResult.Success<T>).data
/**
 * These also only log.
 */
fun ApiResult<*>.report() = ApiErrorHelper.log(this)
fun ApiResult<*>.error() = ApiErrorHelper.log(this)
