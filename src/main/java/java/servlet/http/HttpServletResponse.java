package java.servlet.http;

import java.io.IOException;
import java.servlet.ServletResponse;

/**
 * The response a servlet is handed under HTTP: the generic response plus the status line, the
 * headers, error pages and redirects.
 */
public interface HttpServletResponse extends ServletResponse {

    void setStatus(int sc, String sm);

    void setStatus(int sc);

    void setHeader(String key, String value);

    void unsetHeader(String key);

    void setIntHeader(String key, int value);

    void setDateHeader(String key, long value);

    void sendError(int sc, String msg) throws IOException;

    void sendError(int sc) throws IOException;

    void sendRedirect(String location) throws IOException;
}
