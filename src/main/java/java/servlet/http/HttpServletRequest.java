package java.servlet.http;

import java.servlet.ServletRequest;
import java.util.Hashtable;

/**
 * The request a servlet is handed under HTTP: the generic request plus the request line, the
 * CGI variables and the client's headers.
 */
public interface HttpServletRequest extends ServletRequest {

    String getMethod();

    String getRequestURI();

    String getRequestPath();

    String getServletPath();

    String getPathInfo();

    String getPathTranslated();

    String getQueryString();

    Hashtable getQueryParameters();

    String getRemoteUser();

    String getAuthType();

    String getHeader(String name);

    int getIntHeader(String name, int def);

    long getDateHeader(String name, long def);

    String getHeaderName(int index);

    String getHeader(int index);
}
