package ibm.ics;

import java.io.IOException;
import java.io.InputStream;
import java.servlet.ServletInputStream;

public class IcsServletInputStream
    extends ServletInputStream {

    protected InputStream in;

    /**
     * Constructs a new servlet input stream.
     */
    public IcsServletInputStream(InputStream in) {
        this.in = in;
    }

    /**
     * Reads next byte of data from the input stream.
     *
     * @return An int from 0-255 of the byte read from the stream.
     * @exception java.io.IOException if an InputStream throws an IOException.
     */
    public int read() throws IOException {
        return in.read();
    }

    /**
     * Reads the input stream, one line at a time. Starting at an offset, reads
     * bytes into an array, until it reads a certain number of bytes or reads
     * a newline character. The newline is not stored in the array.
     *
     * @param buf An array of bytes into which data is read.
     * @param off An integer specifying the character at which this method begins reading.
     * @param len An integer specifying the maximum number of bytes to read.
     * @return The actual number of bytes read, or -1 if end-of-input was reached
     * @exception java.io.IOException if an InputStream throws an IOException.
     */
    public int readLine(byte buf[], int off, int len) throws IOException {

        if (len <= 0)
            return 0;

        int next = -1;
        int total = 0;

        if ((next = read()) == -1)
            return -1;
        if (next == '\n')
            return 0;
        buf[off] = (byte)next;
        total++;

        try {
            while (total < len) {
                next = read();
                if (next == -1 || next == '\n')
                    break;
                if (buf != null)
                    buf[off + total] = (byte)next;
                total++;
            }
        } catch (IOException e) {
            throw e;
        }

        return total;
    }

}
