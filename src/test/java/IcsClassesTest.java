/*
 * Checks the host-side servlet classes one at a time, with no host or monitor running:
 * query-string parsing, a request built from a byte stream laid out as the host sends it, the line
 * reads of its input stream, a redirect written to a real socket, and MIME types by file
 * extension. The request and input-stream checks build their input in memory; the redirect check
 * sets up a loopback socket pair so the response has a socket to write to.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ibm.ics.IcsHttpServletRequest;
import ibm.ics.IcsHttpServletResponse;
import ibm.ics.IcsServletContext;
import ibm.ics.IcsServletInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.servlet.http.HttpUtils;
import java.util.Hashtable;

import org.junit.Test;

public class IcsClassesTest {

    @Test
    public void parseQueryStringJoinsRepeatedNamesAndRejectsANameWithoutValue() {
        // A name that appears twice keeps both values, joined by a comma in the order they appear.
        Hashtable parms = HttpUtils.parseQueryString("a=1&b=2&a=3");
        assertEquals("1,3", parms.get("a"));
        assertEquals("2", parms.get("b"));
        // A name followed by "=" and nothing else maps to the empty string, not to null.
        parms = HttpUtils.parseQueryString("a=&b=2");
        assertEquals("", parms.get("a"));
        assertEquals("2", parms.get("b"));
        try {
            // A pair with no "=" at all is rejected with IllegalArgumentException.
            HttpUtils.parseQueryString("a=1&b");
            fail("a name without a value was taken");
        } catch (IllegalArgumentException e) {
            // expected
        }
    }

    @Test
    public void requestReadsTheHostsVariablesHeadersAndBody() throws Exception {
        String[] vars = {
            "", "12", "text/plain", "/extra", "/docs/extra", "/servlet/Demo/extra", "x=1&y=&z",
            "10.0.0.7", "client.example", "", "POST", "/servlet/Demo", "server.example", "8080",
            "HTTP/1.0", "Host/1.0", "/servlet/Demo/extra?x=1",
            "Host: server.example\r\nX-Count: 42\r\nIf-Modified-Since: Sat, 12 Aug 1995 13:30:00 GMT"
        };
        StringBuilder block = new StringBuilder();
        for (String v : vars) {
            block.append(v).append('\0');
        }
        // The stream is the block's length in decimal, an LF, the NUL-ended block, then the body;
        // the character count equals the byte count because ISO-8859-1 maps each character to one
        // byte.
        String stream = block.length() + "\n" + block + "line one\n\nxy";
        IcsHttpServletRequest req = new IcsHttpServletRequest(
                new ByteArrayInputStream(stream.getBytes(StandardCharsets.ISO_8859_1)));

        assertEquals("POST", req.getMethod());
        assertEquals("/servlet/Demo/extra?x=1", req.getRequestURI());
        assertEquals("/servlet/Demo/extra", req.getRequestPath());
        assertEquals("/servlet/Demo", req.getServletPath());
        assertEquals("/extra", req.getPathInfo());
        assertEquals("/docs/extra", req.getPathTranslated());
        assertEquals("1", req.getParameter("x"));
        assertEquals("", req.getParameter("y"));
        // Inside the request a name without "=" reads as the empty string, while the query-string
        // parser above throws on the same shape.
        assertEquals("", req.getParameter("z"));
        assertEquals("10.0.0.7", req.getRemoteAddr());
        assertEquals("client.example", req.getRemoteHost());
        assertEquals(8080, req.getServerPort());
        assertEquals("HTTP/1.0", req.getProtocol());

        assertEquals("server.example", req.getHeader("Host"));
        assertEquals("X-Count", req.getHeaderName(1));
        assertEquals("42", req.getHeader(1));
        // Only three headers were sent, so index 3 is past the end and gives null.
        assertNull(req.getHeader(3));
        assertEquals(42, req.getIntHeader("X-Count", -1));
        // A header whose value is not a number gives the default, just as a missing header does.
        assertEquals(-1, req.getIntHeader("Host", -1));
        assertEquals(-1, req.getIntHeader("Missing", -1));
        // The header's date is read as GMT and returned as milliseconds since the epoch.
        assertEquals(808234200000L, req.getDateHeader("If-Modified-Since", -1));
        assertEquals(-1, req.getDateHeader("Host", -1));

        byte[] line = new byte[40];
        // The count returned excludes the LF, so the bytes read come back as "line one" alone.
        int n = req.getInputStream().readLine(line, 0, line.length);
        assertEquals("line one", new String(line, 0, n, StandardCharsets.ISO_8859_1));
        // An empty line gives 0, which keeps it apart from end of stream.
        assertEquals(0, req.getInputStream().readLine(line, 0, line.length));
        n = req.getInputStream().readLine(line, 0, line.length);
        assertEquals("xy", new String(line, 0, n, StandardCharsets.ISO_8859_1));
        // Once "xy" has been read without an LF, the next call reports end of stream with -1.
        assertEquals(-1, req.getInputStream().readLine(line, 0, line.length));

        // One byte comes through, then the next read fails, part-way through a line.
        InputStream failing = new SequenceInputStream(new ByteArrayInputStream(new byte[] {'a'}),
                new InputStream() {
                    public int read() throws IOException {
                        throw new IOException("connection reset");
                    }
                });
        try {
            // The read error has to propagate, not be returned as a short line.
            new IcsServletInputStream(failing).readLine(line, 0, line.length);
            fail("a read error was taken for the end of the line");
        } catch (IOException e) {
            // expected
        }
    }

    @Test
    public void sendRedirectWritesTheStatusLineAndLocation() throws Exception {
        // Port 0 picks a free port; a backlog of 1 is enough for the single client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            // Closing the accepted socket ends the client's stream, which lets transferTo return.
            try (Socket accepted = server.accept()) {
                new IcsHttpServletResponse(accepted, "Demo 1.0", "HTTP/1.0", null)
                        .sendRedirect("http://example.com/next");
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            client.getInputStream().transferTo(reply);
            String text = reply.toString(StandardCharsets.ISO_8859_1);
            // The protocol passed to the constructor opens the status line, and 302 carries its
            // reason phrase.
            assertTrue(text, text.startsWith("HTTP/1.0 302 Moved temporarily\r\n"));
            assertTrue(text, text.contains("\r\nLocation: http://example.com/next\r\n"));
            // The server string passed to the constructor comes back as the Server header.
            assertTrue(text, text.contains("\r\nServer: Demo 1.0\r\n"));
        }
    }

    @Test
    public void mimeTypeGoesByExtension() {
        IcsServletContext context = new IcsServletContext(new Hashtable(), "Demo 1.0", null);
        assertEquals("text/html", context.getMimeType("docs/index.html"));
        // A name with no extension falls back to text/plain, while an unknown extension gives
        // null.
        assertEquals("text/plain", context.getMimeType("README"));
        assertNull(context.getMimeType("data.unknownext"));
    }
}
