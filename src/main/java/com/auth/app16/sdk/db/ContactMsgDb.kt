/*
 * Maps a row of the ContactMsgDb table holding an id and a text payload; the setters return the
 * same instance so a row can be built in one chain, and getData turns a null payload into an empty
 * string.
 */
package com.auth.app16.sdk.db

import org.xutils.db.annotation.Column
import org.xutils.db.annotation.Table
import com.google.gson.annotations.SerializedName

/**
 * models
 * */
@Table(
    name = "ContactMsgDb",
    onCreated = "CREATE UNIQUE INDEX index_indexId ON ContactMsgDb(indexId,mData)"
)
data class ContactMsgDb(
    @Column(name = "indexId", isId = true)
    @SerializedName("indexId")
    private var indexId: String? = "",
    @Column(name = "mData")
    @SerializedName("mData")
    private var mData: String? = ""
) {
    fun setIndexId(indexId: String): ContactMsgDb {
        this.indexId = indexId
        return this
    }

    fun setData(mData: String): ContactMsgDb {
        this.mData = mData
        return this
    }

    fun getData(): String {
        return mData ?: ""
    }
}
