/*
 * Singleton that keeps a floating icon over the current top activity and can show a one-time
 * notice panel. onCreate builds the icon through FloatHelper when the configurator is ready and a
 * logged-in, non-SDK activity is on top. mFloatingRun calls onCreate every 555 ms on the main
 * thread until FloatHelper reports the view was created. onDestroy removes the icon and always
 * schedules that retry loop again. hintUserInfo shows the user's tip toast and the stored notice
 * once each time mHintUserInfo is set to true.
 */
package com.auth.app16.sdk.semblance;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.auth.app16.cores.TinBaseActivity;
import com.auth.app16.cores.data_clzz.AuthInfo;
import com.auth.app16.cores.data_clzz.AuthUser;
import com.auth.app16.cores.utils.ToastView;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.DebouncingUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.auth.app16.sdk.analytics.data_pool.AnalyticsEventUtil;
import com.auth.app16.sdk.donate.DonatePanel;
import com.auth.app16.sdk.floats.FloatHelper;
import com.auth.app16.sdk.floats.TinIconFloatView;
import com.auth.app16.sdk.floats.TinNoticeFloating;
import com.auth.app16.sdk.ovum.AppHolder16;

import kotlin.Unit;

public class TinXF {
    /**
     * RESULT_CODE_SWITCH_ACCOUNT is derived from this value, giving 600.
     */
    public static int REQUEST_CODE_SWITCH_ACCOUNT = 500;
    public static int RESULT_CODE_SWITCH_ACCOUNT = REQUEST_CODE_SWITCH_ACCOUNT + 100;
    public static String ACCOUNT_CHANGE = "account_change";

    private TinIconFloatView mIconFloatView;
    private String mNotice = "";
    /**
     * Set to true only from FloatHelper.createFloatView's result; it stops the retry loop and
     * makes isFloatBlocked report true.
     */
    private boolean isShowFloating = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper, so all icon work happens on the UI thread. It reposts itself after
     * 555 ms until isShowFloating becomes true.
     */
    private final Runnable mFloatingRun = new Runnable() {
        @Override
        public void run() {
            TinXF.this.onCreate();
            if (!isShowFloating) {
                mHandler.postDelayed(mFloatingRun, 555);
            } else {
                mHandler.removeCallbacks(mFloatingRun);
            }
        }
    };

    private TinXF() {
    }

    /**
     * A null message keeps the previous notice; an empty string prevents the notice panel from
     * showing.
     */
    public void setNotice(String msg) {
        if (msg == null) {
            return;
        }
        mNotice = msg;
    }

    public static TinXF getInstance() {
        return TinXF.ManagerHolder.HOLDER;
    }


    public void onCreate() {
        // Because isFloatBlocked also returns true when the icon is already shown, calling onCreate
        // while it is visible removes it and schedules a rebuild 555 ms later.
        if (isFloatBlocked()) {
            isShowFloating = false;
            this.onDestroy(null);
            return;
        }
        if (!isShowFloating) {
            // Removes any previous icon view before a new one is attached, so only one icon exists
            // at a time.
            close();
            AuthUser mLogInUser = AuthInfo.getLogInUser();
            Activity activity = ActivityUtils.getTopActivity();
            mIconFloatView = new TinIconFloatView(activity);
            mIconFloatView.setIcon(mLogInUser.getVipIndex(), mLogInUser.getMYz(), false, true);
            onRead();
            // The click handler refreshes the icon from the user object captured at creation.
            // DonatePanel opens on whatever activity is on top at click time, but only when
            // DebouncingUtils accepts the click, which drops rapid repeats.
            mIconFloatView.setClickFloat(() -> {
                AnalyticsEventUtil.getInstance().clickFloatEvent();
                mIconFloatView.readIcon().setVisibility(View.GONE);
                if (AppHolder16.userEvent().isLogOut()) {
                    this.onDestroy(null);
                    return;
                }
                mIconFloatView.setIcon(mLogInUser.getVipIndex(), mLogInUser.getMYz(), false, true);
                if (DebouncingUtils.isValid(mIconFloatView)) {
                    DonatePanel.entry(ActivityUtils.getTopActivity());
                }
            });
            // Makes a square of 50 dp converted to pixels, e.g. 150 px at density 3.
            int size = SizeUtils.dp2px(50f);

            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);

            mIconFloatView.setLayoutParams(layoutParams);

            // Gravity is set after setLayoutParams, but it is the same object that is passed to
            // createFloatView, so centering still applies.
            layoutParams.gravity = Gravity.CENTER;

            // When FloatHelper returns false, isShowFloating stays false. The layout retries its
            // show by itself, but TinXF retries only through mFloatingRun, so a direct call that
            // fails schedules no retry of TinXF's own.
            isShowFloating = FloatHelper.getInstance().createFloatView(mIconFloatView, layoutParams);
            if (isShowFloating) {
                mHandler.removeCallbacks(mFloatingRun);
            }
        }
    }

    public void onDestroy(Activity activity) {
        // Destruction of SDK screens (TinBaseActivity) is ignored so the icon survives opening and
        // closing them.
        if (activity instanceof TinBaseActivity) return;
        // Both branches reschedule mFloatingRun, so every handled destroy leads to a rebuild
        // attempt 555 ms later; the first branch also detaches the view and resets the state.
        if (isShowFloating || mIconFloatView != null) {
            close();
            mIconFloatView = null;
            isShowFloating = false;
            mHandler.removeCallbacks(mFloatingRun);
            mHandler.postDelayed(mFloatingRun, 555);
        } else {
            mHandler.removeCallbacks(mFloatingRun);
            mHandler.postDelayed(mFloatingRun, 555);
        }
    }

    private void close() {
        FloatHelper.getInstance().closeFloatView(mIconFloatView);
    }

    private static final class ManagerHolder {
        private static final TinXF HOLDER = new TinXF();
    }

    /**
     * Logged-out users are sent to login; otherwise the user center opens.
     */
    public void FloatClick(Activity activity, String arg) {
        if (AuthInfo.isLoginOut()) {
            AppHolder16.userEvent().onLogin(activity, null);
            return;
        }
        AppHolder16.userEvent().enterUserCenter(activity);
    }

    private void onRead() {
    }

    /**
     * 设置悬浮标
     */
    public void setFloat(int level, int yy) {
        if (mIconFloatView != null) {
            mIconFloatView.setIcon(level, yy, false, true);
        }
    }

    /**
     * Returns true when the icon must not be built now: the configurator is not ready or has no
     * game background, there is no top activity, an SDK screen is on top, the icon is already
     * shown, or the user is logged out.
     */
    private boolean isFloatBlocked() {
        if (!AppHolder16.getConfigurator().isReady()) {
            return true;
        }
        if (AppHolder16.getConfigurator().getGameConfig() == null) {
            return true;
        }
        Activity activity = ActivityUtils.getTopActivity();
        if (null == activity) {
            return true;
        }
        if (activity instanceof TinBaseActivity) {
            return true;
        }
        if (isShowFloating) {
            return true;
        }
        return AppHolder16.userEvent().isLogOut();
    }

    /**
     * Returns true to skip the hint: no top activity, an SDK screen is on top, no hint was
     * requested, or the user is logged out.
     */
    private boolean isHintUserInfoBlocked() {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) return true;
        if (activity instanceof TinBaseActivity) return true;
        if (!mHintUserInfo) return true;
        return AppHolder16.userEvent().isLogOut();
    }

    /**
     * Set to true from outside to request one hint; hintUserInfo sets it back to false after the
     * toast.
     */
    public boolean mHintUserInfo = false;
    private TinNoticeFloating mNoticeFloating = null;

    public void hintUserInfo() {
        if (!isHintUserInfoBlocked()) {
            Activity activity = ActivityUtils.getTopActivity();
            AuthUser mLogInUser = AppHolder16.userEvent().loginUserInfo();
            if (!AppHolder16.userEvent().isLogOut() && mLogInUser != null) {
                String hintInfo = mLogInUser.getTips();
                int level = mLogInUser.getVipIndex();
                int yy = mLogInUser.getMYz();
                if (level == 0 && yy == 0) {
                    ToastView.toastUserInfo(activity, hintInfo);
                } else {
                    ToastView.toastUserInfo(activity, hintInfo);
                }
                //进入游戏提示一次.保证活动展示
                mHintUserInfo = false;

                // The notice panel shows only when none is open and mNotice is non-empty.
                if (mNoticeFloating != null || "".equals(mNotice) || mNotice == null) return;

                mNoticeFloating = new TinNoticeFloating(activity);
                mNoticeFloating.setContent(mNotice);
                // Closing removes the view and clears mNotice so the same notice is not shown
                // again, and nulls the field so a later notice can open. It returns Unit.INSTANCE
                // because the callback is a Kotlin function type.
                mNoticeFloating.onCloseView(() -> {
                    FloatHelper.getInstance().closeFloatView(mNoticeFloating);
                    mNotice = "";
                    mNoticeFloating = null;
                    return Unit.INSTANCE;
                });
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                FloatHelper.getInstance().createFloatView(mNoticeFloating, layoutParams);
            }
        }
    }

}
