/*
 * The result callback for Java callers of HttpHelper.postString: the reply's data as text, the
 * failure, or the cancel (server unreachable); each does nothing unless overridden.
 */
package com.auth.app16.cores.api_helper

open class JavaResultHandlerImp<T> {

    open fun onResultRaw(jsonString: String) {
    }

    open fun failure(error: Error) {
    }

    open fun cancel() {
    }
}
