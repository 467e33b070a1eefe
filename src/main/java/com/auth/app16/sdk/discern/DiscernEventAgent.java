package com.auth.app16.sdk.discern;

/**
 * Describe: 扫码界面 返回按钮 点击状态 传递
 */
public interface DiscernEventAgent {

    //记录扫码界面返回是否显示 登录界面
    String getEvent();

    //判断当前是否 认证登录中
    boolean isAuthLogin();

    //判断当前是否 切换账号 中
    boolean isSwitchAccount();

    //判断当前是否 操作扫码界面
    boolean isOutTokenEntry();

    //渠道用户 同意状态
    void setUserIdeAgree(boolean status);

    boolean userIdeAgree();
}
