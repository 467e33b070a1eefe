/*
 * Robolectric test of the floating icon over GameActivity, found among the views that the
 * WindowManager shadow holds. Signed out, there is no float and floatClick opens the login. Once
 * user 10001 is saved, a TinFloatViewLayout appears at the right edge. Its icon drawable follows
 * the side and the values passed to TinXF.setFloat. A drag released left or right of the middle
 * snaps it to x 0 or to the right limit, and a tap opens DonatePanel. Pausing removes the float.
 * On resume, the tips toast and an HTML notice show until the notice's button closes the float.
 * Finally the test checks FloatHelper with views created before the activity's window is up.
 */
package com.auth.app16.sdk.semblance

import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import com.auth.app16.cores.data_clzz.AuthInfo
import com.auth.app16.cores.data_clzz.AuthUser
import com.auth.app16.sdk.R
import com.auth.app16.sdk.discern.DiscernPanel
import com.auth.app16.sdk.donate.DonatePanel
import com.auth.app16.sdk.floats.FloatHelper
import com.auth.app16.sdk.floats.TinFloatViewLayout
import com.auth.app16.sdk.floats.TinIconFloatView
import com.auth.app16.sdk.floats.TinNoticeFloating
import com.auth.app16.sdk.ovum.AppHolder16
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.google.gson.Gson
import com.valdavex.atmwwtcd.GameActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import stubserver.StubServer
import java.net.URI
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TinXFTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start(URI(AppHolder16.getConfigurator().serverUrl).port)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /** Runs the main looper (its clock too) until the condition holds or the time is up. */
    private fun runUntil(ms: Long = 15_000, until: () -> Boolean) {
        // idleFor moves the looper's clock on by 50 ms on each pass, so delayed posts run too.
        // Real time only bounds how long the loop lasts.
        val end = System.currentTimeMillis() + ms
        while (!until() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    @Test
    fun floatShowsWhileSignedInSnapsToTheNearerEdgeAndATapOpensTheUserCenter() {
        val controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        val activity = controller.get()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        val windows = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager)
        fun layout() = windows.views.filterIsInstance<TinFloatViewLayout>().firstOrNull()
        runUntil { AppHolder16.getConfigurator().gameConfig != null }

        // Signed out: no float; the game's float call opens the login.
        runUntil(1_500) { false }
        assertEquals(null, layout())
        AppHolder16.floatClick(activity, "")
        assertEquals(DiscernPanel::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        AuthInfo.saveLogInUser(Gson().fromJson("""{"userid":"10001","token":"tok-10001","vip_index":2,"yz":1,
            "tips":"Welcome back"}""", AuthUser::class.java))
        // Waits until the icon is laid out with a width, not just attached.
        runUntil { layout()?.isAttachedToWindow == true && layout()!!.getChildAt(0).width > 0 }
        val layout = layout()!!
        val icon = layout.getChildAt(0) as TinIconFloatView
        fun image() = shadowOf(icon.findViewById<ImageView>(R.id.img_f_iv).drawable).createdFromResId

        // Shown at the right edge; the icon follows the side and the VIP marks.
        val right = ScreenUtils.getScreenWidth().coerceAtLeast(ScreenUtils.getScreenHeight()) - SizeUtils.dp2px(50f)
        assertEquals(R.drawable.btn_float_s_right_nor_gift_vip_v, image())
        TinXF.getInstance().setFloat(0, 0)
        assertEquals(R.drawable.btn_float_s_right_nor_vip_v, image())

        fun touch(action: Int, x: Float, y: Float) = layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        fun drag(toX: Float, toY: Float) {
            touch(MotionEvent.ACTION_DOWN, 20f, 20f)
            assertEquals(View.VISIBLE, icon.findViewById<View>(R.id.v_back).visibility)
            touch(MotionEvent.ACTION_MOVE, 40f, 30f)
            touch(MotionEvent.ACTION_MOVE, toX, toY)
            touch(MotionEvent.ACTION_UP, toX, toY)
            runUntil(1_000) { false }
            assertEquals(View.GONE, icon.findViewById<View>(R.id.v_back).visibility)
        }
        // Let go left of the middle: it snaps to the left edge and keeps its height.
        drag(100f, 60f)
        assertEquals(0, FloatHelper.getInstance().mStartPoint.x)
        assertEquals(40, FloatHelper.getInstance().mStartPoint.y)
        assertEquals(R.drawable.btn_float_s_left_hg_v, image())
        TinXF.getInstance().setFloat(0, 3)
        assertEquals(R.drawable.btn_float_s_left_nor_gift_vip_v, image())
        // Let go right of the middle: back to the right edge.
        drag(right * 0.5f + 40f, 20f)
        assertEquals(right, FloatHelper.getInstance().mStartPoint.x)
        assertEquals(R.drawable.btn_float_s_right_nor_gift_vip_v, image())

        // A tap opens the user center and hides the unread mark.
        Thread.sleep(600)
        touch(MotionEvent.ACTION_DOWN, 25f, 25f)
        // The up event is 1 px from the down event, close enough that it counts as a tap and not a
        // drag.
        touch(MotionEvent.ACTION_UP, 26f, 25f)
        assertEquals(DonatePanel::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(View.GONE, icon.readIcon().visibility)

        // Paused: the float goes. Back after a login: the float, the user's tips once, then the
        // notice (HTML) until it is closed.
        controller.pause()
        assertEquals(null, layout())
        TinXF.getInstance().setNotice("<b>Maintenance</b> tonight")
        // Setting the flag by hand makes hintUserInfo show the saved tips once.
        TinXF.getInstance().mHintUserInfo = true
        val toasts = ShadowToast.shownToastCount()
        controller.resume()
        TinXF.getInstance().hintUserInfo()
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals("Welcome back", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.mToastText).text)
        val shown = layout()!!
        runUntil(2_000) { shown.isAttachedToWindow }
        assertTrue(shown.getChildAt(0) is TinIconFloatView)
        val notice = shown.getChildAt(1) as TinNoticeFloating
        // The <b> tags are rendered, so only their text is left.
        assertEquals("Maintenance tonight", notice.findViewById<TextView>(R.id.m_notice_tv).text.toString())
        notice.findViewById<View>(R.id.m_notice_btn).performClick()
        // Closing the notice removes the whole layout, including the icon.
        assertEquals(null, layout())
        TinXF.getInstance().mHintUserInfo = true
        TinXF.getInstance().hintUserInfo()
        // With the notice closed, a second hint with the flag set again does not bring the float
        // back.
        assertEquals(null, layout())

        // Made before the activity's window is up, the float shows once it is; a second icon
        // takes the first one's place beside the notice.
        val late = Robolectric.buildActivity(GameActivity::class.java).create()
        val size = FrameLayout.LayoutParams(SizeUtils.dp2px(50f), SizeUtils.dp2px(50f))
        // false because this activity is only created and its window is not up yet.
        assertEquals(false, FloatHelper.getInstance().createFloatView(TinIconFloatView(late.get()), size))
        FloatHelper.getInstance().createFloatView(TinNoticeFloating(late.get()), FrameLayout.LayoutParams(-2, -2))
        val again = TinIconFloatView(late.get())
        FloatHelper.getInstance().createFloatView(again, size)
        late.visible()
        runUntil(2_000) { again.isAttachedToWindow }
        assertTrue(again.isAttachedToWindow)
        assertEquals(listOf(TinNoticeFloating::class.java, TinIconFloatView::class.java),
            (again.parent as ViewGroup).children.map { it.javaClass }.toList())
    }
}
