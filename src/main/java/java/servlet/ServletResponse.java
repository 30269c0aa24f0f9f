/*
 * Write side of a response: body length and type, output stream, and explicit header emission.
 */
package java.servlet;

import java.io.IOException;

public interface ServletResponse {

    void setContentLength(int len);

    void setContentType(String type);

    ServletOutputStream getOutputStream();

    void writeHeaders() throws IOException;


}
