/*
 * Checked servlet error whose message always starts with a fixed prefix, with or without caller
 * text.
 */
package java.servlet;

public class ServletException extends Exception {

    private static final String EXCEPTMSG = "Servlet Exception: ";

    public ServletException() {
        super(EXCEPTMSG);
    }

    public ServletException(String msg) {
        super(EXCEPTMSG + msg);
    }


}
