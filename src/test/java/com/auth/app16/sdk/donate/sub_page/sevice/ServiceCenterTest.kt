/*
 * Drives the service center of the donate panel end to end against a StubServer that each test
 * starts on a free port. The tests cover the service rows, the contact and banner rows, help
 * questions and votes, paged work order history, the chat with text, picture and video, replies
 * arriving by polling, the local message cache and the media previews. open starts the game and
 * then the panel, and page waits for a fragment of a type that has a view anywhere in the panel's
 * fragment tree. Service-side replies are injected by POSTs to the server's admin route, and file
 * pickers are answered through the activity's shadow.
 */
package com.auth.app16.sdk.donate.sub_page.sevice

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.IntentFilter
import android.content.Context
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.sdk.R
import com.auth.app16.sdk.browse.WebViewKPanel
import com.auth.app16.sdk.db.DbHelper
import com.auth.app16.sdk.donate.DonatePanel
import com.auth.app16.sdk.donate.sub_page.sevice.issue.IssueDetailFragmentTinBaseFragment
import com.auth.app16.sdk.donate.sub_page.sevice.issue.IssueFragmentSimpleListTinFragment
import com.auth.app16.sdk.donate.sub_page.sevice.my_issue_history.MyHistoryFragment
import com.auth.app16.sdk.donate.sub_page.sevice.my_issue_history.MyIssueSendFragment
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.OnLineFragment
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.bean.OnLineBean
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.OnLineMsgListFragment
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.bean.OnLineMsgBean
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.pop.ImgPreviewPop
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.pop.ServiceMoreMsgPop
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.pop.VideoViewPop
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.view.OnLineMsgListHeaderTwo
import com.auth.app16.sdk.donate.sub_page.sevice.on_line.msg_list.view.OnLineMsgListHeaderTwoPop
import com.auth.app16.sdk.ovum.AppHolder16
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.vanniktech.emoji.google.GoogleEmojiProvider
import com.valdavex.atmwwtcd.GameActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ServiceCenterTest {

    /**
     * Started anew in setUp and stopped in tearDown, so each test sees only its own seeded state.
     */
    private lateinit var server: StubServer
    /**
     * Kept so a test can recreate the panel activity and then read the new instance from it.
     */
    private lateinit var panelController: ActivityController<DonatePanel>
    /**
     * A getter, so it reads the configurator's server url each time, after setUp has written this
     * test's port into the app16_server_url meta-data; the trailing slash is cut so paths can be
     * appended with one slash.
     */
    private val base get() = AppHolder16.getConfigurator().serverUrl.trimEnd('/')

    @Before
    fun setUp() {
        // A free port of its own, so that runs beside other tests' stand-ins do not collide.
        val app = RuntimeEnvironment.getApplication()
        // Binding port 0 makes the system pick a free port; the socket is closed at once so the
        // StubServer can bind the same number.
        val port = ServerSocket(0).use { it.localPort }
        // The package info is changed in place, so the app reads this server url from its
        // meta-data in this test.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
            .putString("app16_server_url", "http://127.0.0.1:$port/")
        // Started before the debounce map is cleared and before any activity is built, so the
        // game's startup requests reach it.
        server = StubServer.start(port)
        // The rows' 2 s tap guard keeps its times across the tests of one process, while the
        // looper's clock starts again with each test.
        DebouncingUtils::class.java.getDeclaredField("KEY_MILLIS_MAP").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Unlike the base class's wait, this one throws with the message after 20 s of wall time
     * instead of returning. Each round sleeps 20 ms of real time for the server threads and
     * advances the main looper by 50 ms.
     */
    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            // Collected often, so that a callback held only weakly is lost here as it can be on a device.
            Thread.sleep(20); System.gc()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /** The game opens the service center: signed in through enterServiceCenter, signed out the user center. */
    private fun open(signedIn: Boolean): DonatePanel {
        // Only the signed-in case saves a user; the signed-out case calls DonatePanel.entry
        // instead of enterServiceCenter.
        if (signedIn) {
            AuthInfo.saveLogInUser(Gson().fromJson("""{"userid":"10001","token":"tok-10001"}""", AuthUser::class.java))
        }
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        // The panel is only asked for once the game's startup request has filled the config.
        idleUntil("startup") { AppHolder16.getConfigurator().gameConfig != null }
        if (signedIn) AppHolder16.userEvent().enterServiceCenter(game) else DonatePanel.entry(game)
        // Started intents are consumed in order until the DonatePanel one; first throws if the
        // game never started it.
        val intent = generateSequence { shadowOf(game).nextStartedActivity }
            .first { it.component?.className == DonatePanel::class.java.name }
        // Building from that intent runs the panel through create, start and resume, and the
        // controller is kept for recreate.
        return Robolectric.buildActivity(DonatePanel::class.java, intent).setup().also { panelController = it }.get()
    }

    /**
     * Depth first over each fragment and its child fragments, parent before children, so nested
     * pages are found too.
     */
    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /**
     * Waits until a fragment of type T has a view, then returns the last of that type in the order
     * all gives.
     */
    private inline fun <reified T : Fragment> FragmentActivity.page(): T {
        idleUntil("page ${T::class.simpleName}") { all(supportFragmentManager).any { it is T && it.view != null } }
        return all(supportFragmentManager).filterIsInstance<T>().last()
    }

    /**
     * The cast is unchecked, so a wrong T only fails when an element of data is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> rows(f: Fragment): BaseQuickAdapter<T, *> =
        f.requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter as BaseQuickAdapter<T, *>

    /**
     * Waits for the first rows, which arrive from the server after the fragment shows.
     */
    private fun services(f: ServiceFragment): List<GiftFloatServiceItemList> {
        idleUntil("service rows") { rows<GiftFloatServiceItemList>(f).data.isNotEmpty() }
        return rows<GiftFloatServiceItemList>(f).data
    }

    /**
     * Calls the fragment's click handler directly with the index of the row whose id matches; an
     * id not in the list passes -1.
     */
    private fun tap(f: ServiceFragment, id: String) {
        f.onItemClick(rows<GiftFloatServiceItemList>(f), f.requireView(), services(f).indexOfFirst { it.id == id })
    }

    /**
     * Collects the text of every TextView under v, depth first; a null view or a view that is
     * neither gives an empty list.
     */
    private fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Every view under v with the id, v included, depth first.
     */
    private fun views(v: View, id: Int): List<View> = (if (v.id == id) listOf(v) else emptyList()) +
        ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), id) } } ?: emptyList())

    /**
     * The texts of the latest toast's view joined with commas, since the toast's message is read
     * from its view.
     */
    private fun lastToast() = texts(ShadowToast.getLatestToast()?.view).joinToString()

    /**
     * With no clip, the safe calls give null and toString turns it into the string "null", so the
     * assertion fails on the value rather than throwing.
     */
    private fun clip() = (AppHolder16.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip?.getItemAt(0)?.text.toString()

    /**
     * Reads the chat rows from the adapter of the list fragment's RecyclerView, waiting first for
     * that page to exist.
     */
    private fun messages(a: FragmentActivity): List<OnLineMsgBean> {
        val list = a.page<OnLineMsgListFragment>()
        @Suppress("UNCHECKED_CAST")
        return (list.requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter as BaseQuickAdapter<OnLineMsgBean, *>).data
    }

    /**
     * Fields are written without URL encoding, so callers pass content already encoded, such as +
     * for spaces, and append extra fields with &; the reply must contain code 200.
     */
    private fun adminReply(workId: String, content: String) {
        val c = URL("$base/admin/serviceReply").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write("work_id=$workId&content=$content".toByteArray()) }
        assertTrue(c.inputStream.bufferedReader().readText().contains("\"code\":200"))
    }

    /**
     * A valid 64 by 48 PNG in the activity's cache dir, rewritten on each call.
     */
    private fun picture(a: Activity) = File(a.cacheDir, "shot.png").apply {
        outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The system picker answers with a file of the device. */
    private fun pick(a: Activity, file: File) {
        // The picker starts after the tap has been handled, so the test waits until a for-result
        // start is queued and then answers that same intent with the file's uri.
        idleUntil("picker") { shadowOf(a).peekNextStartedActivityForResult() != null }
        val picker = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun signedInListShowsEveryRowAndTheUnreadMarkOfTheWorkOrders() {
        val panel = open(signedIn = true)
        val service = panel.page<ServiceFragment>()
        val list = services(service)
        // Signed in, the rows come in this order, with 5 before 4; row 1 leads to the work order
        // history.
        assertEquals(listOf("1", "2", "3", "5", "4"), list.map { it.id })
        // The seeded order holds two service messages the user has not read yet.
        assertTrue(list[0].isOnMessage)
        assertEquals(View.VISIBLE, service.requireView().findViewById<View>(R.id.mBannerLs).visibility)

        tap(service, "1")
        val history = panel.page<MyHistoryFragment>()
        val listView = history.requireView().findViewById<ListView>(R.id.mListView)
        // The seed holds one work order for the user.
        idleUntil("history rows") { listView.adapter.count == 1 }
        listView.performItemClick(listView, 0, 0)
        idleUntil("chat rows") { messages(panel).isNotEmpty() }
        // The row's mark is cleared once the list is shown again.
        history.pop()
        idleUntil("history again") { panel.page<MyHistoryFragment>().isVisible }
        history.pop()
        idleUntil("service again") { service.isVisible }
        // list is the adapter's data read at the start, so this checks the row object it held
        // then.
        assertFalse(list[0].isOnMessage)
    }

    @Test
    fun signedOutListHasTheGuestRowsAndRowsCopyTheirContact() {
        val panel = open(signedIn = false)
        val service = panel.page<ServiceFragment>()
        // Signed out, row 1 is absent and the other rows keep their order.
        assertEquals(listOf("2", "3", "5", "4"), services(service).map { it.id })

        // The banners: "web" opens the browser, "webview" the SDK's web page, with the signed address.
        val browser = ComponentName("browser.app", "browser.app.Main")
        // A browser activity accepting https view intents is registered so that a web banner's
        // intent resolves to it.
        shadowOf(panel.packageManager).addActivityIfNotPresent(browser)
        shadowOf(panel.packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        idleUntil("banners") { views(service.requireView(), R.id.mBannerImage).isNotEmpty() }
        // Every banner image laid out is tapped; the carousel may hold only some of them, so only
        // the intents actually started are checked.
        views(service.requireView(), R.id.mBannerImage).forEach { it.performClick() }
        val opened = generateSequence { shadowOf(panel).nextStartedActivity }
            .filter { it.action == Intent.ACTION_VIEW || it.component?.className == WebViewKPanel::class.java.name }.toList()
        // The carousel lays out the banner on show; each tapped one opens as its type says.
        assertTrue(opened.isNotEmpty())
        opened.forEach {
            // A browser intent carries the address as its data, while the web page activity takes
            // it as the url extra.
            val url = if (it.action == Intent.ACTION_VIEW) it.dataString!! else it.getStringExtra("url")!!
            assertTrue(url.contains("sign="))
            // The path right after the host tells the banners apart: the web banner opens
            // "events", the webview banner "notice".
            assertEquals(if (it.action == Intent.ACTION_VIEW) "events" else "notice",
                url.substringAfter("standin.example/").substringBefore("?"))
        }

        // Row 4 copies the service contact and toasts the copy message.
        tap(service, "4")
        assertEquals("service@standin.example", clip())
        assertEquals(AppHolder16.getContext().getString(R.string.app_16_july_copy), lastToast())

        // LINE: copied, then the pop offers to open the app, which is missing here.
        tap(service, "3")
        assertEquals("@standin-line", clip())
        // The pop is added to the panel's window after the copy, so the test waits for its confirm
        // button to exist.
        idleUntil("copy pop") { panel.window.decorView.findViewById<View>(R.id.mSure) != null }
        panel.window.decorView.findViewById<View>(R.id.mSure).performClick()
        idleUntil("no LINE toast") { lastToast() == AppHolder16.getContext().getString(R.string.app_16_no_line_app) }
    }

    @Test
    fun helpQuestionShowsItsAnswerAndTakesOneVote() {
        val panel = open(signedIn = true)
        // Row 2 opens the question list, and the seed has two questions.
        tap(panel.page<ServiceFragment>(), "2")
        val questions = panel.page<IssueFragmentSimpleListTinFragment>()
        idleUntil("questions") { rows<Any>(questions).data.size == 2 }
        // The answer loads after the detail page shows, so the title is awaited before it is read.
        questions.onItemClick(rows<Any>(questions), questions.requireView(), 0)
        val detail = panel.page<IssueDetailFragmentTinBaseFragment>()
        val title = detail.requireView().findViewById<TextView>(R.id.mTitleTv)
        idleUntil("answer") { title.text.isNotEmpty() }
        assertEquals("How do I recover my account?", title.text.toString())
        assertTrue(detail.requireView().findViewById<TextView>(R.id.mDesTv).text.contains("Forgot password"))

        val helpful = detail.requireView().findViewById<View>(R.id.on_helpful)
        helpful.performClick()
        // A selected button means the vote has been taken; the other button must then be hidden
        // and the server must hold vote "1" from user 10001 under key "11".
        idleUntil("vote shown") { helpful.isSelected }
        assertEquals(View.GONE, detail.requireView().findViewById<View>(R.id.main_no_helpful).visibility)
        assertEquals(mapOf("10001" to "1"), server.state.service.votes["11"])
        // A second vote is refused by the server.
        assertEquals(409, server.state.service.vote("11", server.state.accounts["10001"], "2").code)
    }

    @Test
    fun workOrderHistoryPagesTenAtATime() {
        // Eleven orders on top of the seeded one make twelve, two more than the first page of ten.
        repeat(11) { server.state.service.addOrder(server.state.accounts["10001"], "Order $it", "") }
        val panel = open(signedIn = true)
        tap(panel.page<ServiceFragment>(), "1")
        val history = panel.page<MyHistoryFragment>()
        val listView = history.requireView().findViewById<ListView>(R.id.mListView)
        idleUntil("first page") { listView.adapter.count == 10 }
        // Newest first: the last order added (1012) heads the list.
        assertTrue(texts(listView.adapter.getView(0, null, listView)).any { it.contains("1012") })
        // Pull up at the end of the list.
        val refresh = history.requireView().findViewById<View>(R.id.refreshLayout)
        // Only a down at y 500 and an up at y 100 are sent, with no move events between them; the
        // layout must treat this as a pull up and load page two, giving 12 rows.
        refresh.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 500f, 0))
        refresh.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 100f, 0))
        idleUntil("second page") { listView.adapter.count == 12 }

        // Ending the service in a chat reloads the list from its first page once the chat closes.
        listView.performItemClick(listView, 0, 0)
        // The chat's order info arrives after the chat opens, so the end button is only tapped
        // once it is there.
        idleUntil("chat info") { panel.page<OnLineMsgListFragment>().getChatInfo() != null }
        val chat = panel.page<OnLineFragment>()
        chat.requireView().findViewById<View>(R.id.july_end_up_service).performClick()
        idleUntil("ended") { chat.requireView().findViewById<View>(R.id.chat_over).visibility == View.VISIBLE }
        chat.pop()
        // Reloading starts from page one, so the count falls from 12 back to 10, and row 0, the
        // order just ended, reads Finished.
        idleUntil("reloaded") { listView.adapter.count != 12 }
        assertEquals(10, listView.adapter.count)
        assertTrue(texts(listView.adapter.getView(0, null, listView)).contains("Finished"))
    }

    @Test
    fun chatSendsTextPictureAndVideoGetsTheReplyByPollingEndsResumesAndIsCached() {
        val panel = open(signedIn = true)
        tap(panel.page<ServiceFragment>(), "1")
        val listView = panel.page<MyHistoryFragment>().requireView().findViewById<ListView>(R.id.mListView)
        idleUntil("history rows") { listView.adapter.count == 1 }
        listView.performItemClick(listView, 0, 0)
        // The seeded chat holds three messages.
        idleUntil("chat rows") { messages(panel).size == 3 }
        // Seeded: the user's question, a guided question (3000) and a service text (2000).
        assertEquals(listOf(1000, 3000, 2000), messages(panel).map { it.itemType })

        val chat = panel.page<OnLineFragment>().requireView()
        // The text ends in a surrogate pair, so the content check also covers a character outside
        // the basic plane.
        chat.findViewById<EditText>(R.id.mInputEd).setText("Still missing \uD83D\uDE00")
        chat.findViewById<View>(R.id.sendMsg).performClick()
        idleUntil("sent") { messages(panel).size == 4 }
        val mine = messages(panel).last().mChatModel!!
        assertEquals("Still missing \uD83D\uDE00", mine.content)
        // The message starts unread and is awaited as read once the service reply arrives below.
        assertTrue(mine.isUnRead())

        // The picture and video buttons sit in separate containers that share the july_up_file id,
        // so each is looked up through its container.
        chat.findViewById<View>(R.id.img_v1).findViewById<View>(R.id.july_up_file).performClick()
        pick(panel, picture(panel))
        idleUntil("picture sent") { messages(panel).size == 5 }
        chat.findViewById<View>(R.id.video_v1).findViewById<View>(R.id.july_up_file).performClick()
        // The video is 4096 arbitrary bytes; no step here decodes it.
        pick(panel, File(panel.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) })
        idleUntil("video sent") { messages(panel).size == 6 }

        // The reply reaches the chat only through its polling, so the wait is on the row count
        // going from 6 to 7.
        adminReply("1001", "We+sent+it+again")
        idleUntil("reply by polling") { messages(panel).size == 7 }
        assertEquals("We sent it again", messages(panel).last().mChatModel!!.content)
        idleUntil("read mark") { mine.isRead == "1" }

        chat.findViewById<View>(R.id.july_end_up_service).performClick()
        idleUntil("ended") { chat.findViewById<View>(R.id.chat_over).visibility == View.VISIBLE }
        // Ending the service hides the send button until the user goes on.
        assertEquals(View.GONE, chat.findViewById<View>(R.id.sendMsg).visibility)
        chat.findViewById<View>(R.id.july_service_go_on).performClick()
        idleUntil("resumed") { chat.findViewById<View>(R.id.sendMsg).visibility == View.VISIBLE }

        // Leaving the chat saves its messages; they are read back with their row types.
        panel.page<OnLineFragment>().pop()
        var cached: List<OnLineMsgBean>? = null
        idleUntil("cache") {
            // The cache key joins the page name, the user id and the work order id. The lookup
            // answers through a callback, so it is retried until seven rows come back.
            DbHelper.withDbHelper().findOnLineMsg("OnLineMsgListFragment-10001-1001") { cached = it }
            cached?.size == 7
        }
        // Traced through the test: the three seeded rows, the user's text, picture and video sent
        // in that order (1000, 1010, 1020), then the service reply (2000).
        assertEquals(listOf(1000, 3000, 2000, 1000, 1010, 1020, 2000), cached!!.map { it.itemType })
    }

    @Test
    fun cancelledVideoPickLeavesTheChatUsableAndBackspaceTakesAWholeEmoji() {
        val panel = open(signedIn = true)
        chatOfNewest(panel)
        val page = panel.page<OnLineFragment>()
        val chat = page.requireView()
        // The upload cover shows as soon as the video button is tapped, before the picker answers.
        chat.findViewById<View>(R.id.video_v1).findViewById<View>(R.id.july_up_file).performClick()
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.mUploadLay).visibility)
        idleUntil("picker") { shadowOf(panel).peekNextStartedActivityForResult() != null }
        // A cancelled pick returns no data, and the cover must still go away.
        shadowOf(panel).receiveResult(shadowOf(panel).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        idleUntil("cover gone") { chat.findViewById<View>(R.id.mUploadLay).visibility == View.GONE }

        val input = chat.findViewById<EditText>(R.id.mInputEd)
        input.setText("Thanks ")
        // Backspace must remove both chars of the surrogate pair the emoji inserted, not just one.
        page.onEmojiClick(GoogleEmojiProvider().categories[0].emojis[0])
        assertEquals("Thanks \uD83D\uDE00", input.text.toString())
        page.onEmojiBackspaceClick()
        assertEquals("Thanks ", input.text.toString())

        // Recreated while a picker is open, the panel still opens the picker for the next pick.
        fun picker(a: Activity) = generateSequence { shadowOf(a).nextStartedActivityForResult }
            .firstOrNull { it.intent.action == Intent.ACTION_OPEN_DOCUMENT }?.intent
        // Drains queued for-result starts and returns the first open-document intent, dropping any
        // others.
        chat.findViewById<View>(R.id.img_v1).findViewById<View>(R.id.july_up_file).performClick()
        idleUntil("picker") { picker(panel) != null }
        // recreate destroys and rebuilds the activity. The new instance must still reach the
        // document picker, so the chat is opened again and its video button tapped.
        panelController.recreate()
        val again = panelController.get()
        chatOfNewest(again)
        again.page<OnLineFragment>().requireView().findViewById<View>(R.id.video_v1).findViewById<View>(R.id.july_up_file)
            .performClick()
        var open: Intent? = null
        idleUntil("picker again") { picker(again)?.also { open = it } != null }
        // The pending picker is cancelled so no result stays owed to the new instance.
        shadowOf(again).receiveResult(open, Activity.RESULT_CANCELED, null)
    }

    @Test
    fun newWorkOrderWithAPictureUploadsItAndOpensItsChat() {
        val panel = open(signedIn = true)
        tap(panel.page<ServiceFragment>(), "1")
        // The history page's hand-over button opens the new order form, and the form uses the same
        // id for its submit.
        panel.page<MyHistoryFragment>().requireView().findViewById<View>(R.id.history_hand_over).performClick()
        val send = panel.page<MyIssueSendFragment>().requireView()
        send.findViewById<EditText>(R.id.mInputEd).setText("Gift missing after the update")
        val slots = send.findViewById<RecyclerView>(R.id.mImageLs)
        // The picture slots appear after layout, so the first slot is only tapped once it exists.
        idleUntil("picture slot") { slots.childCount > 0 }
        slots.getChildAt(0).findViewById<View>(R.id.my_send_issue_pic).performClick()
        pick(panel, picture(panel))
        idleUntil("picture shown") { slots.getChildAt(0).findViewById<View>(R.id.mPic).visibility == View.VISIBLE }

        send.findViewById<View>(R.id.history_hand_over).performClick()
        // Submitting opens the new order's chat, and the wait is for that chat fragment to be
        // resumed.
        idleUntil("chat of the new order") { all(panel.supportFragmentManager).any { it is OnLineFragment && it.isResumed } }
        val list = panel.page<OnLineMsgListFragment>()
        idleUntil("chat info") { list.getChatInfo() != null }
        val info = list.getChatInfo()!!
        // The new order takes 1002, the id after the seeded 1001.
        assertEquals("1002", info.work_id)
        assertEquals("0", info.state)
        // The picture went up through /imagesUpload and is served back from its address.
        val media = info.mediaLs().single()
        // The address is fetched directly, so the check passes only if the StubServer serves bytes
        // back for the uploaded picture.
        val served = URL(media).openStream().use { it.readBytes() }
        assertTrue(served.isNotEmpty())
    }

    /**
     * Every view under v, v first, depth first.
     */
    private fun tree(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { tree(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Views under v, v included, that are instances of T.
     */
    private inline fun <reified T : View> found(v: View): List<T> = tree(v).filterIsInstance<T>()

    /** Opens the newest work order's chat from the history, as the user does. */
    private fun chatOfNewest(panel: DonatePanel): RecyclerView {
        tap(panel.page<ServiceFragment>(), "1")
        val listView = panel.page<MyHistoryFragment>().requireView().findViewById<ListView>(R.id.mListView)
        // Row 0 is taken, which holds the newest order since the history lists newest first.
        idleUntil("history rows") { listView.adapter.count > 0 }
        listView.performItemClick(listView, 0, 0)
        idleUntil("chat rows") { messages(panel).isNotEmpty() }
        return panel.page<OnLineMsgListFragment>().requireView().findViewById(R.id.mRecyclerView)
    }

    /** Taps the view [id] in the row of the last message of type [type]. */
    private fun tapRow(panel: DonatePanel, rv: RecyclerView, type: Int, id: Int) {
        idleUntil("message $type") { messages(panel).any { it.itemType == type } }
        // Adapter positions count the header views before the data, so the header count is added
        // to the data index; with one header, data index 4 is position 5.
        val pos = messages(panel).indexOfLast { it.itemType == type } + rows<OnLineMsgBean>(panel.page<OnLineMsgListFragment>()).headerLayoutCount
        rv.scrollToPosition(pos)
        // Scrolling only asks for the row; its holder exists after layout, so it is awaited before
        // the click.
        idleUntil("row $type") { rv.findViewHolderForAdapterPosition(pos) != null }
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(id).performClick()
    }

    @Test
    fun serviceImageAndVideoOpenTheirPreviews() {
        val panel = open(signedIn = true)
        // The chat cache outlives the tests' servers, whose chat ids start again: drop it.
        var cached: List<OnLineMsgBean>? = null
        DbHelper.withDbHelper().saveOnLineMsg("OnLineMsgListFragment-10001-1001", emptyList())
        // Saving and reading both go through the DbHelper, and the read answers through a
        // callback, so the test polls until the read gives an empty list.
        idleUntil("cache dropped") { DbHelper.withDbHelper().findOnLineMsg("OnLineMsgListFragment-10001-1001") { cached = it }; cached?.isEmpty() == true }
        val rv = chatOfNewest(panel)
        // The extra fields ride in the form body; the first reply is expected as a service image
        // row (2010) with that picture address, the second as a service video row (2020) with that
        // video address.
        adminReply("1001", "$base/files/pic.png&contenttype=1")
        adminReply("1001", "clip&contenttype=2&video=$base/files/clip.mp4")
        // Both rows must be present before either is tapped, because tapRow looks up the last row
        // of each type.
        idleUntil("service media") {  messages(panel).map { it.itemType }.containsAll(listOf(2010, 2020)) }
        tapRow(panel, rv, 2010, R.id.mImg)
        idleUntil("image preview") { found<ImgPreviewPop>(panel.window.decorView).isNotEmpty() }
        // The image preview pop must hold the picture address from the first reply.
        assertEquals("$base/files/pic.png", found<ImgPreviewPop>(panel.window.decorView).single().imgUrl)
        tapRow(panel, rv, 2020, R.id.mVideo)
        idleUntil("video preview") { found<VideoViewPop>(panel.window.decorView).isNotEmpty() }
        // The video preview pop must hold the address from the second reply's video field.
        assertEquals("$base/files/clip.mp4", found<VideoViewPop>(panel.window.decorView).single().mVideoPath)
    }

    @Test
    fun guidedQuestionOpensTheCommonQuestionPopWithItsAnswer() {
        val panel = open(signedIn = true)
        // Row type 3000 is the seeded guided question; tapping its bubble opens a pop whose answer
        // loads afterwards.
        tapRow(panel, chatOfNewest(panel), 3000, R.id.mBubbleLayout)
        idleUntil("question pop") { found<ServiceMoreMsgPop>(panel.window.decorView).isNotEmpty() }
        val pop = found<ServiceMoreMsgPop>(panel.window.decorView).single()
        val title = pop.findViewById<TextView>(R.id.mTitleTv)
        idleUntil("answer") { title.text.isNotEmpty() }
        assertEquals("How do I recover my account?", title.text.toString())
        assertTrue(pop.findViewById<TextView>(R.id.mDesTv).text.contains("Forgot password"))
    }

    @Test
    fun pinnedHeaderShowsTheOrderAndOpensItsMedia() {
        // A second order with two comma-joined file addresses becomes 1002, and the admin reply
        // adds a message to it before the panel opens.
        server.state.service.addOrder(server.state.accounts["10001"], "Gift missing", "$base/files/a.png,$base/files/b.png")
        adminReply("1002", "Hello")
        val panel = open(signedIn = true)
        val rv = chatOfNewest(panel)
        val list = panel.page<OnLineMsgListFragment>().requireView()
        val headers = found<OnLineMsgListHeaderTwo>(list)
        // Two headers of this type exist, one inside the RecyclerView and one pinned outside it;
        // single picks the one not inside.
        val pinned = headers.single { !found<OnLineMsgListHeaderTwo>(rv).contains(it) }
        idleUntil("headers filled") { headers.all { h -> texts(h).contains("Gift missing") } }
        // The extra-file label counts the two comma-separated addresses of the order.
        assertTrue(texts(pinned).contains(AppHolder16.getContext().getString(R.string.app_16_extra_file, "2")))
        // Filled from an order without files, then from this one again: its files show again.
        val info = panel.page<OnLineMsgListFragment>().getChatInfo()
        pinned.upData(OnLineBean())
        pinned.upData(info)
        assertEquals(View.VISIBLE, pinned.findViewById<View>(R.id.main_extraFra).visibility)
        pinned.findViewById<View>(R.id.mContentFra).performClick()
        // The popup is the latest PopupWindow the application shadow recorded, opened by the tap
        // on the header's content.
        val window = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(window!!.isShowing)
        // The popup shows the whole title and the order's pictures, also when filled again.
        assertTrue(texts(window.contentView).contains("Gift missing"))
        assertEquals(View.VISIBLE, window.contentView.findViewById<View>(R.id.main_extraFra).visibility)
        // Its content view is the header pop itself, so setData can be called on it like upData on
        // the header.
        val pop = window.contentView as OnLineMsgListHeaderTwoPop
        pop.setData(OnLineBean())
        pop.setData(info)
        assertEquals(View.VISIBLE, pop.findViewById<View>(R.id.main_extraFra).visibility)
    }
}
