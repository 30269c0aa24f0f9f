package ibm.ics;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.servlet.ServletInputStream;
import java.servlet.http.HttpServletRequest;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class IcsHttpServletRequest implements HttpServletRequest {

    // Internal variables
    private String[] variables;  // Variables passed to CGI
    private String[] headers;    // Parsed client request headers
    private int num_headers;     // > -1 if headers have been parsed
    private ServletInputStream is; // Request input stream
    private Hashtable parms;     // Hashtable to re-access passed parameters

    // Offsets that allow the class to know where in the
    // variables array the appropriate value for a given CGI
    // variable is stored
    private final static int REQ_AUTH_TYPE = 0;
    private final static int REQ_CONTENT_LENGTH = 1;
    private final static int REQ_CONTENT_TYPE = 2;
    private final static int REQ_PATH_INFO = 3;
    private final static int REQ_PATH_TRANSLATED = 4;
    private final static int REQ_PPATH = 5;
    private final static int REQ_QUERY_STRING = 6;
    private final static int REQ_REMOTE_ADDR = 7;
    private final static int REQ_REMOTE_HOST = 8;
    private final static int REQ_REMOTE_USER = 9;
    private final static int REQ_REQUEST_METHOD = 10;
    private final static int REQ_SCRIPT_NAME = 11;
    private final static int REQ_SERVER_NAME = 12;
    private final static int REQ_SERVER_PORT = 13;
    private final static int REQ_SERVER_PROTOCOL = 14;
    private final static int REQ_SERVER_SOFTWARE = 15;
    private final static int REQ_URI = 16;
    private final static int REQ_REQHDR = 17;

    // keep this current !!!!
    private final static int REQ_TOTAL_VARS = 18;

    /**
     * Parse the headers from the variable containing them.
     * Because this could be a relatively time consuming task
     * they are only parsed when the client requests them.
     */
    private void parseHeaders() {
        StringTokenizer st = new StringTokenizer(variables[REQ_REQHDR], "\r\n");
        int tokens = st.countTokens();
        headers = new String[tokens * 2];
        for (int i = 0; i < (tokens * 2); i++) {
            String header = st.nextToken();
            int index = header.indexOf(": ");
            headers[i++] = header.substring(0, index);
            headers[i] = header.substring(index + 2);
        }
        num_headers = tokens;
    }

    /**
     * Reads exactly length bytes from the stream, growing the buffer
     * only as the data actually arrives.
     */
    private static byte[] readBytes(DataInputStream dis, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid length: " + length);
        }
        byte[] buf = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, buf.length));
        int remaining = length;
        while (remaining > 0) {
            int n = dis.read(buf, 0, Math.min(remaining, buf.length));
            if (n == -1) {
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * This will construct a new request object using the passed
     * input stream.
     *
     * @param is The stream that is used to build the request.
     * @exception java.io.IOException if the stream fails or ends before the request is complete.
     * @see java.io.InputStream
     */
    public IcsHttpServletRequest(InputStream is) throws IOException {
        super();
        try {
            DataInputStream dis = new DataInputStream(is);
            String line = dis.readLine();
            if (line == null) {
                throw new EOFException();
            }
            int length = Integer.parseInt(line.trim());
            byte bytes[] = readBytes(dis, length);
            String tmp = new String(bytes, 0, 0, bytes.length);

            // split the string into the tokens
            int start = 0;
            int index = 0;
            variables = new String[REQ_TOTAL_VARS];

            for (int i = 0; i < REQ_TOTAL_VARS; i++) {
                index = tmp.indexOf((char) 0, start);
                variables[i] = tmp.substring(start, index);
                start = index + 1;
            }

            // grab the post input
            int content_len = getContentLength();
            if (content_len == -1) {
                this.is = new IcsServletInputStream(is);
            } else {
                byte[] contentb = readBytes(dis, content_len);
                tmp = new String(contentb, 0, 0, contentb.length);
                this.is = new IcsServletInputStream(
                        new StringBufferInputStream(tmp));
            }
        } catch (IOException e) {
            System.out.println(e);
            throw e;
        }

        num_headers = -1;
        headers = null;
        parms = null;
    }

    /**
     * Returns the HTTP method for this request.
     *
     * @return the HTTP method
     */
    public java.lang.String getMethod() {
        return variables[REQ_REQUEST_METHOD];
    }

    /**
     * Returns the length (in bytes) of the content under
     * this request, if known. This is from a client request
     * header field of the same name.
     *
     * @return the client content length, or -1 if unknown
     */
    public int getContentLength() {
        try {
            return Integer.parseInt(variables[REQ_CONTENT_LENGTH]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Returns the mime type of the content under this
     * request, if any, as determined by the content-type
     * client request header.
     *
     * @return the mime type
     */
    public java.lang.String getContentType() {
        return variables[REQ_CONTENT_TYPE];
    }

    /**
     * Returns the raw input stream of this request.
     *
     * @return the raw input stream of this request
     * @see java.servlet.ServletInputStream
     */
    public java.servlet.ServletInputStream getInputStream() {
        return is;
    }

    /**
     * Returns the name of the requested resource.
     *
     * @return the requested resource name
     */
    public java.lang.String getRequestURI() {
        return variables[REQ_URI];
    }

    /**
     * Returns the path specified by the client
     *
     * @return the path specified by the client
     */
    public java.lang.String getRequestPath() {
        return variables[REQ_PPATH];
    }

    /**
     * Returns the portion of the request path that
     * reflects the servlet call.
     *
     * @return the servlet invocation call
     */
    public String getServletPath() {
        return variables[REQ_SCRIPT_NAME];
    }

    /**
     * Returns the additional path information specified
     * by the client.
     *
     * @return the additional path information specified
     *         by the client
     */
    public java.lang.String getPathInfo() {
        return variables[REQ_PATH_INFO];
    }

    /**
     * Returns the additional path information translated
     * to a real path.
     *
     * @return the additional path information translated
     */
    public java.lang.String getPathTranslated() {
        return variables[REQ_PATH_TRANSLATED];
    }

    /**
     * Returns the string containing the parameters for this query.
     *
     * @return the query string containing the parms or
     *         null if there is no query string
     */
    public java.lang.String getQueryString() {
        return variables[REQ_QUERY_STRING];
    }

    /**
     * Returns the value of the requested parameter
     *
     * @return the value of the requested parameter or
     *         null if the parameter doesn't exist
     */
    public java.lang.String getParameter(java.lang.String p) {
        Hashtable parms = getParameters();
        if (parms != null) {
            return (String) parms.get(p);
        } else {
            return null;
        }
    }

    /**
     * @return all of the parameters for this request
     */
    public java.util.Hashtable getParameters() {
        return getQueryParameters();
    }

    /**
     * Returns all of the query-specified parameters
     *
     * @return all of the query-specified parameters
     */
    public java.util.Hashtable getQueryParameters() {
        if (parms == null) {
            if (variables[REQ_QUERY_STRING] != null) {
                parms = new Hashtable();
                StringTokenizer st = new StringTokenizer(variables[REQ_QUERY_STRING],
                                                         "&");
                while (st.hasMoreTokens()) {
                    String pair = st.nextToken();
                    int index = pair.indexOf('=');
                    String key = index < 0 ? pair : pair.substring(0, index);
                    String value = index < 0 ? "" : pair.substring(index + 1);
                    parms.put(key, value);
                }
            }
        }
        return parms;
    }

    /**
     * Returns the protocol and version for this request.
     *
     * @return Returns the protocol and version for
     *         this request
     */
    public java.lang.String getProtocol() {
        return variables[REQ_SERVER_PROTOCOL];
    }

    /**
     * Returns the host name of this request.
     *
     * @return the host name of this request
     */
    public java.lang.String getServerName() {
        return variables[REQ_SERVER_NAME];
    }

    /**
     * Returns the port number to which this request was sent.
     *
     * @return the port number
     */
    public int getServerPort() {
        return Integer.parseInt(variables[REQ_SERVER_PORT]);
    }

    /**
     * Returns the login of the user making this request,
     * if the user has been authenticated. Same as the
     * value of the CGI variable REMOTE_USER.
     *
     * @return the login of the user making this
     *         request
     */
    public java.lang.String getRemoteUser() {
        return variables[REQ_REMOTE_USER];
    }

    /**
     * Returns the Internet Protocol (IP) address of the client
     * that sent the request. Same as the value of the CGI
     * variable REMOTE_ADDR.
     *
     * @return the IP address of the client that
     *         sent the request
     */
    public java.lang.String getRemoteAddr() {
        return variables[REQ_REMOTE_ADDR];
    }

    /**
     * Returns the fully qualified name of the client that
     * sent the request.
     *
     * @return the fully qualified name of the client
     *         that sent the request
     */
    public java.lang.String getRemoteHost() {
        return variables[REQ_REMOTE_HOST];
    }

    /**
     * Returns the authentication scheme of the request.
     *
     * @return an authentication scheme
     */
    public String getAuthType() {
        return variables[REQ_AUTH_TYPE];
    }

    /**
     * Returns the value of the specified request header.
     *
     * @return the value of the specified request header
     */
    public java.lang.String getHeader(java.lang.String s) {
        // Parse the headers if they haven't been parsed
        if (headers == null) {
            parseHeaders();
        }
        // Search for the header
        for (int i = 0; i < num_headers; i++) {
            if ((headers[(i * 2)].compareTo(s)) == 0) {
                return headers[(i * 2) + 1];
            }
        }
        // The header wasn't found
        return null;
    }

    /**
     * Returns the value of the specified request header
     * as an int. If the header doesn't exist, the passed value
     * is returned as a default.
     *
     * @return the value of the specified
     *         request header
     */
    public int getIntHeader(java.lang.String s, int defInt) {
        // Parse the headers if they haven't been parsed
        if (headers == null) {
            parseHeaders();
        }
        // Search for the header
        for (int i = 0; i < num_headers; i++) {
            if ((headers[(i * 2)].compareTo(s)) == 0) {
                try {
                    return Integer.parseInt(headers[(i * 2) + 1]);
                } catch (IllegalArgumentException e) {
                    break;
                }
            }
        }
        // The header wasn't found or its value wasn't an int
        return defInt;
    }

    /**
     * Returns the value of the specified request header
     * as a long value that represents a date object. If the
     * header doesn't exist, the passed value is returned as
     * a default.
     *
     * @return the value of the specified
     *         request header
     */
    public long getDateHeader(java.lang.String s, long defLong) {
        // Parse the headers if they haven't been parsed
        if (headers == null) {
            parseHeaders();
        }
        // Search for the header
        for (int i = 0; i < num_headers; i++) {
            if ((headers[(i * 2)].compareTo(s)) == 0) {
                try {
                    return Date.parse(headers[(i * 2) + 1]);
                } catch (IllegalArgumentException e) {
                    break;
                }
            }
        }
        // The header wasn't found or its value wasn't a date string
        return defLong;
    }

    /**
     * Returns the header name at a given position in a request.
     *
     * @return the name of the header
     */
    public java.lang.String getHeaderName(int index) {
        if (headers == null) {
            parseHeaders();
        }
        if (index >= num_headers || index < 0) {
            return null;
        } else {
            return headers[index * 2];
        }
    }

    /**
     * Returns the header value at a given position in a request.
     *
     * @return the value of the specified header
     *         or null if it doesn't exist
     */
    public java.lang.String getHeader(int index) {
        if (headers == null) {
            parseHeaders();
        }
        if (index >= num_headers || index < 0) {
            return null;
        } else {
            return headers[(index * 2) + 1];
        }
    }

}
