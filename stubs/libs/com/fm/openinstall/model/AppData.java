/*
 * Stand-in of OpenInstall's install data (com.fm.openinstall.model.AppData), which is not served
 * here: the channel code and the bound data of an install.
 */
package com.fm.openinstall.model;

public class AppData {
    private final String channel;
    private final String data;

    public AppData(String channel, String data) {
        this.channel = channel;
        this.data = data;
    }

    public String getChannel() {
        return channel;
    }

    public String getData() {
        return data;
    }
}
