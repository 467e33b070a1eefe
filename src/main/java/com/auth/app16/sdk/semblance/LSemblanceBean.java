/*
 * Holds a game character's role record (name, server id, level, game id, server name and a state
 * code) and reports it to the backend. Callers chain the setters and one of createRole, logIn or
 * upLoad, then call submitting. submitting serializes the object through Gson into a flat
 * parameter map and mirrors five fields into LSemblanceHelper. It then posts the map to "/role".
 * When the post succeeds, it fires an analytics event chosen by the state code.
 */
package com.auth.app16.sdk.semblance;

import android.app.Activity;
import android.util.Log;

import com.auth.app16.cores.api_helper.HttpHelper;
import com.auth.app16.cores.api_helper.JavaResultHandlerImp;
import com.auth.app16.cores.data_clzz.AuthInfo;
import com.auth.app16.cores.data_clzz.AuthUser;
import com.blankj.utilcode.util.GsonUtils;
import com.auth.app16.sdk.analytics.data_pool.AnalyticsEventUtil;
import com.auth.app16.sdk.ovum.AppHolder16;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class LSemblanceBean {
    private static final String TAG = "LSemblanceBean";
    //角色名称 *
    @SerializedName("name")
    private String name = "";
    //服务器ID *
    @SerializedName("server")
    private String server = "";
    //等级 *
    @SerializedName("level")
    private String level = "";
    //游戏ID *
    @SerializedName("gid")
    private String gid = "";
    //服务器名 *
    @SerializedName("area")
    private String area = "";

    //类型 *
    @SerializedName("state")
    private String state = "";

    /**
     * Unlike the other getters, this returns the stored value without mapping null to "".
     */
    public String getName() {
        return name;
    }

    public LSemblanceBean setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Maps null to "" so callers never get null; the same pattern is used by every getter below
     * except getName.
     */
    public String getServer() {
        return null == server ? "" : server;
    }

    public LSemblanceBean setServer(String server) {
        this.server = server;
        return this;
    }

    public String getLevel() {
        return null == level ? "" : level;
    }

    public LSemblanceBean setLevel(String level) {
        this.level = level;
        return this;
    }

    public String getGid() {
        return null == gid ? "" : gid;
    }

    public LSemblanceBean setGid(String gid) {
        this.gid = gid;
        return this;
    }

    public String getArea() {
        return null == area ? "" : area;
    }

    public LSemblanceBean setArea(String area) {
        this.area = area;
        return this;
    }

    public String getState() {
        return null == state ? "" : state;
    }

    public LSemblanceBean setState(String state) {
        this.state = state;
        return this;
    }

    //state=1 创建
    public static final String createRole = "1";
    //state=2 登录
    public static final String login = "2";
    //state=3 升级
    public static final String upLoad = "3";

    /**
     * Writes the same "1" held by the createRole constant; onResultRaw compares state against "1"
     * to choose the create-role analytics event.
     */
    public LSemblanceBean createRole() {
        this.state = createRole;
        return this;
    }

    public LSemblanceBean logIn() {
        this.state = login;
        return this;
    }

    public LSemblanceBean upLoad() {
        this.state = upLoad;
        return this;
    }

    private String userId() {
        AuthUser user = AuthInfo.getLogInUser();
        String userId = (null == user ? "" : user.getUserid());
        return null == userId ? "" : userId;
    }

    private String userToken() {
        AuthUser user = AuthInfo.getLogInUser();
        return null == user ? "" : user.getToken();
    }

    public void submitting(Activity activity) {
        // When the user is logged out, this opens the login flow and posts nothing; the caller has
        // to call submitting again after login.
        if (AppHolder16.userEvent().isLogOut()) {
            AppHolder16.userEvent().onLogin(activity, null);
            return;
        }
        // The JSON round trip turns the instance fields into a map keyed by their SerializedName
        // names, e.g. {"name":"A","server":"7","level":"25","gid":"3","area":"S7","state":"2"}.
        // Gson skips static fields by default, so TAG and the state constants are left out. It
        // also omits null fields, so a field set to null is absent from the request.
        Map<String, String> jsonBean = GsonUtils.fromJson(GsonUtils.toJson(this), Map.class);

        // The helper is updated before the request is sent, so it holds these values even if the
        // post fails; note that area goes to roleInfoServer and server goes to roleInfoServerId.
        // The helper takes no null, so a field set to null goes to it as "".
        LSemblanceHelper.getInstance().roleInfoGid(getGid());
        LSemblanceHelper.getInstance().roleInfoRoleName(null == name ? "" : name);
        LSemblanceHelper.getInstance().roleInfoLevel(getLevel());
        LSemblanceHelper.getInstance().roleInfoServer(getArea());
        LSemblanceHelper.getInstance().roleInfoServerId(getServer());

        HttpHelper.newInstance().url("/role").addParam(jsonBean).postString(null, true, new JavaResultHandlerImp<String>() {
            @Override
            public void onResultRaw(String jsonString) {
                Log.d(TAG, "onResultRaw: ");
                try {
                    // Reads state and level when the response arrives, not when submitting was
                    // called. State "1" gives createRoleEvent; any other state parses level, e.g.
                    // "25" gives roleEvent(25). An empty or non-numeric level throws
                    // NumberFormatException, which is caught and only logged, so no event is sent.
                    if (createRole.equals(LSemblanceBean.this.state)) {
                        AnalyticsEventUtil.getInstance().createRoleEvent();
                    } else {
                        AnalyticsEventUtil.getInstance().roleEvent(Integer.parseInt(LSemblanceBean.this.getLevel()));
                    }

                } catch (Exception e) {
                    Log.d(TAG, "onResultRaw: " + e.getMessage());
                }
            }

            @Override
            public void failure(com.auth.app16.cores.api_helper.Error error) {
                // A failed request is only logged; nothing is retried.
                Log.d(TAG, "onError: " + error.getMsg());
            }
        });
    }
}
