/*
 * Echoes request parameters back as an HTML page. service records the server description from the
 * context, then sendResponse writes a hand-built status line and headers straight to the output
 * stream, followed by a preformatted list of each parameter pair with HTML special characters
 * escaped.
 */
package java.servlet.http;

import java.io.IOException;
import java.servlet.ServletException;
import java.servlet.ServletOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Basic Servlet to capture and display form fields from a posted form
 *
 */
public class FormServlet extends HttpServlet {

    private String ServerInfo;

    public void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {

        // Stored in a field so sendResponse can put it in the Server header; it is overwritten on
        // every request.
        ServerInfo = getServletContext().getServerInfo();
        this.sendResponse(res, req.getParameters());

    }

    public String getServletInfo() {
        return "";
    }


    public void sendResponse(HttpServletResponse res, Hashtable props)
            throws IOException {
        ServletOutputStream sos = res.getOutputStream();
        // Status and headers are printed as ordinary stream output, not through writeHeaders, so
        // the bare println below is what ends the header block.
        sos.println("HTTP/1.1 200 OK");
        sos.println("Date: " + (new Date()).toGMTString());
        sos.println("last-modified: " + (new Date()).toGMTString());
        sos.println("Server: " + ServerInfo);
        sos.println("Content-Type: text/html");
        sos.println();
        sos.println("<html>");
        sos.println("<head><title>Form Input </title></head>");
        sos.println("<body>");
        sos.println("<pre>");
        if (props.size() > 0) {
            Enumeration e = props.keys();
            String name;
            while (e.hasMoreElements()) {
                name = (String) e.nextElement();
                // Hashtable key order is unspecified, so pairs print in no fixed order; for
                // example a name a with value <b> prints as a = &lt;b&gt;.
                sos.println(" " + escapeHtml(name) + " = " + escapeHtml((String) props.get(name)));
            }
        } else {
            sos.println("&lt;none&gt;");
        }
        sos.println("</pre>");
        sos.println("</body></html>");

    }

    // escapes user supplied text before it is written into the HTML page
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
