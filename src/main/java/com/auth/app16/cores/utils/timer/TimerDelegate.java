/*
 * A seconds timer on the main thread. startTimer ticks at once and then every second: counting
 * down it reports duration, duration - 1, ... 1; counting up it reports 0, 1, ... duration - 1.
 * When the duration has passed it calls the EndTimerListener. stopTimer cancels without the end
 * call; starting again restarts from the full duration.
 */
package com.auth.app16.cores.utils.timer;

import android.os.Handler;
import android.os.Looper;

public class TimerDelegate {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ITimerListener mTimerListener;
    private EndTimerListener mEndTimerListener;
    private long duration;
    private boolean mIsCountDown;
    private long mElapsed;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mElapsed >= duration) {
                if (mEndTimerListener != null) mEndTimerListener.onTheEnd();
                return;
            }
            if (mTimerListener != null) mTimerListener.onTimer(mIsCountDown ? duration - mElapsed : mElapsed);
            mElapsed++;
            mHandler.postDelayed(this, 1000);
        }
    };

    public static TimerDelegate newInstance() {
        return new TimerDelegate();
    }

    public void setTimerListener(ITimerListener listener) {
        mTimerListener = listener;
    }

    public void setEndTimerListener(EndTimerListener listener) {
        mEndTimerListener = listener;
    }

    public long getDuration() {
        return duration;
    }

    /** In seconds. */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setIsCountDown(boolean isCountDown) {
        mIsCountDown = isCountDown;
    }

    public void startTimer() {
        mHandler.removeCallbacks(mTick);
        mElapsed = 0;
        mTick.run();
    }

    public void stopTimer() {
        mHandler.removeCallbacks(mTick);
    }
}
