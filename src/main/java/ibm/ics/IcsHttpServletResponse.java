package ibm.ics;

import java.io.IOException;
import java.net.Socket;
import java.servlet.ServletOutputStream;
import java.servlet.http.HttpServletResponse;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

public class IcsHttpServletResponse implements HttpServletResponse {

    // Internal variables
    private Socket socket;
    private String server;
    private String protocol;
    private String connection;
    private ServletOutputStream os;
    private String statusLine;
    private Hashtable headers;
    private static final String PROTOCOL = "HTTP/1.1 ";

    /**
     * Actual initialization of the object occurs here.
     */
    private void Init(Socket socket, String server,
                      String protocol, String connection) {
        this.socket = socket;
        this.server = server;
        this.protocol = protocol + " ";
        this.connection = connection;
        headers = new Hashtable();

        try {
            os = new IcsServletOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            os = null;
        }

        // Set some default headers/status line
        setStatus(200);

        // Set the Server header
        setHeader("Server", server);

        // set the content-type
        setContentType("text/html");

        // set connection
        if ((connection != null) &&
                (connection.toLowerCase().compareTo("keep-alive") == 0)) {
            setHeader("Connection", "Keep-Alive");
        }
    }

    /**
     * Convenience method to translate various error codes
     * to their string equivalents.  Code supports
     * HTTP/1.1 errors.
     */
    private String getDefaultMsg(int sc) {
        switch (sc) {
        case 200:
            return "OK";
        case 201:
            return "Created";
        case 202:
            return "Accepted";
        case 204:
            return "No Content";
        case 301:
            return "Moved permanently";
        case 302:
            return "Moved temporarily";
        case 304:
            return "Not Modified";
        case 400:
            return "Bad request";
        case 401:
            return "Unauthorized";
        case 403:
            return "Forbidden";
        case 404:
            return "Not found";
        case 500:
            return "Internal Error";
        case 501:
            return "Not implemented";
        case 502:
            return "Bad gateway";
        case 503:
            return "Service unavailable";
        default:
            return " ";
        }
    }

    /**
     * Convenience method to construct a default page to display the
     * contents of an HTML error.
     */
    private void composePage(int sc, String m) throws IOException {
        os.println("<HTML>\n" +
                   "<HEAD>\n" +
                   "<TITLE>Error</TITLE>\n" +
                   "</HEAD>\n" +
                   "<BODY>\n" +
                   "<H1>Error " +
                   String.valueOf(sc) +
                   "</H1>\n");
        os.println(m);
        os.println("\n<P><HR>" +
                   "<ADDRESS><A HREF=\"/\">" +
                   " </A></ADDRESS>\n" +
                   "</BODY>\n" +
                   "</HTML>");
    }

    /**
     * Will construct a new response object on the socket.
     *
     * @param socket The socket on which to write the response.
     */
    public IcsHttpServletResponse(Socket socket) {
        super();
        Init(socket, null, "HTTP/1.1", null);
    }

    /**
     * Constructs a new response object.
     *
     * @param socket The socket on which to write the response.
     * @param server The server name attached to this.
     * @param protocol The protocol for this server, must be of HTTP/x.x format.
     * @param connection The name of the connection, use "Keep-Alive" to keep the connection open.
     */
    public IcsHttpServletResponse(Socket socket, String server,
                                  String protocol, String connection) {
        super();
        Init(socket, server, protocol, connection);
    }

    /**
     * Set status based on given code and message
     *
     * @param sc The Status Code
     * @param sm The Status Message
     */
    public void setStatus(int sc, String sm) {
        statusLine = protocol + String.valueOf(sc) + " " + sm;
    }

    /**
     * Set status based on given code
     *
     * @param sc The Status Code
     * @see #setStatus
     */
    public void setStatus(int sc) {
        statusLine = protocol + String.valueOf(sc) + " " + getDefaultMsg(sc);
    }

    /**
     * Set Content-Length
     *
     * @param len The content length
     */
    public void setContentLength(int len) {
        headers.put("content-length", "Content-Length: " +
                                      String.valueOf(len));
    }

    /**
     * Set Content-Type
     *
     * @param type The content type of the page.
     */
    public void setContentType(String type) {
        headers.put("content-type", "Content-Type: " + type);
    }

    /**
     * Adds a String key/header to the headers Hashtable
     *
     * @param key The header key.
     * @param value The header value.
     * @see #setIntHeader
     * @see #setDateHeader
     */
    public void setHeader(String key, String value) {
        String tmp = key.toLowerCase();
        headers.put(tmp, key + ": " + value);
    }

    /**
     * Removes a header from the headers Hashtable
     *
     * @param key The key of the header to remove.
     */
    public void unsetHeader(String key) {
        String tmp = key.toLowerCase();
        headers.remove(tmp);
    }

    /**
     * Adds a integer key/header to the headers Hashtable
     *
     * @param key The header key.
     * @param value The header integer value.
     * @see #setHeader
     * @see #setDateHeader
     */
    public void setIntHeader(String key, int value) {
        String tmp = key.toLowerCase();
        headers.put(tmp, key + ": " +
                         String.valueOf(value));
    }

    /**
     * Adds a Date key/header to the headers Hashtable
     *
     * @param key The header key.
     * @param value The header Date value.
     * @see #setHeader
     * @see #setIntHeader
     */
    public void setDateHeader(String key, long value) {
        String tmp = key.toLowerCase();
        Date date = new Date(value);
        String hdr;
        try {
            SimpleDateFormat weekday = new SimpleDateFormat("EEE", Locale.US);
            weekday.setTimeZone(TimeZone.getTimeZone("GMT"));
            hdr = key + ": " +
                  weekday.format(date) + ", " +
                  date.toGMTString();
        } catch (IllegalArgumentException e) {
            hdr = key + ": ";
        }
        headers.put(tmp, hdr);
    }

    /**
     * Returns the stream used to write the response.
     *
     * @return An output stream that will write data to the client.
     * @see java.servlet.ServletOutputStream
     */
    public ServletOutputStream getOutputStream() {
        return os;
    }

    /**
     * Generate a properly formatted HTTP header.  Called
     * from sendError and sendRedirect.
     *
     * @exception java.io.IOException if the response headers couldn't be written.
     */
    public void writeHeaders() throws IOException {
        // Set the date
        if (headers.get("date") == null) {
            setDateHeader("Date", new Date().getTime());
        }
        // Set modification date for files
        if (headers.get("last-modified") == null) {
            setDateHeader("Last-Modified", new Date().getTime());
        }

        Enumeration e = headers.elements();

        // Write the headers
        os.println(statusLine);
        while (e.hasMoreElements()) {
            os.println((String) e.nextElement());
        }

        // For the last line
        os.println();
    }

    /**
     * Sends an error response to the client using the
     * specified status code and descriptive message. If setStatus
     * was called before this method is called, the status is
     * reset.
     *
     * @param sc The status code
     * @param msg The descriptive message
     * @exception java.io.IOException if the client couldn't be delivered an error message.
     */
    public void sendError(int sc, String msg) throws IOException {
        setStatus(sc, msg);
        setContentType("text/html");
        writeHeaders();
        composePage(sc, msg);
    }

    /**
     * Sends an error response to the client using the
     * specified status. The server defaults to creating
     * the response to look like an HTML-formatted server
     * error page.
     *
     * @param sc The status code
     * @exception java.io.IOException if the client couldn't be delivered an error message.
     */
    public void sendError(int sc) throws IOException {
        String defMsg = getDefaultMsg(sc);
        setStatus(sc, defMsg);
        setContentType("text/html");
        writeHeaders();
        composePage(sc, defMsg);
    }

    /**
     * Sends a temporary redirect response to the
     * client using the specified redirect location URL.
     *
     * @param location The redirect URL
     * @exception java.io.IOException if the redirect couldn't be sent to the client.
     */
    public void sendRedirect(String location) throws IOException {
        setStatus(302);
        setHeader("Location", location);
        writeHeaders();
    }

}
