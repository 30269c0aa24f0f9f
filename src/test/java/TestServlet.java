import java.io.IOException;
import java.servlet.GenericServlet;
import java.servlet.ServletException;
import java.servlet.ServletRequest;
import java.servlet.ServletResponse;

/**
 * A servlet of the tests' own, reached by the monitor through the servlet class path. It logs
 * each init, answers with its init parameter "greeting" and the count of inits, and holds the
 * request for the milliseconds that the query's "hold" asks.
 */
public class TestServlet extends GenericServlet {

    private static int inits;

    public void init() throws ServletException {
        ++inits;
        log("init " + inits);
    }

    public void service(ServletRequest req, ServletResponse res)
            throws ServletException, IOException {
        String hold = req.getParameter("hold");
        if (hold != null) {
            try {
                Thread.sleep(Long.parseLong(hold));
            } catch (InterruptedException e) {
                // answer at once
            }
        }
        res.writeHeaders();
        res.getOutputStream().println("greeting=" + getInitParameter("greeting") + " inits=" + inits);
    }
}
