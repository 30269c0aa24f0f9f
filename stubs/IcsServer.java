/*
 * A stand-in for the host web server; it is not part of the project. It does the host's part of
 * the protocol the monitor speaks: it starts IcsjMonitor as a child process, takes its port report,
 * forwards each HTTP request for /servlet/<class name> to it and copies the reply back, and sends
 * the numbers typed on its standard input (50 restart, 75 suspend, 99 stop) as control requests.
 * Plain JDK, run from the project's root after the build:
 *
 *   java stubs/IcsServer.java <http port> <config file> [servlet class path]
 */

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class IcsServer {

    private static final String SERVLET_PATH = "/servlet/";
    private static int monitorPort;

    public static void main(String[] args) throws Exception {
        // The monitor reports its port to this host port, connecting to the local host's address.
        ServerSocket reportSocket = new ServerSocket(0);
        String bootPath = "target/classes" + (args.length > 2 ? File.pathSeparator + args[2] : "");
        ProcessBuilder pb = new ProcessBuilder(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Xbootclasspath/a:" + bootPath, "IcsjMonitor", args[1],
                String.valueOf(reportSocket.getLocalPort()), "1.0");
        pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
        pb.redirectError(ProcessBuilder.Redirect.INHERIT);
        Process monitor = pb.start();
        Runtime.getRuntime().addShutdownHook(new Thread(monitor::destroy));
        new Thread(() -> {
            try {
                System.exit(monitor.waitFor());
            } catch (InterruptedException e) {
                System.out.println(e);
            }
        }).start();

        try (Socket report = reportSocket.accept()) {
            monitorPort = new DataInputStream(report.getInputStream()).readUnsignedShort();
        }
        reportSocket.close();
        System.out.println("IcsServer: the monitor listens on port " + monitorPort);

        ServerSocket http = new ServerSocket(Integer.parseInt(args[0]), 50,
                InetAddress.getLoopbackAddress());
        System.out.println("IcsServer: serving http://" + http.getInetAddress().getHostAddress()
                + ":" + http.getLocalPort() + SERVLET_PATH + "<class name>");
        new Thread(() -> {
            while (true) {
                try {
                    Socket client = http.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException e) {
                    System.out.println(e);
                }
            }
        }).start();

        // Each number typed goes to the monitor as a control request; at end of input serving goes on.
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null) {
            line = line.trim();
            if (line.matches("[0-9]+")) {
                try (Socket control = new Socket(InetAddress.getLoopbackAddress(), monitorPort)) {
                    control.getOutputStream().write((line + "\n").getBytes(StandardCharsets.ISO_8859_1));
                } catch (IOException e) {
                    System.out.println(e);
                }
            }
        }
    }

    /**
     * Reads one HTTP request from the client and answers it: a servlet request through the
     * monitor, anything else with a 404.
     */
    private static void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String requestLine = readLine(in);
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            if (parts.length != 3) {
                return;
            }
            StringBuilder headers = new StringBuilder();
            String contentLength = "";
            String contentType = "";
            String serverName = c.getLocalAddress().getHostAddress();
            String header;
            while ((header = readLine(in)) != null && header.length() > 0) {
                int colon = header.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = header.substring(0, colon).trim();
                String value = header.substring(colon + 1).trim();
                if (name.equalsIgnoreCase("Content-Length")) {
                    contentLength = value;
                } else if (name.equalsIgnoreCase("Content-Type")) {
                    contentType = value;
                } else if (name.equalsIgnoreCase("Host")) {
                    serverName = value.replaceFirst(":[0-9]*$", "");
                }
                headers.append(headers.length() > 0 ? "\r\n" : "").append(name + ": " + value);
            }
            byte[] body = in.readNBytes(contentLength.isEmpty() ? 0 : Integer.parseInt(contentLength));

            String uri = parts[1];
            int q = uri.indexOf('?');
            String path = q < 0 ? uri : uri.substring(0, q);
            String query = q < 0 ? "" : uri.substring(q + 1);
            OutputStream out = c.getOutputStream();
            if (!path.startsWith(SERVLET_PATH)) {
                out.write(("HTTP/1.0 404 Not Found\r\nContent-Type: text/plain\r\n\r\nNot found: "
                        + path + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            String className = path.substring(SERVLET_PATH.length());
            String pathInfo = "";
            int slash = className.indexOf('/');
            if (slash >= 0) {
                pathInfo = className.substring(slash);
                className = className.substring(0, slash);
            }

            // The variables in the order of the request's REQ_* indices, each ended by a NUL.
            String[] vars = {
                "", contentLength, contentType, pathInfo,
                pathInfo.isEmpty() ? "" : new File(pathInfo.substring(1)).getAbsolutePath(),
                path, query, c.getInetAddress().getHostAddress(), c.getInetAddress().getHostName(),
                "", parts[0], SERVLET_PATH + className, serverName, String.valueOf(c.getLocalPort()),
                parts[2], "IcsServer/1.0", uri, headers.toString()
            };
            StringBuilder block = new StringBuilder();
            for (String v : vars) {
                block.append(v).append('\0');
            }
            byte[] blockBytes = block.toString().getBytes(StandardCharsets.ISO_8859_1);

            try (Socket m = new Socket(InetAddress.getLoopbackAddress(), monitorPort)) {
                OutputStream mo = m.getOutputStream();
                mo.write(("1\n" + className + "\n" + blockBytes.length + "\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
                mo.write(blockBytes);
                mo.write(body);
                mo.flush();
                m.getInputStream().transferTo(out);
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("IcsServer: " + e);
        }
    }

    /**
     * Reads a line ended by LF, without its CR LF; null at the end of the stream.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            sb.append((char) b);
        }
        if (b == -1 && sb.length() == 0) {
            return null;
        }
        int end = sb.length();
        return end > 0 && sb.charAt(end - 1) == '\r' ? sb.substring(0, end - 1) : sb.toString();
    }
}
