/*
 * Shows a customer-service chat screen for one work order. onCreate reads the title and work id
 * from the arguments and hands the id to an embedded message-list fragment. onInitView wires the
 * views and a panel helper that switches between the keyboard and an emoji panel, and lazyInit
 * asks the message list to fetch the chat info. The list answers through onSuccess, onError and
 * setUnfilledHeight; onSuccess refreshes the controls for the order's state and, the first time
 * only, attaches the list. Text, image and video messages all go through chatAdd, and changing the
 * service state makes onDestroy post a sticky "To_Refresh" event.
 */
package com.auth.app16.sdk.donate.sub_page.sevice.on_line

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import com.auth.app16.cores.TinBaseFragment
import com.auth.app16.cores.api_helper.ClazzParse
import com.auth.app16.cores.api_helper.HttpHelper
import com.auth.app16.cores.api_helper.cancel
import com.auth.app16.cores.api_helper.failure
import com.auth.app16.cores.api_helper.success
import com.auth.app16.cores.api_helper.successRaw
import com.auth.app16.cores.utils.EventNotify
import com.auth.app16.cores.utils.ToastView
import com.auth.app16.cores.widgets.statelayout.StateLayout
import com.auth.app16.libls.panel.PanelSwitchHelper
import com.auth.app16.libls.panel.view.panel.PanelView
import com.blankj.utilcode.util.DebouncingUtils
import com.vanniktech.emoji.Emoji
import com.vanniktech.emoji.recent.NoRecentEmoji
import com.vanniktech.emoji.search.NoSearchEmoji
import com.vanniktech.emoji.EmojiTheming
import com.vanniktech.emoji.EmojiView
import com.vanniktech.emoji.backspace
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener
import com.vanniktech.emoji.listeners.OnEmojiClickListener
import com.auth.app16.sdk.R
import com.auth.app16.sdk.donate.sub_page.sevice.issue.IssueFragmentSimpleListTinFragment
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.bean.ChatAddListBean
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.bean.OnLineBean
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.OnLineMsgListFragment
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.util.FileImageView
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.util.FileVideoView
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.util.FileViewCallBack
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.util.ServiceWorkOrderChatInfo
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.util.UnfilledHeight
import com.auth.app16.sdk.ovum.AppHolder16

class OnLineFragment : TinBaseFragment(), View.OnClickListener, OnEmojiClickListener,
    OnEmojiBackspaceClickListener, UnfilledHeight, ServiceWorkOrderChatInfo {
    companion object {
        private const val TAG = "OnLineFragment"

        /**
         * Builds the fragment with its title and work id in the arguments bundle; onCreate reads
         * them back under the same "mTitle" and "work_id" keys, so the keys must stay in step.
         */
        fun newInstance(mTitle: String, work_id: String): OnLineFragment {

            val args = bundleOf(
                "mTitle" to mTitle,
                "work_id" to work_id
            )

            val fragment = OnLineFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var mTitle = ""
    private var workId = ""
    private var mLoading: StateLayout? = null
    private var mChatOver: View? = null
    private var sendMsg: View? = null
    private var mUpLoadImg: FileImageView? = null
    private var mUpLoadVideo: FileVideoView? = null
    private var mUploadLay: View? = null
    private var mChatFrame: View? = null
    private var mServiceEndUp: View? = null
    private var mServiceGoOn: View? = null
    private var mHelper: PanelSwitchHelper? = null
    private var mInputEd: EditText? = null
    private var emjIcon: View? = null
    private var emojiView: EmojiView? = null
    /**
     * Height of empty space reported by the message list through setUnfilledHeight; it is
     * subtracted from the panel helper's default scroll distance.
     */
    private var unfilledHeight = 0
    /**
     * Created with the fragment, so it exists before onCreate passes it the work id and onInitView
     * wires it up, but it is only attached to the view hierarchy in onSuccess.
     */
    private val mMsgList = OnLineMsgListFragment.newInstance()
    /**
     * Guards loadRootFragment so the list is attached only once, even though onSuccess runs after
     * every reload.
     */
    private var isMsgListLoaded = false
    /**
     * Set when either service-state button is tapped; onDestroy reads it to decide whether to post
     * the refresh event.
     */
    private var isServiceChange = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or keys fall back to an empty string, so mTitle and workId are never
        // null.
        mTitle = arguments?.getString("mTitle", "") ?: ""
        workId = arguments?.getString("work_id", "") ?: ""
        mMsgList.setWorkId(workId)
    }

    override fun getLayoutId(): Int {
        return R.layout.app_16_on_line_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mChatOver = view.findViewById(R.id.chat_over)
        mChatFrame = view.findViewById(R.id.chat_frame)
        mUpLoadImg = view.findViewById(R.id.img_v1)
        mUpLoadVideo = view.findViewById(R.id.video_v1)
        mUploadLay = view.findViewById(R.id.mUploadLay)
        mServiceEndUp = view.findViewById(R.id.july_end_up_service)
        mServiceGoOn = view.findViewById(R.id.july_service_go_on)
        mInputEd = view.findViewById(R.id.mInputEd)
        emjIcon = view.findViewById(R.id.emj_icon)
        sendMsg = view.findViewById(R.id.sendMsg)
        mLoading = view.findViewById(R.id.mOnLineLoading)
        mLoading?.setNoBackground(true)
        val mNavBack: TextView? = view.findViewById(R.id.mNavBack)
        mNavBack?.text = mTitle
        // Every view in this list routes taps to onClick; the issue_title entry still gets the
        // listener but is hidden while the user event reports logged out.
        val ids = intArrayOf(
            R.id.mNavBack, R.id.issue_title, R.id.july_service_go_on, R.id.july_end_up_service,
            R.id.sendMsg
        )
        for (i in ids) {
            val ins = view.findViewById<View>(i)
            ins.setOnClickListener(this)
            if (i == R.id.issue_title) {
                if (AppHolder16.userEvent().isLogOut) {
                    ins.visibility = View.GONE
                }
            }
        }
        // The helper must be built before the next line passes it to the message list, otherwise
        // the list would receive null.
        onCreatePanelSwitchHelper()
        mMsgList.mHelper = mHelper
        mMsgList.setOnUnfilledHeight(this)
        mMsgList.setServiceWorkOrderChatInfo(this)
        // On the keyboard's send action the panel is closed and the text sent; returning false
        // leaves the action to the default handling as well.
        mInputEd?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                mHelper?.hookSystemBackByPanelSwitcher()
                sendTxtMsg()
            }
            false
        }

        mUpLoadImg?.attachFragment = this
        // onShowLoading shows the upload overlay, and a non-empty result posts its first path with
        // content type "1". An empty result only hides the overlay, because otherwise chatAdd is
        // what hides it.
        mUpLoadImg?.setCallBack(object :FileViewCallBack{
            override fun onShowLoading() {
               mUploadLay?.visibility = View.VISIBLE
            }

            override fun onResult(ls: List<String>) {
               if (ls.isNotEmpty()){
                  chatAdd("1",ls[0])
               }else{
                   mUploadLay?.visibility = View.GONE
               }
            }
        })

        mUpLoadVideo?.attachFragment = this
        // Same flow as the image picker, but the first path is posted with content type "2".
        mUpLoadVideo?.setCallBack(object :FileViewCallBack{
            override fun onShowLoading() {
                mUploadLay?.visibility = View.VISIBLE
            }

            override fun onResult(ls: List<String>) {
                if (ls.isNotEmpty()){
                    chatAdd("2",ls[0])
                }else{
                    mUploadLay?.visibility = View.GONE
                }
            }
        })
    }

    private fun onCreatePanelSwitchHelper() {
        // Builds the helper only once; a later onInitView call keeps the existing instance.
        if (mHelper != null) return
        mHelper = PanelSwitchHelper.Builder(this)
            .contentScrollOutsideEnable(true /* enable */)
            .addEditTextFocusChangeListener {
                // Focusing the input and tapping the emoji icon both scroll the list to its end,
                // so the latest message stays visible above the keyboard or panel.
                onFocusChange { _, hasFocus ->
                    if (hasFocus) {
                        mMsgList.scrollToBottom()
                    }
                }
            }
            .addViewClickListener {
                onClickBefore { v1 ->
                    val mId = v1?.id
                    if (mId == emjIcon?.id) {
                        mMsgList.scrollToBottom()
                    }
                }
            }
            .addKeyboardStateListener {
                // When the keyboard appears the emoji view is torn down and dropped. It is set up
                // again the next time its panel reports a positive size.
                onKeyboardChange { show, _ ->
                    if (show) {
                        if (emojiView != null) {
                            emojiView?.tearDown()
                            emojiView = null
                        }
                    }
                }
            }
            .addPanelChangeListener {
                onKeyboard {
                    emjIcon?.isSelected = false
                }

                onNone {
                    emjIcon?.isSelected = false
                }

                // The emoji icon shows as selected only while the open panel is the one bound to
                // that icon.
                onPanel { v1 ->
                    emjIcon?.isSelected = v1?.bindingTriggerViewId == emjIcon?.id
                }

                // Only the panel bound to the emoji icon is handled. With a positive height, the
                // emoji frame is resized to that height and the EmojiView is set up with this
                // fragment as its click and backspace listener, no recent or search emoji, and a
                // theming of the activity. A height of zero or less tears the view down instead.
                onPanelSizeChange { pv, _, _, _, _, height ->
                    if (pv?.bindingTriggerViewId == emjIcon?.id) {
                        if (pv is PanelView) {
                            if (height > 0) {
                                val emojiViewFrame = pv.findViewById<View>(R.id.emojiViewFrame)
                                val layoutParams = emojiViewFrame.layoutParams
                                layoutParams.height = height
                                emojiViewFrame.layoutParams = layoutParams
                                val emojiView = pv.findViewById<EmojiView>(R.id.emojiView)
                                this@OnLineFragment.emojiView = emojiView
                                if (emojiView != null) {
                                    val theming = EmojiTheming.from(_mActivity)
                                    emojiView.setUp(
                                        emojiViewFrame,
                                        this@OnLineFragment,
                                        this@OnLineFragment, null,
                                        theming,
                                        NoRecentEmoji,
                                        NoSearchEmoji
                                    )

                                }
                            } else {
                                if (emojiView != null) {
                                    emojiView?.tearDown()
                                    emojiView = null
                                }
                            }
                        }
                    }
                }
            }
            // Scroll distance is reduced by the empty space left below the message list
            .addContentScrollMeasurer {
                // Example: with a default distance of 600 and 200 px unfilled below the list, the
                // content scrolls by 400, so a short list is not pushed further than needed.
                getScrollDistance { defaultDistance: Int ->
                    defaultDistance - unfilledHeight
                }
                getScrollViewId {
                    R.id.listMsg
                }
            }
            .build()

    }

    override fun lazyInit() {
        super.lazyInit()
        // The retry action and the first load use the same method, so a retry shows the loading
        // state again before fetching.
        mLoading?.setMRetryAction {
            getServiceWorkOrderChatInfo()
        }
        getServiceWorkOrderChatInfo()
    }

    private fun getServiceWorkOrderChatInfo() {
        // Shows loading and hands the fetch to the message list; the result comes back through
        // onSuccess or onError.
        mLoading?.showLoading()
        mMsgList.getServiceWorkOrderChatInfo()
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            // Both buttons call the same endpoint; upDataService picks the new state from the
            // current chat info, not from which button was tapped.
            R.id.july_service_go_on, R.id.july_end_up_service -> {
                upDataService()
                isServiceChange = true
            }

            R.id.sendMsg -> {
                mHelper?.hookSystemBackByPanelSwitcher()
                sendTxtMsg()
            }

            R.id.mNavBack -> {
                pop()
            }

            R.id.issue_title -> {
                // Taps within 2000 ms of the last valid one for the same key are ignored, so the
                // issue list is not opened twice.
                if (DebouncingUtils.isValid("OnLineFragment-" + v.id, 2000)) {
                    val mTitle = AppHolder16.getContext().getString(R.string.app_16_issue_title)
                    start(IssueFragmentSimpleListTinFragment.newInstance(mTitle))
                }
            }
        }
    }

    /**
     * Empty input is ignored. Otherwise the field is cleared and the keyboard hidden before the
     * request is made, so the text is not kept if the request fails.
     */
    private fun sendTxtMsg() {
        val mTextMsg = mInputEd?.text?.toString() ?: ""
        if (mTextMsg.isEmpty()) return
        mInputEd?.setText("")
        hideSoftInput()
        chatAdd("0", mTextMsg)
    }

    /**
     * Posts state 2 when the chat info reports serviceEndUp and 1 otherwise, with the chat info's
     * work id (empty if none is loaded). On success the chat info is fetched again, which ends in
     * onSuccess and refreshes the controls.
     */
    private fun upDataService() {
        HttpHelper.newInstance().url("/serviceWorkOrderChatState")
            .addParam("work_id", mMsgList.getChatInfo()?.work_id ?: "")
            .addParam("state", if (mMsgList.getChatInfo()?.serviceEndUp() == true) 2 else 1)
            .postString { resultCall ->
                resultCall.successRaw {
                    getServiceWorkOrderChatInfo()
                }
                resultCall.failure {
                    ToastView.toastInfo(_mActivity, it.msg)
                }
                resultCall.cancel {
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.app_16_str_not_network))
                }
            }
    }

    /**
     * Posts one message: contentType is the type the callers pass ("0" text, "1" image, "2" video)
     * and msg is the text or the uploaded file path. Every outcome hides the upload overlay and
     * calls hookSystemBackByPanelSwitcher; only success appends the returned list, while failure
     * or cancel show a toast.
     */
    private fun chatAdd(contentType: String, msg: String) {
        HttpHelper.newInstance().url("/serviceWorkOrderChatAdd")
            .addParam("contenttype", contentType)
            .addParam("content", msg)
            .addParam("work_id", mMsgList.getChatInfo()?.work_id ?: "")
            .post(ClazzParse(ChatAddListBean::class.java)) { resultCall ->

                resultCall.success {
                    mUploadLay?.visibility = View.GONE
                    mMsgList.addChatModel(it.list)
                    mHelper?.hookSystemBackByPanelSwitcher()
                }

                resultCall.failure {
                    mUploadLay?.visibility = View.GONE
                    mHelper?.hookSystemBackByPanelSwitcher()
                    ToastView.toastInfo(_mActivity, it.msg)
                }

                resultCall.cancel {
                    mUploadLay?.visibility = View.GONE
                    mHelper?.hookSystemBackByPanelSwitcher()
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.app_16_str_not_network))
                }
            }

    }

    override fun onBackPressedSupport(): Boolean {
        // Back goes to the panel helper first; when it returns true the press ends there,
        // otherwise the fragment pops. Either way true is returned, so the press never reaches the
        // default handling.
        return if (mHelper?.hookSystemBackByPanelSwitcher() == true) {
            true
        } else {
            pop()
            true
        }
    }

    override fun onEmojiClick(emoji: Emoji) {
        // The emoji is always appended to the end of the text, not at the cursor, and the cursor
        // is then moved to the end.
        val mText = "${mInputEd?.text ?: ""}${emoji.unicode}"
        mInputEd?.setText(mText)
        mInputEd?.setSelection(mText.length)
    }

    override fun onEmojiBackspaceClick() {
        // Deletes the last character of the text, a whole emoji too, whatever the cursor position;
        // nothing happens when the text is empty.
        mInputEd?.run {
            setSelection(length())
            backspace()
        }
    }

    override fun setUnfilledHeight(newUnfilledHeight: Int) {
        unfilledHeight = newUnfilledHeight
    }

    /**
     * Called by the message list once the chat info has loaded; it shows the content and then
     * applies the order's state to the controls.
     */
    override fun onSuccess() {
        mLoading?.showContent()
        upData(mMsgList.getChatInfo())
        if (!isMsgListLoaded) {
            loadRootFragment(R.id.listMsg, mMsgList)
            isMsgListLoaded = true
        }
    }

    /**
     * Every control is first reset to the open-chat state, then the state checks override it.
     * Waiting and in-progress orders show the end-service button, and a finished order shows the
     * go-on button and turns input off. When model is null or matches no state, the reset stays
     * and neither service button is changed.
     */
    private fun upData(model: OnLineBean?) {
        mMsgList.onUpData()
        this.sendMsg?.visibility = View.VISIBLE
        this.mInputEd?.inputType = InputType.TYPE_CLASS_TEXT
        this.emjIcon?.visibility = View.VISIBLE
        this.mUpLoadImg?.visibility = View.VISIBLE
        this.mUpLoadVideo?.visibility = View.VISIBLE
        this.mChatOver?.visibility = View.GONE
        this.mChatFrame?.isEnabled = true
        if (model?.onWaiting() == true) {//等待中

            this.mServiceGoOn?.visibility = View.GONE
            this.mServiceEndUp?.visibility = View.VISIBLE

        } else if (model?.isHanding() == true) { //进行中

            this.mServiceGoOn?.visibility = View.GONE
            this.mServiceEndUp?.visibility = View.VISIBLE

        } else if (model?.isHandOver() == true) { //已结束

            this.mServiceGoOn?.visibility = View.VISIBLE
            // TYPE_NULL here and TYPE_CLASS_TEXT in the reset above switch text input off and on
            // as the order's state changes between reloads.
            this.mInputEd?.inputType = InputType.TYPE_NULL
            this.mServiceEndUp?.visibility = View.GONE
            this.mUpLoadImg?.visibility = View.GONE
            this.mUpLoadVideo?.visibility = View.GONE
            this.emjIcon?.visibility = View.INVISIBLE
            this.mChatOver?.visibility = View.VISIBLE
            this.mChatFrame?.isEnabled = false
            this.sendMsg?.visibility = View.GONE
        }
    }

    /**
     * Shows the message list's error text; the retry action set in lazyInit reloads from this
     * state.
     */
    override fun onError(msg: String) {
        mLoading?.setErrorTextEx(msg)
        mLoading?.showError()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Callbacks and fragment references are cleared, so the pickers keep no reference to this
        // fragment once it is destroyed.
        mUpLoadImg?.setCallBack(null)
        mUpLoadVideo?.setCallBack(null)
        mUpLoadImg?.attachFragment = null
        mUpLoadVideo?.attachFragment = null
        // Posted only when the service state was changed on this screen; being sticky, it also
        // reaches listeners that register after it is sent.
        if (isServiceChange) {
            EventNotify.getInstance().with("To_Refresh").postStickyData("")
        }
    }
}
