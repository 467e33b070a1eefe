/*
 * Maps a row of the OnLineMsgBean table. indexId is the id column and mData holds the JSON text of
 * a message list, written by DbHelper.saveOnLineMsg and read by findOnLineMsg. The setters return
 * this for chaining, and getData never returns null.
 */
package com.auth.app16.sdk.db

import org.xutils.db.annotation.Column
import org.xutils.db.annotation.Table
import com.google.gson.annotations.SerializedName

/**
 * models
 * */
@Table(
    name = "OnLineMsgBean",
    onCreated = "CREATE UNIQUE INDEX index_indexId ON OnLineMsgBean(indexId,mData)"
)
data class OnLineMsgBeanWrapper(
    @Column(name = "indexId", isId = true)
    @SerializedName("indexId")
    private var indexId: String? = "",
    @Column(name = "mData")
    @SerializedName("mData")
    private var mData: String? = ""
) {
    fun setIndexId(indexId: String): OnLineMsgBeanWrapper {
        this.indexId = indexId
        return this
    }

    fun setData(mData: String): OnLineMsgBeanWrapper {
        this.mData = mData
        return this
    }

    fun getData(): String {
        return mData ?: ""
    }
}
