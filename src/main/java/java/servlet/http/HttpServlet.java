/*
 * Narrows the generic entry point to HTTP types: the inherited service casts both arguments and
 * forwards to the abstract HTTP overload, so non-HTTP objects raise ClassCastException.
 */
package java.servlet.http;

import java.io.IOException;
import java.servlet.GenericServlet;
import java.servlet.ServletException;
import java.servlet.ServletRequest;
import java.servlet.ServletResponse;

public abstract class HttpServlet extends GenericServlet {

    public abstract void service(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException;

    public void service(ServletRequest req, ServletResponse res)
            throws ServletException, IOException {

        service((HttpServletRequest) req, (HttpServletResponse) res);
    }
}
