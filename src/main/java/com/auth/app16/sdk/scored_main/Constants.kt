/*
 * Holds string keys and a numeric result code, exposed through the interface's companion object.
 */
package com.auth.app16.sdk.scored_main

interface Constants {
    companion object {

        const val PAY_WEB_VIEW_RESULT = "PayWebViewResult"
        const val RESULT_CODE_5 = 55
        const val PAY_WEB_VIEW_BACK = "PAY_WEB_VIEW_BACK"
    }
}
