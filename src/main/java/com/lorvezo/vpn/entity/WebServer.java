/*
 * Wraps one base url from R.array.web_servers; RemoteCall strips a trailing slash before use.
 */
package com.lorvezo.vpn.entity;

public class WebServer {
    public String url;

    public WebServer(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
