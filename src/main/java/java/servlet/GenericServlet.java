package java.servlet;

import java.io.IOException;
import java.util.Hashtable;

public abstract class GenericServlet implements Servlet {

    /**
     * Set only by init(ServletStub). The accessors below delegate to it, so calling them before
     * init throws NullPointerException.
     */
    private ServletStub stub;

    public ServletContext getServletContext() {
        return stub.getServletContext();
    }

    public String getInitParameter(String name) {
        return stub.getInitParameter(name);
    }

    public Hashtable getInitParameters() {
        return stub.getInitParameters();
    }

    public void log(String msg) {
        stub.getServletContext().log(this, msg);
    }

    public String getServletInfo() {
        return "";
    }

    public void init() throws ServletException {
        // override child init() implementation method to handle any server specific procedures
    }

    public void init(ServletStub stub) throws ServletException {
        this.stub = stub;
        // The stub is stored before this hook runs, so an overriding init() can already read init
        // parameters and the context.
        init();
    }

    public abstract void service(ServletRequest req, ServletResponse res)
            throws ServletException, IOException;

    public void destroy() {
        // override child destroy() implementation method to handle any server specific procedures
    }


}
