/*
 * Loads and keeps the message list of one service work order's chat. Cached messages are read and
 * saved under a key built from the user id and workId. Older messages are fetched on demand, and a
 * coroutine tied to the attached fragment polls the server for newer messages and read states.
 * msgSet holds every chatId already handed out, so the cache, history and polling paths never
 * deliver the same message twice. Call withFragment and setWorkId before loading: polling needs
 * the fragment's lifecycleScope, and every request and the cache key use workId. onDestroy drops
 * all listeners and saves the list.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.util

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.auth.app16.cores.TinBaseFragment
import com.auth.app16.cores.api_helper.ClazzParse
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.success
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.utils.ToastView
import com.blankj.utilcode.util.GsonUtils
import com.auth.app16.sdk.R
import com.auth.app16.sdk.db.DbHelper
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.bean.ChatListBean
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.bean.ChatListBeanLs
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.bean.OnLineBean
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.bean.OnLineBeanInfo
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.bean.OnLineMsgBean
import com.auth.app16.sdk.ovum.AppHolder16
import ikidou.reflect.TypeBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class DataRepository {
    private var job: Job? = null
    /**
     * Empty until setWorkId is called. It goes into every request and the cache key, so changing
     * it switches to a different cached conversation.
     */
    private var workId = ""
    fun getWorkId() = workId

    fun setWorkId(workId: String) {
        this.workId = workId
    }

    private var info: OnLineBean? = null

    fun getInfo(): OnLineBean? {
        return info
    }

    fun setInfo(info: OnLineBean?) {
        this.info = info
    }

    private var mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo? = null

    fun getMServiceWorkOrderChatInfo(): ServiceWorkOrderChatInfo? {
        return mServiceWorkOrderChatInfo
    }

    fun setMServiceWorkOrderChatInfo(mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo?) {
        this.mServiceWorkOrderChatInfo = mServiceWorkOrderChatInfo
    }

    private var mUnfilledHeight: UnfilledHeight? = null
    fun getMUnfilledHeight(): UnfilledHeight? {
        return mUnfilledHeight
    }

    fun setMUnfilledHeight(mUnfilledHeight: UnfilledHeight?) {
        this.mUnfilledHeight = mUnfilledHeight
    }

    private var mFragment: TinBaseFragment? = null
    /**
     * Cached ids are added here without a check, while addChatLs keeps only beans whose chatId is
     * newly added. A cached bean without a chat model adds an empty string.
     */
    private val msgSet = HashSet<String>()
    private var mRepositoryCallback: DataRepositoryCallback? = null
    fun setRepositoryCallback(mRepositoryCallback: DataRepositoryCallback?) {
        this.mRepositoryCallback = mRepositoryCallback
    }

    fun getCacheFromLocal(res: (List<OnLineMsgBean>) -> Unit) {
        val create = ArrayList<OnLineMsgBean>()
        DbHelper
            .withDbHelper()
            .findOnLineMsg(onKeyTag()) { ls ->
                ls.forEach { onLineMsgBean ->
                    msgSet.add(
                        onLineMsgBean.mChatModel?.chatId.orEmpty()
                    )
                    create.add(onLineMsgBean)
                }
                Log.d(TAG, "getCacheFromLocal: $create")

                // The callback receives every cached bean, including ones whose ids were already
                // in msgSet.
                res(create)
            }
    }

    fun getServiceWorkOrderChatInfo() {
        HttpHelper.newInstance().url("/serviceWorkOrderChatInfo")
            .addParam("work_id", workId)
            .post(
                null,
                ClazzParse(OnLineBeanInfo::class.java)
            ) { resultCall ->
                resultCall.success {
                    setInfo(it.info)
                    // On success the new info is stored before the listener runs. A failed request
                    // leaves the previous info in place.
                    mServiceWorkOrderChatInfo?.onSuccess()
                }
                resultCall.failure {
                    mServiceWorkOrderChatInfo?.onError(it.msg)
                }
                // A cancelled request reaches the same onError as a failure, with the no-network
                // text.
                resultCall.cancel {
                    mServiceWorkOrderChatInfo?.onError(
                        AppHolder16.getContext().getString(R.string.app_16_str_not_network)
                    )
                }
            }
    }

    fun chatLsLooperFormService() {
        // Cancelling first keeps only one polling loop alive, since every history load ends by
        // calling this again.
        job?.cancel()
        // The interval in seconds comes from the current info, or 2 when none is loaded; for
        // example, 5 gives a 5000 ms pause. It is read once, so a later info change applies only
        // after a restart.
        val second = info?.onLoopTime() ?: 2L
        // With no fragment attached, job becomes null and nothing polls.
        job = mFragment?.lifecycleScope?.launch(Dispatchers.IO) {
            repeat(Int.MAX_VALUE) {
                Log.d(TAG, "getChatLsFormService: 111")
                onChatLsFormService()
                delay(second * 1000)
            }
        }
    }

    /**
     * Stays true until the first poll response is handled. That response is applied at once; later
     * ones wait info.dataTime seconds before adding messages.
     */
    private var isFirstReadStatusLoader = true

    private fun onChatLsFormService() {
        // Asks for messages after the newest one shown, sending an empty chatId when nothing is
        // shown yet.
        val chatId = mRepositoryCallback?.lastChat?.chatId ?: ""
        val chatListUnRead = mRepositoryCallback?.chatListUnRead
        val unReadList = ArrayList<String?>().apply {
            chatListUnRead?.forEach {
                add(it.chatId)
            }
        }
        HttpHelper.newInstance().url("/serviceWorkOrderChatListNext")
            .addParam("work_id", workId)
            .addParam("chat_id", chatId)
            .addParam("noreadList", unReadList.joinToString())
            .post(null, ClazzParse(ChatListBeanLs::class.java)) { resultCall ->
                resultCall.success { info ->
                    val map = LinkedHashMap<String, String>()
                    // readList is serialized and parsed back as Map<String, String> so its entries
                    // can be copied into map. A missing readList leaves the map empty.
                    info.readList?.let {
                        val toJson = GsonUtils.toJson(it)
                        val type = TypeBuilder.newInstance(Map::class.java)
                            .addTypeParam(String::class.java)
                            .addTypeParam(String::class.java)
                            .build()
                        val fromJson = GsonUtils.fromJson<Map<String, String>>(toJson, type)
                        map.putAll(fromJson)
                    }
                    // 已读列表刷新
                    mFragment?.lifecycleScope?.launch(Dispatchers.Main) {
                        mRepositoryCallback?.refreshReadList(map)
                        // Read states refresh at once, but new messages and info wait for this
                        // pause, except on the first response.
                        if (!isFirstReadStatusLoader) {
                            delay(info.dataTime * 1000L)
                        }
                        isFirstReadStatusLoader = false
                        info.list
                            ?.let {
                                if (it.isNotEmpty()) {
                                    // addChatLs drops ids already seen, so the looper can get an
                                    // empty list even when the server sent items.
                                    mRepositoryCallback?.chatListLooper(addChatLs(it))
                                }
                            }
                        // 刷新info
                        setInfo(info.info)
                        getMServiceWorkOrderChatInfo()?.onSuccess()
                    }
                }
            }
    }

    fun onDestroy(ls: Collection<OnLineMsgBean>) {
        // Clearing these references means later responses reach no listener and no new coroutine
        // is launched.
        mFragment = null
        mUnfilledHeight = null
        mRepositoryCallback = null
        mServiceWorkOrderChatInfo = null
        // An empty list is never saved, so any earlier cache under this key stays as it is.
        if (ls.isNotEmpty()) {
            onSave(ls)
        }
    }

    private fun onSave(ls: Collection<OnLineMsgBean>) {
        DbHelper
            .withDbHelper()
            .saveOnLineMsg(
                onKeyTag(), ls
            )
    }

    /**
     * Keeps the input order and skips any chatId already in msgSet. An item is marked seen even
     * when OnLineMsgBean.onCreate returns null for it.
     */
    fun addChatLs(list: List<ChatListBean>?): List<OnLineMsgBean> {
        val create = ArrayList<OnLineMsgBean>()
        list?.forEach {
            Log.d(TAG, "addChatLs: ${GsonUtils.toJson(it)}")
            if (msgSet.add(it.chatId)) {
                val onCreate = OnLineMsgBean.onCreate(it)
                onCreate?.let {
                    create.add(it)
                }
            }
        }
        return create
    }

    /**
     * For example, user 7 with work id w1 gives "OnLineMsgListFragment-7-w1".
     */
    private fun onKeyTag() = "$TAG-${AuthInfo.getUserid()}-${workId}"

    fun withFragment(mFragment: TinBaseFragment) {
        this.mFragment = mFragment
    }

    fun getHistoryFromService(showToast: Boolean) {
        // Requests messages before the oldest one shown, sending an empty chatId when nothing is
        // shown.
        val chatId = mRepositoryCallback?.firstChat?.chatId ?: ""
        HttpHelper.newInstance().url("/serviceWorkOrderChatListPre")
            .addParam("work_id", workId)
            .addParam("chat_id", chatId)
            .post(
                null,
                ClazzParse(ChatListBeanLs::class.java)
            ) { resultCall ->
                resultCall.success {
                    // Items are sorted by chatIdNum before deduplication, so chatFormer gets them
                    // in ascending order.
                    mRepositoryCallback?.chatFormer(addChatLs(it.list?.sortedBy { s -> s.chatIdNum() }))
                    // Success, failure and cancel all end by restarting the poll, so loading
                    // history is what starts polling.
                    chatLsLooperFormService()
                }
                resultCall.failure {
                    if (showToast) {
                        ToastView.toastInfo(AppHolder16.getContext(), it.msg)
                    }
                    // chatFormer still runs with an empty list, so it is called once per request
                    // whatever the outcome.
                    mRepositoryCallback?.chatFormer(emptyList())
                    chatLsLooperFormService()
                }
                resultCall.cancel {
                    if (showToast) {
                        ToastView.toastInfo(
                            AppHolder16.getContext(),
                            AppHolder16.getContext().getString(R.string.app_16_str_not_network)
                        )
                    }
                    mRepositoryCallback?.chatFormer(emptyList())
                    chatLsLooperFormService()
                }
            }
    }

    companion object {
        private const val TAG = "OnLineMsgListFragment"
    }
}
