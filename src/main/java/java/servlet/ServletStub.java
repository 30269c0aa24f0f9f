/*
 * Per-servlet handle giving the shared context and init parameters; GenericServlet delegates to
 * it.
 */
package java.servlet;

import java.util.Hashtable;

public interface ServletStub {

    ServletContext getServletContext();

    String getInitParameter(String name);

    Hashtable getInitParameters();
}
