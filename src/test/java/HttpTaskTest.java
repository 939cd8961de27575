/*
 * A JDK HttpServer bound to port 0 takes a free port, and base holds the URL built from it. The
 * handler appends each request to received as method, space, body and a semicolon, then answers
 * with "hello " and the method. Each test starts a task and runs it on its own thread through run.
 * run waits up to 10 s and requires the task to be idle afterwards, then the test checks the
 * result and the requests the server saw.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * HttpTask against a server on 127.0.0.1: /ok answers with the method, /missing with 404.
 */
public class HttpTaskTest
{
    private static HttpServer server;
    private static String base;
    /**
     * A StringBuffer, because the handler appends from the server's thread while the tests read it
     * from theirs.
     */
    private static StringBuffer received = new StringBuffer();

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler()
        {
            public void handle(HttpExchange exchange) throws java.io.IOException
            {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1;)
                {
                    body.write(b);
                }
                received.append(exchange.getRequestMethod()).append(' ').append(body.toString()).append(';');
                byte[] answer = ("hello " + exchange.getRequestMethod()).getBytes();
                // The headers, with the body length, must be sent before the body is written. Any
                // path other than exactly /ok gets 404.
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop(0);
    }

    private static HttpTask run(HttpTask task) throws InterruptedException
    {
        // Cleared before each run, so a test sees only its own requests.
        received.setLength(0);
        Thread thread = new Thread(task);
        thread.start();
        // A bounded join, so a task that hangs fails the idle check instead of blocking the test.
        thread.join(10000);
        assertTrue(task.isIdle());
        return task;
    }

    @Test
    public void aGetReadsTheResponse() throws Exception
    {
        HttpTask task = new HttpTask();
        task.startGet(base + "/ok");
        // The task stops being idle as soon as it is started, before its thread runs.
        assertFalse(task.isIdle());
        run(task);
        assertTrue(task.isSuccess());
        assertEquals("hello GET", task.getResponse());
    }

    @Test
    public void aPostSendsItsBodyThenAGetFollows() throws Exception
    {
        HttpTask task = new HttpTask();
        task.startPost(base + "/ok", "name=ann&score=2048");
        run(task);
        // The server sees the POST with its body and then a GET with an empty body; the response
        // checked is the GET's.
        assertEquals("POST name=ann&score=2048;GET ;", received.toString());
        assertTrue(task.isSuccess());
        assertEquals("hello GET", task.getResponse());
    }

    @Test
    public void aStatusOtherThan200Fails() throws Exception
    {
        HttpTask task = new HttpTask();
        task.startGet(base + "/missing");
        run(task);
        assertFalse(task.isSuccess());
    }
}
