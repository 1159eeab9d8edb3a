package com.brinedex.appdroid;

import com.brinedex.appdroid.tools.ApiUrls;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import apiserver.ApiServer;

/**
 * Starts the API server stand-in before each test, points ApiUrls (baseUrl and the URL built from it) at it, and stops
 * it after. No run may reach another host, and served SDKs (Alipay's PayTask and its logs, AMap) post to their makers'
 * gateways from their own threads: every host but this machine goes to a closed local port, for the rest of the run.
 */
public class ServerRule extends ExternalResource {
    public ApiServer server;

    @Override
    protected void before() throws IOException {
        // Frames wait for the clock AppScreens moves; else a launch's own idling runs frames until a delayed
        // pull-refresh starts, whose scroll then reposts itself at one instant forever.
        ShadowChoreographer.setPaused(true);
        // Routing is set before the server starts and before any URL is rewritten, so the first
        // request any code makes already goes through it.
        fenceOffOtherHosts();
        server = new ApiServer();
        server.start();
        ApiUrls.baseUrl = server.baseUrl();
        // Assigned after baseUrl and built from the new value, so the sign-in code request also
        // goes to this test's server.
        ApiUrls.validateCodeUrl = ApiUrls.baseUrl + "member/cellphonesignincode";
    }

    @Override
    protected void after() {
        server.stop();
    }

    private static void fenceOffOtherHosts() throws IOException {
        final int closedPort;
        // Binding port 0 lets the OS pick a free port; closing the socket at once leaves that port
        // with no listener, so proxied connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList("127.0.0.1".equals(uri.getHost()) ? Proxy.NO_PROXY
                        : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }
}
