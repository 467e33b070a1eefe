/*
 * Stand-in for AndroidAutoSize's UnitsManager (not served here): whether dp and sp are adapted.
 */
package com.auth.app16.libls.autosize;

public class UnitsManager {
    boolean supportDP = true;
    boolean supportSP = true;

    public UnitsManager setSupportDP(boolean supportDP) {
        this.supportDP = supportDP;
        return this;
    }

    public UnitsManager setSupportSP(boolean supportSP) {
        this.supportSP = supportSP;
        return this;
    }
}
