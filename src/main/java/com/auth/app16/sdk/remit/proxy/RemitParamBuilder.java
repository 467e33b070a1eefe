/*
 * Fluent builder that collects order and role fields into a PlayingParam. startPaying uses it to
 * gate and open the payment panel. A call is first throttled through the shared TimerRx timestamp.
 * A logged-out user is sent to login, and missing required fields trigger a hint toast. Otherwise
 * the attempt is logged to analytics and RemitPanel opens with a fresh PlayingParam.
 */
package com.auth.app16.sdk.remit.proxy;

import android.app.Activity;

import com.auth.app16.cores.data_clzz.AuthInfo;
import com.auth.app16.cores.data_clzz.play_param.PlayingParam;
import com.auth.app16.cores.utils.ToastView;
import com.blankj.utilcode.util.LogUtils;
import com.auth.app16.sdk.R;
import com.auth.app16.sdk.analytics.data_pool.AnalyticsEventUtil;
import com.auth.app16.sdk.ovum.AppHolder16;
import com.auth.app16.sdk.remit.RemitPanel;

public class RemitParamBuilder {
    private String mPayId = "";

    private String mOrder = "";

    private String mPayType = "";

    private String mMoney = "";

    private String mLevel = "";

    private String mRoleName = "";

    private String mRoleId = "";

    private String mServer = "";

    private String mInfo = "";

    private String mExt = "";

    /**
     * User id and token are read from AuthInfo when the builder is constructed; the uId and token
     * setters override them.
     */
    private String mUId = AuthInfo.getUserid();

    private String mToken = AuthInfo.getToken();

    private boolean mOnlyQueryHistory = false;

    public PlayingParam create() {
        // A new PlayingParam is built on every call. Note the argument order: info and ext come
        // before server.
        return new PlayingParam(
                mPayId,
                mOrder,
                mPayType,
                mMoney,
                mLevel,
                mRoleName,
                mRoleId,
                mInfo,
                mExt,
                mServer,
                mUId,
                mToken,
                mOnlyQueryHistory
        );
    }

    public RemitParamBuilder uId(String uId) {
        this.mUId = uId;
        return this;
    }

    public RemitParamBuilder token(String token) {
        this.mToken = token;
        return this;
    }


    public RemitParamBuilder payId(String payId) {
        this.mPayId = payId;
        return this;
    }

    public RemitParamBuilder order(String order) {
        this.mOrder = order;
        return this;
    }

    public RemitParamBuilder onlyQueryHistory(boolean onlyQueryHistory) {
        this.mOnlyQueryHistory = onlyQueryHistory;
        return this;
    }

    public RemitParamBuilder payType(String payType) {
        this.mPayType = payType;
        return this;
    }

    public RemitParamBuilder money(String money) {
        this.mMoney = money;
        return this;
    }

    public RemitParamBuilder level(String level) {
        this.mLevel = level;
        return this;
    }

    public RemitParamBuilder roleName(String roleName) {
        this.mRoleName = roleName;
        return this;
    }

    public RemitParamBuilder roleId(String roleId) {
        this.mRoleId = roleId;
        return this;
    }

    public RemitParamBuilder server(String server) {
        this.mServer = server;
        return this;
    }

    public RemitParamBuilder info(String info) {
        this.mInfo = info;
        return this;
    }

    public RemitParamBuilder ext(String ext) {
        this.mExt = ext;
        return this;
    }


    public String startPaying(Activity activity) {
        long lastPayTime = TimerRx.getInstance().lastTime;
        long now = System.currentTimeMillis();
        // Throttle: with lastTime 10000 and now 11500, the difference of 1500 is under 2000, so
        // "isValid" is returned and the timestamp is not updated. abs also rejects times just
        // before lastTime.
        if (Math.abs(lastPayTime - now) < 2000) {
            return "isValid";
        }
        // Stamped before the login and field checks, so a failed attempt also blocks another one
        // within 2 s.
        TimerRx.getInstance().lastTime = now;
        // login check
        if (AppHolder16.userEvent().isLogOut()) {
            // Login is started with the pay listener, and the payment is not resumed here.
            AppHolder16.userEvent().onLogin(activity, AppHolder16.onPaying().getIPayListener());
            return "isLogOut";
        }
        // params check
        String missingField = checkInfo();
        // A non-empty result names a missing field; it is returned after the hint toast.
        if (!missingField.isEmpty()) {
            ToastView.toastHint(activity, AppHolder16.getContext().getString(R.string.app_16_the_oder_info_not_in_all));
            return missingField;
        }
        AnalyticsEventUtil.getInstance()
                .clickPayDialog(mMoney, mExt, mOrder, mPayType);
        RemitPanel.entry(activity, create());
        return "ok";
    }

    /**
     * Query-only params skip all checks. Each later check overwrites the message, so with empty
     * Order and Server the result is "what is the Server". PayType and Ext are never checked, and
     * the result is logged even when empty.
     */
    private String checkInfo() {
        PlayingParam param = create();
        if (param.isOnlyQueryHistory()) {
            return "";
        }
        String tmp = "";
        if (param.getPayId().isEmpty()) {
            tmp = "what is the PayId";
        }
        if (param.getOrder().isEmpty()) {
            tmp = "what is the Order";
        }
        if (param.getMoney().isEmpty()) {
            tmp = "what is the Money";
        }
        if (param.getLevel().isEmpty()) {
            tmp = "what is the Level";
        }
        if (param.getRoleName().isEmpty()) {
            tmp = "what is the RoleName";
        }
        if (param.getRoleId().isEmpty()) {
            tmp = "what is the RoleId";
        }
        if (param.getInfo().isEmpty()) {
            tmp = "what is the Info";
        }
        if (param.getServer().isEmpty()) {
            tmp = "what is the Server";
        }
        LogUtils.d(tmp);
        return tmp;
    }
}
