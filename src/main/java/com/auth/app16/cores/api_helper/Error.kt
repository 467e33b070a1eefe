/*
 * Why a request failed: the server's code (e.g. 400 when the session is gone) and its message,
 * or the HTTP status, or -1 when the reply could not be read.
 */
package com.auth.app16.cores.api_helper

class Error(val code: Int, val msg: String)
