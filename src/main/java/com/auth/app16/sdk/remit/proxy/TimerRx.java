/*
 * Process-wide holder of the last pay attempt time, which RemitParamBuilder.startPaying reads and
 * updates.
 */
package com.auth.app16.sdk.remit.proxy;

class TimerRx {
    private TimerRx() {
    }

    public static class TimerHolder {
        static final TimerRx mHolder = new TimerRx();
    }

    public static TimerRx getInstance() {
        return TimerHolder.mHolder;
    }

    public long lastTime = 0;
}
