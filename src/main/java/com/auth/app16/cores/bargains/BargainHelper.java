/*
 * One way of paying (Google Play billing, the server's channel list): set up against an activity,
 * fetch the channels for an order (T is their list model), pay, look up earlier orders, and report
 * to the result listener.
 */
package com.auth.app16.cores.bargains;

import android.app.Activity;
import android.content.Context;

import com.auth.app16.cores.data_clzz.play_param.PlayingParam;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public interface BargainHelper<T> {

    void onDestroy();

    void init(Activity activity);

    void setPlayResultListener(OnBargainResultListener playResultListener);

    OnBargainResultListener getPlayResListener();

    void toPay(Context context, PlayingParam param);

    void onPayIngVersion(int version);

    void queryHistoryOrder(Activity activity, boolean ignoredConsumed);

    boolean isImmediacyToPay();

    void getPayListChanel(PlayingParam param, Function1<T, Unit> onSuccess,
                          Function2<Integer, String, Unit> onError);
}
