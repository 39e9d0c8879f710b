/*
 * Checks the app's startup under Robolectric and one request round trip. setUp starts a local HTTP
 * server that serves a small plist on a free port. The test checks what Main's onCreate left
 * behind, then sends a request through NetworkRequestHelper to that server. It reads the answer
 * back as HomeModule config, and tearDown stops the server.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norsarix.loader.Constants;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.school.app.module.HomeModule;
import com.school.model.ConfigNode;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * The app's start: the manifest's Application is Main, its onCreate sets the process up and starts
 * the loader, and a request sent through the app's NetworkRequestHelper is then answered from a
 * local server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which the test reads back from getAddress; the
        // second 0 asks for the default backlog.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config.plist", exchange -> {
            // The GridLayout string sits under HomeModule, versions and 1.0, and the test expects
            // the parsed answer to yield it as the module's designLayout.
            byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>"
                    + "<key>HomeModule</key><dict><key>versions</key><dict><key>1.0</key><dict>"
                    + "<key>designLayout</key><string>GridLayout</string>"
                    + "</dict></dict></dict></dict></plist>").getBytes("UTF-8");
            // The headers have to go out before the body is written; passing body.length sends a
            // fixed Content-Length, and closing the stream ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // The server is started here, before the test builds its URL from the bound port.
        server.start();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges, so the port is freed
        // at once.
        server.stop(0);
    }

    @Test
    public void mainStartsTheAppAndItsLoaderAnswers() {
        // Robolectric creates the manifest's Application and runs its onCreate before the test
        // body runs.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Main);
        // set by onCreate, the first from the settings and the last as its final step
        assertEquals(45000L, Constants.connectionTimeout);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), Main.packageName);

        HttpRequest request = new HttpRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/config.plist");
        request.setMode(2);
        NetworkResponse answer = NetworkRequestHelper.sendRequest(request, 10000L);

        // A null answer means the request got no response from the local server.
        assertNotNull(answer);
        // The answer's value is wrapped as a ConfigNode tree, and the module picks its own config
        // node out of that tree.
        ConfigNode home = new HomeModule(ConfigNode.wrap(answer.getValue())).getConfig();
        assertEquals("GridLayout", home.getString("designLayout"));
    }
}
