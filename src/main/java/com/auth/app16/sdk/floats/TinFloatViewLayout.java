/*
 * Shows float views in a separate window attached to an activity and lets the user drag it. show
 * sets up WindowManager parameters, picks a start position and adds the window. dispatchTouchEvent
 * moves the window while dragging, snaps it to the nearer side edge on release and treats a short
 * press as a click on the touched child. Every position change goes through notifyView, which
 * updates the window, records the point in FloatHelper and tells children which side the window is
 * on. onLayout derives the drag bounds from the screen size minus the float size.
 */
package com.auth.app16.sdk.floats;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

public class TinFloatViewLayout extends FrameLayout {
    private static final String TAG = "FloatViewLayout";
    /**
     * Reused for every edge snap; startAnim resets its values and listener each time.
     */
    private final ValueAnimator mAnimator = ValueAnimator.ofInt(0, 0);
    private final PointF mLastPoint = new PointF();

    private final PointF mActionDownPoint = new PointF();
    private final PointF mActionUpPoint = new PointF();
    private final PointF mMovePoint = new PointF();

    private final Rect mFloatingViewRect = new Rect();
    private final RectF mTouchFloatingViewRect = new RectF();
    /**
     * Allowed range for the window's top-left corner, set in onLayout. Right and bottom are the
     * screen extent minus the float size, so the whole float stays on screen.
     */
    private final Rect mWindowBorder = new Rect();
    /**
     * Fixed float width and height taken from show's layout params. It stays 0 on an axis whose
     * params were MATCH_PARENT or WRAP_CONTENT, so the border then spans the full screen on that
     * axis.
     */
    private final Point mSize = new Point();

    private final WindowManager mWindowManager;

    private final int mTouchSlop;

    private boolean isDrag = false;
    private boolean isShow = false;

    private final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

    /**
     * Runs show's retries: this view is not attached until show succeeds, and an unattached view
     * holds its own posts until it attaches. close drops the pending retries.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public TinFloatViewLayout(Context context) {
        this(context, null);
    }

    public TinFloatViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TinFloatViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * mInScreen is the latest raw finger position. mInView is the offset subtracted from it to get
     * the window corner.
     */
    private final PointF mInScreen = new PointF();
    private final PointF mInView = new PointF();

    /**
     * Set only on up or cancel but read on every event, so the previous gesture's value also
     * decides whether the next down and move events reach the children.
     */
    private boolean consume = false;

    private long mActionDownTime = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mActionDownPoint.set(event.getRawX(), event.getRawY());
                mActionDownTime = System.currentTimeMillis();
                mLastPoint.set(event.getRawX(), event.getRawY());
                // Touch point inside this layout plus half of mFloatingViewRect's size.
                // updateFloatPosition subtracts it so the corner keeps the same distance from the
                // finger as at the down event.
                mInView.set(event.getX() + mFloatingViewRect.width() * 0.5F, event.getY() + mFloatingViewRect.height() *
                        0.5F);
                mInScreen.set(mLastPoint);
                onNotifyChildren(true);
                isDrag = false;
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mActionUpPoint.set(event.getRawX(), event.getRawY());
                // A press held 600 ms without moving gives true, so the up event is not passed to
                // children; a 200 ms tap without a drag gives false.
                consume = Math.abs(System.currentTimeMillis() - mActionDownTime) >= 500 || isDrag;
                notifyView(false);
                if (isDrag) {
                    startAnim();
                    isDrag = false;
                }
                // Down and up points closer than 10 px count as a click, however long the press
                // lasted. For example, down (100,100) and up (106,108) give exactly 10.0, which is
                // not a click.
                if (onLength() < 10) {
                    clickFloat(event);
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                mMovePoint.set(event.getRawX(), event.getRawY());
                float dX = mMovePoint.x - mActionDownPoint.x;
                float dY = mMovePoint.y - mActionDownPoint.y;
                // Slop is compared against the down point, so a slow drag of small steps counts
                // too. The window follows the finger even before the slop is passed.
                if (Math.abs(dX) > mTouchSlop || Math.abs(dY) > mTouchSlop) {
                    isDrag = true;
                }
                mInScreen.set(mMovePoint);
                mLastPoint.set(mMovePoint);
                updateFloatPosition();
            }
            break;
            default:
                break;
        }
        if (consume) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    private void clickFloat(MotionEvent event) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TinFloatView &&
                    isTouchChildView(child, event)) {
                ((TinFloatView) child).clickFloat();
            }
        }
    }

    private double onLength() {
        return Math.sqrt(
                Math.pow(Math.abs(mActionDownPoint.x - mActionUpPoint.x), 2) +
                        Math.pow(Math.abs(mActionDownPoint.y - mActionUpPoint.y), 2)
        );
    }

    private void updateFloatPosition() {
        // Clamp example: on a 2340x1080 screen with a 200 px wide float, border right is 2140, so
        // a computed x of 2200 becomes 2140.
        float tmpX = (mInScreen.x - mInView.x);
        float tmpY = (mInScreen.y - mInView.y);
        if (tmpX <= mWindowBorder.left) {
            tmpX = mWindowBorder.left;
        }
        if (tmpY <= mWindowBorder.top) {
            tmpY = mWindowBorder.top;
        }
        if (tmpY >= mWindowBorder.bottom) {
            tmpY = mWindowBorder.bottom;
        }
        if (tmpX >= mWindowBorder.right) {
            tmpX = mWindowBorder.right;
        }
        windowParams.x = (int) tmpX;
        windowParams.y = (int) tmpY;
        notifyView(true);
    }

    private void notifyView(boolean isInvalidate) {
        try {
            if (isAttachedToWindow()) {
                // Saving the point here, with the flag set, makes the next show reuse this
                // position instead of its default.
                FloatHelper.getInstance().mStartPoint.set(windowParams.x, windowParams.y);
                FloatHelper.getInstance().isStartPointChanged = true;
                // Only updated while attached. Exceptions are printed, and children are still
                // notified afterwards.
                mWindowManager.updateViewLayout(this, windowParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onNotifyChildren(isInvalidate);
    }

    private void onNotifyChildren(boolean isInvalidate) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TinFloatView) {
                ((TinFloatView) child).onInvalidate(isOnLeft(), isInvalidate);
            }
        }
    }

    private boolean isOnLeft() {
        // With border right 2140, centerX is 1070, so x 1000 counts as left.
        return windowParams.x < mWindowBorder.centerX();
    }

    private void startAnim() {
        // Animates x from its current value to the left or right border over 300 ms. Old listeners
        // are removed first so repeated releases do not stack them.
        mAnimator.setIntValues(windowParams.x, isOnLeft() ? mWindowBorder.left : mWindowBorder.right);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.setDuration(300);
        mAnimator.removeAllUpdateListeners();
        mAnimator.addUpdateListener(animation -> {
            // Each frame goes through notifyView, so the saved start point follows the animation.
            windowParams.x = (int) animation.getAnimatedValue();
            notifyView(false);
        });
        mAnimator.start();
    }

    public boolean show(Activity activity, FrameLayout.LayoutParams layoutParams) {
        // Guards against adding the same view to the window manager twice.
        if (isShow) {
            return true;
        }
        IBinder windowToken = getWindowToken(activity);
        if (windowToken == null) {
            // Retries every 555 ms until the activity's decor view has a token, returning false in
            // the meantime.
            mHandler.postDelayed(() -> show(activity, layoutParams), 555);
            return false;
        }
        // The window is attached to the activity's token and is not focusable, so key input stays
        // with the activity. Layout limits are lifted.
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.gravity = Gravity.TOP | Gravity.START;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        windowParams.windowAnimations = android.R.style.Animation_Toast;
        int initX = FloatHelper.getInstance().mStartPoint.x;
        // The default position applies only to a fixed size that has never been moved: x at the
        // right edge, y with the bottom at half the short side. With a 2340x1080 screen and a
        // 200x200 float, this gives x 2140 and y 340.
        if (layoutParams.width != LayoutParams.MATCH_PARENT &&
                layoutParams.width != LayoutParams.WRAP_CONTENT &&
                !FloatHelper.getInstance().isStartPointChanged) {
            initX = screenWidth() - layoutParams.width;
        }
        int initY = FloatHelper.getInstance().mStartPoint.y;
        if (layoutParams.height != LayoutParams.MATCH_PARENT &&
                layoutParams.height != LayoutParams.WRAP_CONTENT &&
                !FloatHelper.getInstance().isStartPointChanged) {
            initY = (int) (screenHeight() * 0.5) - layoutParams.height;
        }
        if (layoutParams.width != LayoutParams.MATCH_PARENT &&
                layoutParams.width != LayoutParams.WRAP_CONTENT) {
            mSize.x = layoutParams.width;
        }
        if (layoutParams.height != LayoutParams.MATCH_PARENT &&
                layoutParams.height != LayoutParams.WRAP_CONTENT) {
            mSize.y = layoutParams.height;
        }
        windowParams.x = initX;
        windowParams.y = initY;
        windowParams.token = windowToken;
        // A finishing activity is not used. Instead, show is retried in 3 s on the top activity,
        // and true is returned anyway.
        if (!activity.isFinishing()) {
            mWindowManager.addView(this, windowParams);
            isShow = true;
            return true;
        } else {
            isShow = false;
        }
        mHandler.postDelayed(() -> show(ActivityUtils.getTopActivity(), layoutParams), 3000);
        return true;
    }


    /**
     * 隐藏
     */
    public void close() {
        try {
            mHandler.removeCallbacksAndMessages(null);
            if (!isShow) {
                return;
            }
            if (isAttachedToWindow()) {
                // isShow is reset even when the view is not attached, so a later show adds it
                // again.
                mWindowManager.removeViewImmediate(this);
            }
            isShow = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the longer screen side as width and the shorter as height, whatever orientation the
     * metrics report.
     */
    private int screenWidth() {
        return Math.max(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
    }

    private int screenHeight() {
        return Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int floatW = mSize.x;
        int floatH = mSize.y;

        int navBarHeight = BarUtils.getNavBarHeight();
        // Recomputed on every layout pass from mSize.
        mWindowBorder.set(0, 0,
                screenWidth() - floatW,
                screenHeight() - floatH);
    }

    /**
     * Returns null when the activity, window or decor view is missing, or when the decor view is
     * not yet attached, since its token is null until then.
     */
    private IBinder getWindowToken(Activity activity) {
        if (activity == null) {
            return null;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return null;
        }
        boolean isFull = ScreenUtils.isFullScreen(activity);
        View decorView = window.getDecorView();
        if (decorView == null) {
            return null;
        }
        return decorView.getWindowToken();
    }

    private boolean isTouchChildView(View view, MotionEvent event) {
        // Child bounds in this layout's coordinates, matching event.getX/getY, which are relative
        // to this layout during its own dispatch.
        int left = (int) view.getX();
        int right = left + view.getWidth();
        int top = (int) view.getY();
        int bottom = top + view.getHeight();
        mTouchFloatingViewRect.set(left, top, right, bottom);
        float eventX = event.getX();
        float eventY = event.getY();
        return mTouchFloatingViewRect.contains(eventX, eventY);

    }
}
