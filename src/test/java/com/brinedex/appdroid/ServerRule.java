package com.brinedex.appdroid;

import com.brinedex.appdroid.tools.ApiUrls;

import org.junit.rules.ExternalResource;

import apiserver.ApiServer;

/** Starts the API server stand-in before each test, points ApiUrls (baseUrl and the URL built from it) at it, and stops it after. */
public class ServerRule extends ExternalResource {
    public ApiServer server;

    @Override
    protected void before() {
        server = new ApiServer();
        server.start();
        ApiUrls.baseUrl = server.baseUrl();
        ApiUrls.validateCodeUrl = ApiUrls.baseUrl + "member/cellphonesignincode";
    }

    @Override
    protected void after() {
        server.stop();
    }
}
