import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job end to end: the host's stand-in (stubs/IcsServer.java) starts the monitor, and the
 * tests speak HTTP to the stand-in.
 */
public class MonitorJobsTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private Process server;
    private int port;
    private int monitorPort;
    private File config;
    private File log;

    private void start(String config) throws Exception {
        this.config = dir.newFile("icsj.cfg");
        log = new File(dir.getRoot(), "servlet.log");
        writeConfig(config);
        server = new ProcessBuilder(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "stubs/IcsServer.java", "0", this.config.getPath(), "target/test-classes")
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        Pattern serving = Pattern.compile("serving http://[^:]+:([0-9]+)/");
        Pattern monitor = Pattern.compile("the monitor listens on port ([0-9]+)");
        long end = System.currentTimeMillis() + 60000;
        String line;
        // The monitor line is printed before the serving line, so by the time the loop breaks on
        // the serving line both ports are known; the deadline is only checked between lines.
        while (System.currentTimeMillis() < end && (line = out.readLine()) != null) {
            Matcher mon = monitor.matcher(line);
            if (mon.find()) {
                monitorPort = Integer.parseInt(mon.group(1));
            }
            Matcher m = serving.matcher(line);
            if (m.find()) {
                port = Integer.parseInt(m.group(1));
                break;
            }
        }
        assertTrue("the stand-in did not start serving", port > 0);
        // Keep draining the console so that neither process blocks on a full pipe.
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) {
                }
            } catch (IOException e) {
                // the process is gone
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    /**
     * Each config starts with a "+" line and then points ServletLog at the temporary log file,
     * which the init test reads back.
     */
    private void writeConfig(String text) throws IOException {
        Files.writeString(config.toPath(),
                "+\nServletLog " + log.getPath() + "\n" + text, StandardCharsets.ISO_8859_1);
    }

    private void control(String type) throws IOException {
        OutputStream in = server.getOutputStream();
        in.write((type + "\n").getBytes(StandardCharsets.ISO_8859_1));
        in.flush();
    }

    /** Sends the text to the monitor as the host would, ends the sending side and gives back the reply. */
    private String sendToMonitor(String text) throws IOException {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), monitorPort)) {
            s.setSoTimeout(20000);
            s.getOutputStream().write(text.getBytes(StandardCharsets.ISO_8859_1));
            // Shutting down output lets the monitor see the end of input where the text stops, and
            // readAllBytes then waits for the monitor to close its side.
            s.shutdownOutput();
            return new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /** The whole reply to a GET, or what came of it before the wait ran out. */
    private String get(String target, int waitMillis) throws IOException {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
            s.setSoTimeout(waitMillis);
            s.getOutputStream().write(("GET " + target + " HTTP/1.0\r\nHost: localhost\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // A read timeout is taken as the end of the reply, so a server that sends nothing
            // yields an empty string rather than an exception.
            try {
                s.getInputStream().transferTo(reply);
            } catch (SocketTimeoutException e) {
                // give back what came
            }
            return reply.toString(StandardCharsets.ISO_8859_1);
        }
    }

    private String get(String target) throws IOException {
        return get(target, 20000);
    }

    /** Keeps the one worker busy for the milliseconds given, from a thread of its own. */
    private void holdTheWorker(int millis) throws InterruptedException {
        Thread holder = new Thread(() -> {
            try {
                get("/servlet/TestServlet?hold=" + millis);
            } catch (IOException e) {
                // ended by the test
            }
        });
        holder.setDaemon(true);
        holder.start();
        // The pause gives the held request time to reach the single worker before the caller sends
        // anything else.
        Thread.sleep(1500);
    }

    /** Writes the config with the greeting, restarts, and gives back the first reply that has it. */
    private String restartWithGreeting(String greeting) throws Exception {
        // MaxActiveJavaThreads stays at 1 and only the greeting changes, so the first reply that
        // carries the new greeting must come from the reread config.
        writeConfig("MaxActiveJavaThreads 1\nServlet TestServlet {\n  greeting " + greeting + "\n}\n");
        control("50");
        long end = System.currentTimeMillis() + 40000;
        String reply;
        do {
            // Each poll gives up after 3 seconds, so a request queued behind a held worker does
            // not block the loop past its 40-second limit; the last reply is returned so a failed
            // assertion can show it.
            reply = get("/servlet/TestServlet", 3000);
        } while (!reply.contains("greeting=" + greeting) && System.currentTimeMillis() < end);
        return reply;
    }

    @After
    public void stop() {
        if (server != null) {
            server.descendants().forEach(ProcessHandle::destroyForcibly);
            server.destroyForcibly();
        }
    }

    @Test
    public void formServletListsTheFieldsEscaped() throws Exception {
        start("");
        String reply = get("/servlet/java.servlet.http.FormServlet?name=Ann&empty=&city=<b>Oslo</b>");
        assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK\r\n"));
        assertTrue(reply, reply.substring(reply.indexOf("\r\n\r\n") + 4).startsWith("<html>"));
        // Each field is written as a CRLF, a space and "name = value", and an empty field leaves
        // nothing after "= ".
        assertTrue(reply, reply.contains("\r\n name = Ann\r\n"));
        assertTrue(reply, reply.contains("\r\n empty = \r\n"));
        // HTML special characters in values are written as entities.
        assertTrue(reply, reply.contains("\r\n city = &lt;b&gt;Oslo&lt;/b&gt;\r\n"));
    }

    @Test
    public void ownServletIsInitialisedOnceWithItsParameterAndLogs() throws Exception {
        start("Servlet TestServlet {\n  greeting hello\n}\n");
        // The second request must still report inits=1, so the servlet is initialised only once
        // across requests.
        for (int i = 0; i < 2; i++) {
            String reply = get("/servlet/TestServlet");
            assertTrue(reply, reply.startsWith("HTTP/1.0 200 OK\r\n"));
            assertEquals("greeting=hello inits=1\r\n", reply.substring(reply.indexOf("\r\n\r\n") + 4));
        }
        // The log holds exactly one line, prefixed with the servlet's name.
        assertEquals("TestServlet: init 1\n", Files.readString(log.toPath()));
    }

    @Test
    public void errorReplies() throws Exception {
        start("MaxActiveJavaThreads 1\n");
        // Requests that end early leave the one worker serving.
        sendToMonitor("1\n");
        sendToMonitor("1\nTestServlet\n");
        // The first three requests stop before the class name, before the block length, and
        // partway through a 50-byte block.
        sendToMonitor("1\nTestServlet\n50\nabc");
        // A 404 here also shows that the truncated requests above did not leave the single worker
        // stuck.
        String reply = get("/servlet/NoSuchServlet");
        assertTrue(reply, reply.startsWith("HTTP/1.0 404 Not found\r\n"));
        // A class that exists but cannot serve the request is answered with 500 instead of 404.
        reply = get("/servlet/java.servlet.GenericServlet");
        assertTrue(reply, reply.startsWith("HTTP/1.0 500 Internal Error\r\n"));
        // The monitor answers a missing class name before it reads the rest, so the host's
        // request can meet a reset connection; the 400 is read straight from the monitor.
        reply = sendToMonitor("1\n\n");
        assertTrue(reply, reply.startsWith("HTTP/1.1 400 Bad request\r\n"));
        assertTrue(reply, reply.contains("<H1>Error 400</H1>"));
    }

    @Test
    public void busyPoolAnswers503() throws Exception {
        start("MaxActiveJavaThreads 1\n");
        // The only worker now holds a request for 25 seconds, longer than the rest of this test.
        holdTheWorker(25000);
        // A connection dropped while the pool is busy leaves the monitor serving.
        sendToMonitor("");
        String reply = get("/servlet/TestServlet");
        // With the pool full, the monitor answers at once with 503 instead of queuing the request.
        assertTrue(reply, reply.startsWith("HTTP/1.1 503 Service unavailable\r\n"));
    }

    @Test
    public void restartReadsTheConfigAgain() throws Exception {
        start("MaxActiveJavaThreads 1\nServlet TestServlet {\n  greeting one\n}\n");
        String reply = get("/servlet/TestServlet");
        assertTrue(reply, reply.contains("greeting=one inits=1"));
        // The count goes up at each restart because inits is static: init runs again and the
        // counter carries on.
        reply = restartWithGreeting("two");
        assertTrue(reply, reply.contains("greeting=two inits=2"));

        // A restart that comes while the one worker is busy still restarts.
        holdTheWorker(15000);
        reply = restartWithGreeting("three");
        assertTrue(reply, reply.contains("greeting=three inits=3"));
    }

    @Test
    public void stopEndsTheMonitorWithZero() throws Exception {
        start("");
        control("99");
        assertTrue("the stand-in did not end", server.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, server.exitValue());
    }

    @Test
    public void suspendStopsServingAndKeepsTheProcess() throws Exception {
        start("");
        assertTrue(get("/servlet/java.servlet.http.FormServlet").startsWith("HTTP/1.1 200 OK"));
        control("75");
        long end = System.currentTimeMillis() + 30000;
        String reply;
        do {
            Thread.sleep(200);
            // Polling continues until a request gets no bytes at all within 3 seconds, which is
            // how suspension shows from outside.
            reply = get("/servlet/java.servlet.http.FormServlet", 3000);
        } while (!reply.isEmpty() && System.currentTimeMillis() < end);
        assertEquals("", reply);
        Thread.sleep(1000);
        assertTrue(server.isAlive());
        assertTrue(server.descendants().anyMatch(ProcessHandle::isAlive));
    }
}
