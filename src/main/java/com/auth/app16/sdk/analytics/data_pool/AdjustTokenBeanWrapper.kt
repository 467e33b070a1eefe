/*
 * Keeps the current list of name-to-token pairs and turns an event name into a new AdjustEvent.
 * addAll replaces the whole list rather than merging. createAdjustEvent searches the list in order
 * and returns null when no name matches. AdjustLibInit.customEvent relies on that null to skip
 * unknown events.
 */
package com.auth.app16.sdk.analytics.data_pool

import com.adjust.sdk.AdjustEvent

/**
 *
 * 游戏通知事件对象
 */
class AdjustTokenBeanWrapper private constructor() {

    companion object {
        private var instance: AdjustTokenBeanWrapper? = null

        fun getInstance(): AdjustTokenBeanWrapper {
            if (instance != null)
                return instance!!
            val adjustTokenBeanWrapper = AdjustTokenBeanWrapper()
            instance = adjustTokenBeanWrapper
            return adjustTokenBeanWrapper
        }
    }

    private val mLs = mutableListOf<AdjustTokenBean>()

    fun addAll(beans: List<AdjustTokenBean>) {
        mLs.clear()
        mLs.addAll(beans)
    }

    private fun search(string: String): AdjustTokenBean? {
        for (bean in mLs) {
            // When names repeat, the earliest entry in the list wins.
            if (bean.name == string) return bean
        }
        return null
    }

    fun createAdjustEvent(eventName: String): AdjustEvent? {
        val search = search(eventName)
        return if (search == null) null else AdjustEvent(
            search.token
        )
    }
}
