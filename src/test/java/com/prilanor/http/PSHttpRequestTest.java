/*
 * Drives PSHttpRequest against a local HttpServer on a free port. /echo answers with the method,
 * the X-Game header and the request body. /missing answers 404. /slow sends part of its body and
 * then stalls until the test releases it. Each request carries a timeout, optional headers, body
 * and save path, and a callback id. lua() gives the results in order, each as the id, a result map
 * and a release: 200 with the saved file path on success, -201 on a failure and -202 on a cancel.
 */
package com.prilanor.http;

import static org.junit.Assert.assertEquals;

import com.prilanor.follow.HostTest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PSHttpRequestTest extends HostTest {
    private HttpServer server;
    private String base;
    /**
     * Counted down by the /slow handler once a request has reached it, so the test cancels only a
     * request already in flight.
     */
    private final CountDownLatch slowArrived = new CountDownLatch(1);
    /**
     * The /slow handler blocks on this until the test or stopServer releases it.
     */
    private final CountDownLatch slowReleased = new CountDownLatch(1);

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS pick a free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] sent = exchange.getRequestBody().readAllBytes();
            reply(exchange, 200, (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game")
                    + " " + new String(sent, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/missing", exchange -> reply(exchange, 404, "gone".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/slow", exchange -> {
            slowArrived.countDown();
            // Declares 10 bytes but writes only the 5 of "half!", so a client reading the body
            // keeps waiting for the rest.
            exchange.sendResponseHeaders(200, 10);
            exchange.getResponseBody().write("half!".getBytes(StandardCharsets.UTF_8));
            exchange.getResponseBody().flush();
            try {
                slowReleased.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        // A cached pool lets /echo and /missing be served while /slow handlers hold their threads
        // blocked.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Releases any stalled /slow handler before stopping, so its thread can finish.
        slowReleased.countDown();
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Test
    public void getAndPostBodiesAreSavedAndReported() throws Exception {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Game", "followers");
        // The GET body is saved into a get subfolder that the test never creates, so saving must
        // create the parent folder.
        String getPath = new File(activity.getFilesDir(), "get/body.txt").getPath();
        String postPath = new File(activity.getFilesDir(), "post.txt").getPath();
        PSHttpRequest.create(base + "/echo", "GET", 5, headers, null, getPath, 21);
        // Waiting after each request fixes the callback order, which the list comparison below
        // relies on.
        waitFor(() -> lua().size() == 1);
        PSHttpRequest.create(base + "/echo", "POST", 5, headers, "score=7", postPath, 22);
        waitFor(() -> lua().size() == 2);
        // Each entry is the callback id, the result map with the saved path and status, and then
        // the release of that callback.
        assertEquals(Arrays.asList("21 {filePath=" + getPath + ", response_code=200} release",
                "22 {filePath=" + postPath + ", response_code=200} release"), lua());
        // The trailing space is the echo's separator before an empty body, showing that the GET
        // sent none.
        assertEquals("GET followers ", Files.readString(new File(getPath).toPath()));
        assertEquals("POST followers score=7", Files.readString(new File(postPath).toPath()));
    }

    @Test
    public void failuresGive201AndCancelGives202() throws Exception {
        int closedPort;
        // Binding to port 0 and closing the socket at once gives a local port with nothing
        // listening, so connecting there is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        // A 404 is reported as a failure (-201), not as a response carrying its own status.
        PSHttpRequest.create(base + "/missing", "GET", 5, null, null, null, 31);
        waitFor(() -> lua().size() == 1);
        PSHttpRequest.create("http://127.0.0.1:" + closedPort + "/", "GET", 5, null, null, null, 32);
        waitFor(() -> lua().size() == 2);
        int slow = PSHttpRequest.create(base + "/slow", "GET", 5, null, null, null, 33);
        // Waits until the server holds this request, so the cancel hits one already receiving its
        // body.
        slowArrived.await();
        PSHttpRequest.cancel(slow);
        // A client built directly and cancelled without going through create still reports -202 to
        // its callback.
        new PSHttpRequestClient(0, base + "/echo", "GET", 5, null, null, null, 34).cancel();
        // A timeout of 1 on the stalled /slow route makes this request time out, which reports
        // -201 like the other failures.
        PSHttpRequest.create(base + "/slow", "GET", 1, null, null, null, 35);
        waitFor(() -> lua().size() == 5);
        // The pause gives any late second callback, for example one from a cancelled request, time
        // to arrive, so the exact list of five shows that each request reported once.
        Thread.sleep(200);
        assertEquals(Arrays.asList("31 {response_code=-201} release", "32 {response_code=-201} release",
                "33 {response_code=-202} release", "34 {response_code=-202} release",
                "35 {response_code=-201} release"), lua());
    }
}
