/*
 * Keeps a single shared RemitListener. onPlayingParam stores the listener and returns a new
 * RemitParamBuilder, and payingEnd clears the listener again.
 */
package com.auth.app16.sdk.remit.proxy

class RemitAgent private constructor() {

  var iPayListener: RemitListener? = null
    private set

  fun onPlayingParam(mListener: RemitListener?): RemitParamBuilder {
    iPayListener = mListener
    return RemitParamBuilder()
  }

  fun payingEnd() {
    iPayListener = null
  }

  companion object {
    private var mInstance: RemitAgent? = null

    @JvmStatic
    fun getInstance(): RemitAgent {
      // The instance is created lazily on the first call and then reused.
      return mInstance ?: RemitAgent().also { mInstance = it }
    }
  }
}
