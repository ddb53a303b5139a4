/*
 * Runs DefaultConnectionFactory connections against a local HttpServer that is created before each
 * test on a free port and stopped after it. The handler's reply body shows what the client sent,
 * and its status and headers show what the client reads back. The cases are successful GET, PUT
 * and DELETE calls, a 404 answer whose body is dropped, and a refused connection reported as
 * ConnectionException with the URL in its message.
 */
package com.fenletix.commons.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/**
 * The app's HTTP client against a JDK HTTP server on 127.0.0.1. The server answers "/ok" with 200
 * and echoes method, id header, content type and body; any other path gets 404 with a body. Both
 * answers carry a challenge header and the Accept header the server saw.
 */
public class DefaultConnectionFactoryTest
{
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception
    {
        // Port 0 lets the OS choose a free port, which is read back into base once the server has
        // started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // GET and DELETE carry no body, so the last echoed field is empty for them.
            byte[] body = exchange.getRequestBody().readAllBytes();
            // getFirst returns null for a missing header, and string concatenation writes it as
            // "null", which is why GET expects "GET|profile-1|null|".
            String echo = exchange.getRequestMethod() + "|" + exchange.getRequestHeaders().getFirst("X-PhxID-Id") + "|"
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "|" + new String(body, StandardCharsets.UTF_8);
            byte[] answer = echo.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-PhxID-Challenge", "challenge-" + exchange.getRequestMethod());
            exchange.getResponseHeaders().add("X-Seen-Accept", exchange.getRequestHeaders().getFirst("Accept"));
            // The content length is given up front, and only the path decides the status: "/ok"
            // gets 200 and anything else gets 404.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, answer.length);
            exchange.getResponseBody().write(answer);
            // Closing the exchange completes the response for this request.
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop()
    {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void getPutDeleteSendHeadersAndReadAnswers() throws Exception
    {
        ConnectionFactory factory = new DefaultConnectionFactory();
        // Headers are passed as a flat name, value array.
        String[] headers = {"X-PhxID-Id", "profile-1"};

        ConnectionResult get = factory.getConnection().get(base + "/ok", "application/json", headers);
        assertEquals(200, get.getStatusCode());
        assertEquals("GET|profile-1|null|", new String(get.getData(), StandardCharsets.UTF_8));
        assertEquals("application/json", get.getHeader("X-Seen-Accept"));
        // The header is looked up with a lower-case name, so getHeader must ignore case.
        assertEquals("challenge-GET", get.getHeader("x-phxid-challenge"));

        ConnectionResult put = factory.getConnection().put(base + "/ok", "application/json", headers,
                "{\"a\":1}".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, put.getStatusCode());
        assertEquals("PUT|profile-1|application/json|{\"a\":1}", new String(put.getData(), StandardCharsets.UTF_8));

        ConnectionResult delete = factory.getConnection().delete(base + "/ok", headers);
        assertEquals(200, delete.getStatusCode());
        assertEquals("DELETE|profile-1|null|", new String(delete.getData(), StandardCharsets.UTF_8));
        assertEquals("challenge-DELETE", delete.getHeader("X-PhxID-Challenge"));
        // A header the server did not send reads as null.
        assertNull(delete.getHeader("X-Absent"));
    }

    @Test
    public void nonOkAnswerKeepsStatusAndHeadersWithoutBody() throws Exception
    {
        // A null header array must be accepted.
        ConnectionResult result = new DefaultConnectionFactory().getConnection().put(base + "/missing",
                "application/json", null, new byte[]{'x'});

        assertEquals(404, result.getStatusCode());
        assertEquals("challenge-PUT", result.getHeader("X-PhxID-Challenge"));
        // The server sent a body with the 404, but the result holds an empty data array, while the
        // status and headers are kept.
        assertEquals(0, result.getData().length);
    }

    @Test
    public void unreachablePortThrowsConnectionException() throws Exception
    {
        int port;
        // A socket is bound only to get a free port and is closed by try-with-resources before the
        // request, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")))
        {
            port = socket.getLocalPort();
        }
        try
        {
            new DefaultConnectionFactory().getConnection().get("http://127.0.0.1:" + port + "/ok", null, null);
            fail("expected ConnectionException");
        }
        catch (ConnectionException e)
        {
            // The exception message must name the full URL that was tried.
            assertEquals("Unable to connect to http://127.0.0.1:" + port + "/ok", e.getMessage());
        }
    }
}
