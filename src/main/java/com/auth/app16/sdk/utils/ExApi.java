/*
 * Relative endpoint paths shared as constants for HTTP requests.
 */
package com.auth.app16.sdk.utils;

public class ExApi {
    public static final String SERVICE_LIST = "/serviceMainListNew";
    public static final String ENGINE_REG = "/engineReg";
    public static final String adjustEvents = "/adjustEvents";

}
