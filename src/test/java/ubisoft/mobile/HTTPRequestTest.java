package ubisoft.mobile;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTTPRequestTest {
    // bytes that a character reader would change: all 256 byte values
    private static final byte[] BINARY = new byte[256];
    static {
        for (int i = 0; i < 256; i++) BINARY[i] = (byte) i;
    }

    private HttpServer server;
    private String base;
    private HTTPResult result;
    private HTTPResponse response;

    // answers each request with what it received: its method and URI, User-Agent and content type, then its body
    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().equals("/binary") ? BINARY
                    : (exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
                    + exchange.getRequestHeaders().getFirst("User-Agent") + "\n"
                    + exchange.getRequestHeaders().getFirst("Content-type") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Echo", "yes");
            exchange.sendResponseHeaders(200, exchange.getRequestMethod().equals("HEAD") ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String send(HTTPRequest request) throws Exception {
        request.setCallback((result, response) -> { this.result = result; this.response = response; });
        request.start().join(10000);
        assertEquals(HTTPResult.OK, result);
        assertEquals(200, response.httpcode);
        assertEquals("yes", response.header.get("Echo"));
        return response.content == null ? "" : new String(response.content, StandardCharsets.UTF_8);
    }

    @Test
    public void getSendsItsParametersAsAQuery() throws Exception {
        HTTPRequest request = new HTTPRequest(base + "/search");
        request.addParameter("q", "a b&c");
        String echo = send(request);
        assertTrue(echo, echo.startsWith("GET /search?q=a+b%26c\n" + UbimobileToolkit.ubisoftUserAgent() + "\n"));
    }

    @Test
    public void postSendsItsParametersOrItsRawBody() throws Exception {
        HTTPRequest form = new HTTPRequest(base + "/form");
        form.setMethod(HTTPMethod.POST);
        form.addParameter("name", "Lorvan & Élodie=1");
        assertTrue(send(form).startsWith("POST /form\n"));
        assertTrue(response.content.length > 0 && new String(response.content, StandardCharsets.UTF_8).endsWith("\nname=Lorvan+%26+%C3%89lodie%3D1"));

        HTTPRequest raw = new HTTPRequest(base + "/raw");
        raw.setMethod(HTTPMethod.POST);
        raw.addHeader("User-Agent", "game/1.0");
        raw.setBody("{\"player\":\"Élodie\"}");
        assertEquals("POST /raw\ngame/1.0\napplication/x-www-form-urlencoded\n{\"player\":\"Élodie\"}", send(raw));
    }

    private static List<String> bodyFiles() {
        return List.of(new File(UbimobileToolkit.getTempDirectory()).list((dir, name) -> name.matches("0\\.\\d+")));
    }

    @Test
    public void multipartPostSendsParametersAndFiles() throws Exception {
        List<String> before = bodyFiles();
        File save = File.createTempFile("save", ".dat");
        try (FileOutputStream out = new FileOutputStream(save)) {
            out.write("level=3".getBytes(StandardCharsets.UTF_8));
        }
        HTTPRequest request = new HTTPRequest(base + "/upload");
        request.addParameter("player", "p1");
        request.addFile("save", "save.dat", save.getPath());
        String echo = send(request);
        assertTrue(echo, echo.startsWith("POST /upload\n" + UbimobileToolkit.ubisoftUserAgent() + "\nmultipart/form-data; boundary=\"AaB03x\"\n"));
        assertTrue(echo, echo.contains("content-disposition: form-data; name=\"player\"\r\n\r\np1\r\n"));
        assertTrue(echo, echo.contains("name=\"save\"; filename=\"save.dat\"\r\nContent-Type: application/octet-stream\r\n"
                + "Content-Transfer-Encoding: binary\r\n\r\nlevel=3\r\n--AaB03x--\r\n"));
        // the body's temporary copy is removed once sent
        assertEquals(before, bodyFiles());
    }

    @Test
    public void bodyAndHeadersComeBackIntact() throws Exception {
        send(new HTTPRequest(base + "/binary"));
        assertArrayEquals(BINARY, response.content);

        HTTPRequest head = new HTTPRequest(base + "/status");
        head.setMethod(HTTPMethod.HEAD);
        assertEquals("", send(head));

        // an error status with no body still reaches the caller
        server.createContext("/missing", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        HTTPRequest missing = new HTTPRequest(base + "/missing");
        missing.setCallback((result, response) -> { this.result = result; this.response = response; });
        missing.start().join(10000);
        assertEquals(HTTPResult.OK, result);
        assertEquals(404, response.httpcode);
    }

    @Test
    public void unknownHostAnswersHostNotFound() throws Exception {
        HTTPRequest request = new HTTPRequest("http://no-such-host.invalid/");
        request.setCallback((result, response) -> this.result = result);
        request.start().join(10000);
        assertEquals(HTTPResult.HOST_NOT_FOUND, result);
    }
}
