/*
 * Contract for a servlet: set up with a stub, asked to service request-response pairs, then
 * destroyed.
 */
package java.servlet;

import java.io.IOException;

public interface Servlet {

    String getServletInfo();

    void init(ServletStub stub) throws ServletException;

    void service(ServletRequest req, ServletResponse res)
            throws ServletException, IOException;

    void destroy();
}
