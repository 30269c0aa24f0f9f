/*
 * Read side of a request: body metadata, named parameters or the whole table, endpoint details,
 * and the body stream.
 */
package java.servlet;

import java.util.Hashtable;

public interface ServletRequest {

    int getContentLength();

    String getContentType();

    String getParameter(String name);

    Hashtable getParameters();

    String getProtocol();

    String getServerName();

    int getServerPort();

    String getRemoteAddr();

    String getRemoteHost();

    ServletInputStream getInputStream();

}
