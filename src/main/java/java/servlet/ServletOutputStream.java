/*
 * Response byte stream extended with abstract print and println writers for strings, ints and
 * longs; subclasses decide how text becomes bytes and what ends a line.
 */
package java.servlet;

import java.io.IOException;
import java.io.OutputStream;

public abstract class ServletOutputStream extends OutputStream {


    public abstract void print(String s) throws IOException;

    public abstract void print(int i) throws IOException;

    public abstract void print(long l) throws IOException;

    public abstract void println(String s) throws IOException;

    public abstract void println(int i) throws IOException;

    public abstract void println(long l) throws IOException;

    public abstract void println() throws IOException;

}
