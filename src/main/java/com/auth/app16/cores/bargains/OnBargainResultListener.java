/*
 * Hears a payment's outcome: the result with its message, when to show or hide the waiting
 * dialog, and when the payment screen should go away.
 */
package com.auth.app16.cores.bargains;

public interface OnBargainResultListener {

    void onResult(boolean notifyStatus, String msg);

    void onShowDialog(boolean isShowDialog);

    void onVanish();
}
