/*
 * Unescapes an event name; if unescaping throws, or yields null or an empty string, the original
 * name is returned unchanged.
 */
package com.auth.app16.sdk.utils;

import org.apache.commons.lang.StringEscapeUtils;

public class StringUtil {
    public static String unescapeJavaScript(String eventName) {
        String realEventName = "";
        try {
            realEventName = StringEscapeUtils.unescapeJavaScript(eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != realEventName && !realEventName.isEmpty()) {
            return realEventName;
        }
        return eventName;
    }

}
