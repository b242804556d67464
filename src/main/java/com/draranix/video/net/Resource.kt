/*
 * Wraps a server reply as a code, optional data and a message. handleResponse unpacks a Retrofit
 * response and calls succ only when the body's code is SUCCESS and its data is non-null. Any other
 * body goes to error with its own code and msg. A non-2xx HTTP status goes to error with errorMsg,
 * and a null body calls neither callback.
 */
package com.draranix.video.net

import retrofit2.Response

data class Resource<T>(val code: Int, val data: T?, val msg: String) {

    companion object {
        const val SUCCESS: Int = 1
        const val ERROR: Int = -1

        var errorMsg: String = "网络连接失败，请稍候重试"

        /**
         * With an ERROR code, the given msg is replaced by the shared errorMsg.
         */
        fun <T> create(code: Int, data: T?, msg: String): Resource<T> {
            return if (code != ERROR) {
                Resource(code, data, msg)
            } else {
                Resource(code, data, errorMsg)
            }
        }

        fun <T> success(data: T?): Resource<T> {
            return Resource(SUCCESS, data, "")
        }

        fun <T> handleResponse(
            result: Response<Resource<T>>,
            succ: (T) -> Unit,
            error: (Int, String) -> Unit
        ) {
            if (result.isSuccessful) {
                val resource = result.body()
                resource?.let {
                    if (it.code == SUCCESS && it.data != null) {
                        succ(it.data)
                    } else if (it.data != null) {
                        error(it.code, it.msg)
                    } else {
                        error(it.code, it.msg)
                    }
                }
            } else {
                error(result.code(), errorMsg)
            }
        }
    }
}
