/*
 * Persists lists of OnLineMsgBean as one JSON string per id and loads them back. saveOnLineMsg
 * serializes the collection into an OnLineMsgBeanWrapper row and writes it on a background task.
 * findOnLineMsg reads that row on a background task, rebuilds each element as the model class
 * whose itemType matches, and posts the list to the callback.
 */
package com.auth.app16.sdk.db

import com.blankj.utilcode.util.GsonUtils
import org.xutils.x
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.bean.OnLineMsgBean
import com.auth.app16.sdk.ovum.AppHolder16
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class DbHelper private constructor() {
    companion object {
        private val TAG: String = DbHelper::class.java.simpleName
        @Volatile
        private var mInstance: DbHelper? = null
        /**
         * Synchronized, so concurrent first calls still create one shared instance.
         */
        @Synchronized
        fun withDbHelper(): DbHelper = mInstance ?: DbHelper().also { mInstance = it }
    }

    /***
     * 持久化的数据，获取是按照id
     * */
    fun saveOnLineMsg(mId: String, msgs: Collection<OnLineMsgBean>) {
        val wrapper = OnLineMsgBeanWrapper().setIndexId(mId).setData(GsonUtils.toJson(msgs))
        x.task().run { x.getDb(AppHolder16.getDaoConfig()).saveOrUpdate(wrapper) }
    }

    /***
     * 根据id读取持久化的消息，按itemType解析后在主线程回调
     * */
    fun findOnLineMsg(mId: String, res: (List<OnLineMsgBean>) -> Unit) {
        val list = ArrayList<OnLineMsgBean>()
        x.task().run {
            val selector = x.getDb(AppHolder16.getDaoConfig()).selector(OnLineMsgBeanWrapper::class.java)
            // Takes the first row whose indexId equals mId; a missing row or a null payload
            // becomes an empty string.
            val data = selector.where("indexId", "in", arrayOf(mId)).findFirst()?.getData() ?: ""
            try {
                val element = JsonParser().parse(data)
                if (element is JsonArray) {
                    element.forEach { item ->
                        if (item is JsonObject) {
                            val itemType = item.get("itemType").asInt
                            var model: OnLineMsgBean? = null
                            // The last model with an equal itemType wins. An item with no matching
                            // model is skipped: itemType 7 with no model of type 7 adds nothing.
                            OnLineMsgBean.modelList().forEach {
                                if (itemType == it.itemType) {
                                    model = it
                                }
                            }
                            model?.javaClass?.let {
                                list.add(GsonUtils.fromJson(GsonUtils.toJson(item), it) as OnLineMsgBean)
                            }
                        }
                    }
                }
                // Posted only when parsing succeeds; an exception, such as an item lacking
                // itemType, leaves the callback uncalled.
                x.task().post { res(list) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
