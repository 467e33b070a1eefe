/*
 * The request-signing hook the configurator holds: HttpHelper hands it each request's path and
 * parameters, and sends the map it returns as the request body. source is the alphabet the
 * subclasses draw random key characters from.
 */
package com.auth.app16.cores.utils

abstract class TinsParamDecrypt {

    protected val source: String = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

    abstract fun onEncrypt(url: String, param: Map<String, Any>): Map<String, Any>

    abstract fun generateKey(tag: String): String
}
