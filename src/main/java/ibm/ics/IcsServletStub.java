package ibm.ics;

import java.servlet.ServletContext;
import java.servlet.ServletStub;
import java.util.Hashtable;

public class IcsServletStub implements ServletStub {

    // Internal variables
    private ServletContext sc;
    private Hashtable params;

    /**
     * Constructs a new servlet stub object.
     */
    public IcsServletStub(ServletContext sc, Hashtable params) {
        super();
        this.sc = sc;
        this.params = params;
    }

    /**
     * Will return the servlet context.
     * @returns The servlet context.
     * @see java.servlet.ServletContext
     */
    public ServletContext getServletContext() {
        return this.sc;
    }

    /**
     * Will return the named init parameter of the servlet
     * pertaining to the ServletStub.
     *
     * @param name The name of the init parameter.
     * @return An init parameter or null if name doesn't match an init parameter name.
     */
    public String getInitParameter(String name) {
        if (params != null) {
            return (String)params.get(name);
        }
        else return null;
    }

    /**
     * Will return all of the init parameters of the servlet.
     *
     * @return A hashtable of all the init parameters for the servlet,
     * or null if none were given.
     */
    public Hashtable getInitParameters() {
        return this.params;
    }
}
