package ibm.ics;

import java.io.IOException;
import java.io.OutputStream;
import java.servlet.ServletOutputStream;

public class IcsServletOutputStream
    extends ServletOutputStream {

    protected OutputStream out;

    /**
     * Constructs a new servlet output stream.
     */
    public IcsServletOutputStream(OutputStream out) {
        this.out = out;
    }

    /**
     * Writes a byte of data to the output stream.
     *
     * @param b The byte to write; only its low 8 bits are written.
     * @exception java.io.IOException if an OutputStream throws an IOException.
     */
    public void write(int b) throws IOException {
        out.write(b);
    }

    /**
     * Prints a string, one byte for each character.
     *
     * @param s The string to print.
     * @exception java.io.IOException if an OutputStream throws an IOException.
     */
    public void print(String s) throws IOException {
        byte buf[] = new byte[s.length()];
        s.getBytes(0, s.length(), buf, 0);
        out.write(buf);
    }

    /**
     * Prints an integer.
     *
     * @param i The integer to print.
     * @exception java.io.IOException if an OutputStream throws an IOException.
     */
    public void print(int i) throws IOException {
        print(String.valueOf(i));
    }

    /**
     * Prints a long integer.
     *
     * @param l The long integer to print.
     * @exception java.io.IOException if an OutputStream throws an IOException.
     */
    public void print(long l) throws IOException {
        print(String.valueOf(l));
    }

    /**
     * Prints a string followed by the CRLF that ends an HTTP line.
     *
     * @param s The string to print.
     * @exception java.io.IOException if an OutputStream throws an IOException.
     */
    public void println(String s) throws IOException {
        print(s + "\r\n");
    }

    /**
     * Prints an integer followed by a CRLF.
     *
     * @param i The integer to print.
     * @exception java.io.IOException if an OutputStream throws an IOException.
     */
    public void println(int i) throws IOException {
        println(String.valueOf(i));
    }

    /**
     * Prints a long integer followed by a CRLF.
     *
     * @param l The long integer to print.
     * @exception java.io.IOException if an OutputStream throws an IOException.
     */
    public void println(long l) throws IOException {
        println(String.valueOf(l));
    }

    /**
     * Prints a CRLF.
     *
     * @exception java.io.IOException if an OutputStream throws an IOException.
     */
    public void println() throws IOException {
        print("\r\n");
    }

}
