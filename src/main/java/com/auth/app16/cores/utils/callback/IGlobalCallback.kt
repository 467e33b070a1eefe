/*
 * A callback kept by name in CallbackManager, run with one argument by whoever looks it up.
 */
package com.auth.app16.cores.utils.callback

fun interface IGlobalCallback {
    fun executeCallback(args: Any?)
}
