/*
 * Holds the fixed event and property name strings sent with analytics reports: first open, sign
 * up, login, role creation, purchase dialog click, purchase, user id and paying user.
 */
package com.auth.app16.sdk.analytics.data_pool;

public class AnalyticsTag {
    // 首次打开，每台设备一次
    public static final String OPEN_FIRST = "first_open";
    // 登录注册 : 一键注册
    public static final String GAME_SIGN_IN = "sign_up";
    // 登录 : 自动登录
    public static final String IN_LOGIN = "login";
    // 创建角色
    public static final String CREATE_ROLE = "create_game_role";
    // 点击付费
    public static final String CLICK_PAY_DIALOG = "click_purchase_dialog";
    // 充值
    public static final String RECHARGE = "purchase";
    // 用户ID
    public static final String USER_ID = "userid";
    // 付费用户
    public static final String PURCHASE_USER = "purchase_user";
}
