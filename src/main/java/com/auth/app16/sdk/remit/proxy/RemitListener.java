/*
 * Payment result callback that gives DiscernCallback's onLoginSuccess an empty default.
 */
package com.auth.app16.sdk.remit.proxy;

import com.auth.app16.sdk.discern.proxy.DiscernCallback;

public interface RemitListener extends DiscernCallback {
    void success();

    void error();

    @Override
    default void onLoginSuccess(String query) {

    }
}
