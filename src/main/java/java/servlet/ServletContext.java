/*
 * Shared environment servlets query for peers, logging, server details and file-name or path
 * mapping.
 */
package java.servlet;

import java.util.Enumeration;

public interface ServletContext {

    Servlet getServlet(String name);

    Enumeration getServlets();

    void log(Servlet servlet, String msg);

    String getServerInfo();

    String getMimeType(String fn);

    String getRealPath(String path);

}
