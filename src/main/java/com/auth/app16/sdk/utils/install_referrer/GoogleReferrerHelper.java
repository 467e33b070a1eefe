/*
 * Gets install attribution data as a JSON string and hands it to an AppInstallReferrer callback.
 * start first returns a value cached in SPUtils. If nothing is cached, ChannelUtil picks either
 * OpenInstall or the Google Play install referrer service. Both paths put a "channel" entry and an
 * optional "chaneName" entry into a map and turn it into JSON with GsonUtils. They store that JSON
 * under their own key and then deliver it. The shared instance holds the referrer client from
 * startConnection until getArgs reads it and end releases it.
 */
package com.auth.app16.sdk.utils.install_referrer;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.auth.app16.sdk.analytics.data_pool.AdjustLibInit;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Google install_referrer 帮助类
 */
public class GoogleReferrerHelper {

    /**
     * log tag
     */
    private static final String TAG = "--- ReferrerHelper";

    /**
     * store tag
     */
    private static final String KEY_TAG = "referrer_url";

    /**
     * 接入 KeyOpenInstall 之后缓存的数据 key
     */
    private static final String KEY_OPEN_INSTALL_TAG = "key_open_install_tag";

    /**
     * Referrer
     */
    private InstallReferrerClient mReferrerClient;

    /**
     * Created on the first getIns call and reused afterwards, so mReferrerClient is shared by
     * every caller.
     */
    private static GoogleReferrerHelper instance;

    public static GoogleReferrerHelper getIns() {
        if (instance == null) {
            instance = new GoogleReferrerHelper();
        }
        return instance;
    }

    /**
     * 开始请求
     */
    public void start(Context context, AppInstallReferrer appInstallReferrer) {
        // 如果读取到了缓存数据直接回退
        if (!getStore(KEY_OPEN_INSTALL_TAG).isEmpty() && ChannelUtil.appKeyEnable()) {
            // The OpenInstall cache is used only while ChannelUtil.appKeyEnable() is true.
            // Otherwise the Google cache below is checked instead.
            appInstallReferrer.onInstall(getStore(KEY_OPEN_INSTALL_TAG));
            return;
        }

        // Once getArgs has stored a value, every later start returns it at once, without
        // contacting either service.
        if (!getStore(KEY_TAG).isEmpty()) {
            appInstallReferrer.onInstall(getStore(KEY_TAG));
            return;
        }
        // 查询渠道参数，开始初始化顺序 OpenInstall -> GoogleInstall
        if (ChannelUtil.isOpenInstallInitOver()) {
            // The flag picks exactly one source, with no fallback. If OpenInstall never calls
            // back, the Google service is not tried.
            Log.d(TAG, "OpenInstall start");
            onOpenInstall(appInstallReferrer);
        } else {
            Log.d(TAG, "GoogleInstall start");
            onGoogleInstall(context, appInstallReferrer);
        }
    }

    /**
     * 获取渠道参数
     */
    public String getArgs() {
        // Requires mReferrerClient to be connected. If getInstallReferrer throws RemoteException,
        // the client is ended, the empty string is returned and nothing is stored.
        String args = "";
        try {
            ReferrerDetails response = mReferrerClient.getInstallReferrer();
            Map<String, String> map = new HashMap<>();

            String referrerUrl = response.getInstallReferrer();
            // A null referrer becomes an empty string, so the "channel" key is always present. For
            // example, a referrer "utm_source=x" with an empty chaneName gives
            // {"channel":"utm_source=x"}.
            if (referrerUrl == null) {
                referrerUrl = "";
            }

            String chaneName = AdjustLibInit.getInstance().getChannelName();
            if (!chaneName.isEmpty()) {
                map.put("chaneName", chaneName);
            }

            map.put("channel", referrerUrl);

            // 这个方法将渠道参数等解析成 json 串，需要 gson 库
            args = GsonUtils.toJson(map);

            long referrerClickTime = response.getReferrerClickTimestampSeconds();

            long installBeginTime = response.getInstallBeginTimestampServerSeconds();

            // The server-side time of the referrer click. These timestamps are only logged and are
            // never part of the stored JSON.
            long appServerTime = response.getReferrerClickTimestampServerSeconds();

            String installVersion = response.getInstallVersion();

            // All details are read before end() closes the client and sets it to null. A read
            // after that point would use a null mReferrerClient.
            boolean instantExperienceLaunched = response.getGooglePlayInstantParam();

            // recycle
            this.end();

            // for test
            Log.e("hzq", "推荐url-->" + args);
            Log.e("hzq", "推荐点击事件发生时的时间戳(单位是秒)-->" + referrerClickTime);
            Log.e("hzq", "app安装时间时间戳(单位是秒)-->" + installBeginTime);
            Log.e("hzq", "服务器端时间戳(单位是秒)-->" + appServerTime);
            Log.e("hzq", "首次安装应用时的应用版本-->" + installVersion);
            Log.e("hzq", "免安装体验是否过去7天内发布的-->" + instantExperienceLaunched);

            // for test log
            Map<String, Object> testMap = new HashMap<>();
            // testMap is used only for the debug log below and is then dropped.
            testMap.put("referrerUrl", args);
            testMap.put("referrerClickTime", referrerClickTime);
            testMap.put("installTime", installBeginTime);
            testMap.put("appServerTime", appServerTime);
            testMap.put("installVersion", installVersion);
            testMap.put("instantExperienceLaunched", instantExperienceLaunched);
            Log.d(TAG, String.format("--- args: %s", new JSONObject(testMap)));

            // 存储渠道参数
            onStore(KEY_TAG, args);

            // By this point the JSON is stored under KEY_TAG, which lets later start calls skip
            // the service.
            return args;

        } catch (RemoteException e) {
            e.printStackTrace();
            this.end();
        }
        return args;
    }

    private void onStore(String key, String value) {
        // Persists the value through SPUtils, where getStore reads it on later start calls.
        SPUtils.getInstance().put(key, value, true);
    }

    private String getStore(String key) {
        // A missing key reads as an empty string, which is what the isEmpty checks in start rely
        // on.
        return SPUtils.getInstance().getString(key, "");
    }

    /**
     * 结束请求
     */
    public void end() {
        // Repeated calls do nothing after the first, because the field is cleared.
        if (mReferrerClient != null) {
            mReferrerClient.endConnection();
            mReferrerClient = null;
        }
    }

    /**
     * Google 渠道服务
     */
    private void onGoogleInstall(Context context, AppInstallReferrer appInstallReferrer) {
        // Any earlier client is closed first, so at most one connection is held.
        if (mReferrerClient != null) {
            this.end();
        }
        mReferrerClient = InstallReferrerClient.newBuilder(context).build();
        mReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                Log.d(TAG, String.format("onInstallReferrerSetupFinished, responseCode: %d", responseCode));
                String args = "";
                // Only OK produces data. Any other code leaves args empty and caches nothing, so
                // the next start tries again. The client is ended on every code.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        args = getArgs();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        break;
                }
                end();
                // Runs once per setup result, so the caller also receives an empty string on
                // failure.
                appInstallReferrer.onInstall(args);
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A disconnect is only logged. There is no reconnect and no callback.
                Log.d(TAG, "onInstallReferrerServiceDisconnected");
            }
        });
    }

    /**
     * OpenInstal 渠道服务
     */
    public void onOpenInstall(final AppInstallReferrer appInstallReferrer) {
        OpenInstall.getInstall(new AppInstallAdapter() {
            @Override
            public void onInstall(AppData appData) {

                Map<String, String> map = new HashMap<>();

                String chaneName = AdjustLibInit.getInstance().getChannelName();
                if (!chaneName.isEmpty()) {
                    map.put("chaneName", chaneName);
                }

                // 获取渠道参数
                String channelCode = appData.getChannel();
                // 获取携带的数据，开发者自行处理
                String bindData = appData.getData();

                // Unlike the Google path, a null channel is not replaced. The extra bound data is
                // added under "data".
                map.put("channel", channelCode);
                map.put("data", bindData);

                // 这个方法将渠道参数等解析成 json 串，需要 gson 库
                String args = GsonUtils.toJson(map);

                // 存储数据
                onStore(KEY_OPEN_INSTALL_TAG, args);
                // The callback runs after the result is cached. start reuses that cache only while
                // appKeyEnable() holds.
                appInstallReferrer.onInstall(args);

                Log.d(TAG, "OpenInstall getInstall : installData = " + args);
            }
        }, 60);
    }

    /**
     * 获取数据回调
     */
    public interface AppInstallReferrer {
        /**
         * Receives the JSON string, or an empty string when the Google path fails.
         */
        void onInstall(String installData);
    }

}
