/*
 * Request codes, result codes and a payment web view result key, shared as interface constants by
 * implementing or referencing classes.
 */
package com.auth.app16.sdk.utils.user_info.entity;

/**
 * 常量接口
 */
@SuppressWarnings({"UnusedDeclaration"})
public interface Constants {
    /**
     * 一些功能的请求吗
     */
    int REQUEST_CODE_4 = 44;
    int REQUEST_CODE_5 = 55;

    /**
     * 返回码
     */
    int RESULT_CODE_4 = 44;
    int RESULT_CODE_5 = 55;

    /**
     * 支付结果通知
     */
    String PAY_WEB_VIEW_RESULT = "PayWebViewResult";
}
