/*
 * Request body stream that adds reading one line into a byte array slice.
 */
package java.servlet;

import java.io.IOException;
import java.io.InputStream;

public abstract class ServletInputStream extends InputStream {

    public abstract int readLine(byte[] b, int off, int len)
            throws IOException;
}
