/*
 * Sees every server reply before the caller does (on the request's worker thread), with the
 * request's full address; returning false means the listener has dealt with the reply, and the
 * caller's callback is not run.
 */
package com.auth.app16.cores.api_helper

interface HttpListener {
    fun onListener(url: String, mEntity: DataFrameEntity): Boolean
}
