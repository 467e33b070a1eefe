/*
 * Addresses of the server's agreement pages, on the server base address of the configurator:
 * the privacy policy, the terms of service and the registration agreement.
 */
package com.auth.app16.cores.jin_equips;

import com.auth.app16.cores.api_helper.HttpHelper;

public class TinsApi {

    public static String policyIdeal() {
        return HttpHelper.newInstance().url("/protocol/policy.html").fullUrl();
    }

    public static String serviceIdeal() {
        return HttpHelper.newInstance().url("/protocol/service.html").fullUrl();
    }

    public static String registerProtocol() {
        return HttpHelper.newInstance().url("/protocol/register.html").fullUrl();
    }
}
