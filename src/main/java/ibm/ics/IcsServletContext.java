package ibm.ics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.servlet.Servlet;
import java.servlet.ServletContext;
import java.util.Enumeration;
import java.util.Hashtable;

public class IcsServletContext implements ServletContext {

    // Internal variables
    private String server;
    private Hashtable servlets;
    private RandomAccessFile logstream;

    /**
     * Constructs a new servlet context object.
     */
    public IcsServletContext(Hashtable servlets, String version, String logPath) {
        super();
        this.servlets = servlets;
        int index = version.lastIndexOf(' ');
        this.server = version.substring(0, index) + '/' + version.substring(index + 1);

        if (logPath != null) {
            try {
                File log = new File(logPath);
                if (!log.exists()) {
                    FileOutputStream out = new FileOutputStream(log);
                    out.close();
                }
                logstream = new RandomAccessFile(log, "rw");
                logstream.seek(logstream.length());
            } catch (IOException e) {
                logstream = null;
            }
        } else {
            logstream = null;
        }
    }

    /**
     * Will put a servlet into the ServletContext interface for retrieval.
     *
     * @param servlet The servlet to put.
     * @param name The name of the servlet to put.
     * @see #getServlet
     */
    public void putServlet(Servlet servlet, String name) {
        servlets.put(name, servlet);
    }

    /**
     * Fetches the servlet requested.
     *
     * @param name The name of the servlet.
     * @return A servlet if the name exists or null.
     * @see #putServlet
     */
    public Servlet getServlet(String name) {
        return (Servlet)servlets.get(name);
    }

    /**
     * Fetch the servlets stored in this ServletContext.
     *
     * @return A Enumeration of all servlets in this ServletContext.
     */
    public Enumeration getServlets() {
        return servlets.elements();
    }

    /**
     * Removes the servlet fed from the ServletContext.
     *
     * @param name The name of the servlet to remove.
     */
    public void removeServlet(String name) {
        servlets.remove(name);
    }

    /**
     * Writes a message to the log of the ServletContext.
     *
     * @param servlet The servlet writing to the log.
     * @param message The Message to log.
     */
    public void log(Servlet servlet, String message) {
        if (logstream != null) {
            try {
                // Have to synchronize on the stream, since multiple
                // servlet threads could be writing to it.
                synchronized (logstream) {
                    logstream.writeBytes(servlet.getClass().getName() +
                                         ": " + message + "\n");
                }
            } catch (IOException e) {
                // The message is dropped
            }
        }
    }

    /**
     * Closes the servlet log.
     */
    public void closeServletLog() {
        if (logstream != null) {
            try {
                logstream.close();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Returns the server information string.
     *
     * @return The server name and version
     */
    public String getServerInfo() {
        return server;
    }

    /**
     * Returns the given path unchanged.
     *
     * @return The path that was passed in
     */
    public java.lang.String getRealPath(java.lang.String path) {
        return path;
    }

    /**
     * Hashtable of mime types used in multiple places.
     * Use <code> getMimeType(String) </code> to use this table.
     */
    static Hashtable table = new Hashtable();

    static {
        table.put("ai", "application/postscript");
        table.put("aiff", "audio/x-aiff");
        table.put("aifc", "audio/x-aiff");
        table.put("aif", "audio/x-aiff");
        table.put("au", "audio/basic");
        table.put("asm", "text/x-asm");
        table.put("bcpio", "application/x-bcpio");
        table.put("bin", "application/octet-stream");
        table.put("bmp", "image/bmp");
        table.put("bsh", "application/x-bsh");
        table.put("CCAD", "application/clariscad");
        table.put("cdf", "application/x-netcdf");
        table.put("class", "application/octet-stream");
        table.put("cpio", "application/x-cpio");
        table.put("csh", "application/x-csh");
        table.put("DRW", "application/drafting");
        table.put("dwg", "application/acad");
        table.put("DWG", "application/acad");
        table.put("dvi", "application/x-dvi");
        table.put("dxf", "application/dxf");
        table.put("DXF", "application/dxf");
        table.put("eps", "application/postscript");
        table.put("gtar", "application/x-gtar");
        table.put("hdf", "application/x-hdf");
        table.put("html", "text/html");
        table.put("htm", "text/html");
        table.put("htmls", "text/x-ssi-html");
        table.put("ief", "image/ief");
        table.put("igs", "application/iges");
        table.put("iges", "application/iges");
        table.put("jpg", "image/jpeg");
        table.put("JPG", "image/jpeg");
        table.put("JPE", "image/jpeg");
        table.put("jpe", "image/jpeg");
        table.put("JPEG", "image/jpeg");
        table.put("jpeg", "image/jpeg");
        table.put("ksh", "application/x-ksh");
        table.put("latex", "application/x-latex");
        table.put("IGS", "application/iges");
        table.put("IGES", "application/iges");
        table.put("lwp", "application/x-wordpro");
        table.put("list", "text/plain");
        table.put("lst", "text/plain");
        table.put("man", "application/x-troff-man");
        table.put("me", "application/x-troff-me");
        table.put("mime", "www/mime");
        table.put("mjpg", "video/x-motion-jpeg");
        table.put("MPG", "video/mpeg");
        table.put("mpg", "video/mpeg");
        table.put("MPE", "video/mpeg");
        table.put("mpe", "video/mpeg");
        table.put("MPEG", "video/mpeg");
        table.put("mpeg", "video/mpeg");
        table.put("ms", "application/x-troff-ms");
        table.put("nc", "application/x-netcdf");
        table.put("oda", "application/oda");
        table.put("pcl", "application/x-pcl");
        table.put("pdf", "application/pdf");
        table.put("pnm", "image/x-portable-anymap");
        table.put("pbm", "image/x-portable-bitmap");
        table.put("pgm", "image/x-portable-graymap");
        table.put("ppm", "image/x-portable-pixmap");
        table.put("pre", "application/x-freelance");
        table.put("prz", "application/x-freelance");
        table.put("prs", "application/x-freelance");
        table.put("prt", "application/pro_eng");
        table.put("PRT", "application/pro_eng");
        table.put("PS", "application/postscript");
        table.put("ps", "application/postscript");
        table.put("roff", "application/x-troff");
        table.put("rtf", "application/x-rtf");
        table.put("ras", "image/cmu-raster");
        table.put("rgb", "image/x-rgb");
        table.put("set", "application/set");
        table.put("SET", "application/set");
        table.put("sh", "application/x-sh");
        table.put("shar", "application/x-shar");
        table.put("snd", "audio/basic");
        table.put("SOL", "application/solids");
        table.put("src", "application/x-wais-source");
        table.put("stp", "application/STEP");
        table.put("STP", "application/STEP");
        table.put("step", "application/STEP");
        table.put("STEP", "application/STEP");
        table.put("stl", "application/SLA");
        table.put("STL", "application/SLA");
        table.put("sv4cpio", "application/x-sv4cpio");
        table.put("sv4crc", "application/x-sv4crc");
        table.put("t", "application/x-troff");
        table.put("tcl", "application/x-tcl");
        table.put("tex", "application/x-tex");
        table.put("texi", "application/x-texinfo");
        table.put("texinfo", "application/x-texinfo");
        table.put("tif", "image/tiff");
        table.put("tiff", "image/tiff");
        table.put("tr", "application/x-troff");
        table.put("uil", "text/x-uil");
        table.put("unv", "application/i-deas");
        table.put("UNV", "application/i-deas");
        table.put("uu", "text/x-uuencode");
        table.put("vda", "application/vda");
        table.put("VDA", "application/vda");
        table.put("wk1", "application/x-123");
        table.put("wav", "audio/x-wav");
        table.put("gif", "image/gif");
        table.put("xbm", "image/x-xbitmap");
        table.put("xpm", "image/x-xpixmap");
        table.put("xwd", "image/x-xwindowdump");
        table.put("shtml", "text/x-ssi-html");
        table.put("c", "text/plain");
        table.put("h", "text/plain");
        table.put("C", "text/plain");
        table.put("cc", "text/plain");
        table.put("hh", "text/plain");
        table.put("java", "text/plain");
        table.put("m", "text/plain");
        table.put("f90", "text/plain");
        table.put("txt", "text/plain");
        table.put("rtx", "text/richtext");
        table.put("tsv", "text/tab-separated-values");
        table.put("etx", "text/x-setext");
        table.put("qt", "video/quicktime");
        table.put("mov", "video/quicktime");
        table.put("avi", "video/x-msvideo");
        table.put("movie", "video/x-sgi-movie");
        table.put("gz", "multipart/x-gzip");
        table.put("zip", "multipart/x-zip");
        table.put("tar", "multipart/x-tar");
        table.put("ustar", "multipart/x-ustar");
        table.put("cxx", "text/plain");
        table.put("for", "text/plain");
        table.put("mar", "text/plain");
        table.put("log", "text/plain");
        table.put("com", "text/plain");
        table.put("sdml", "text/plain");
        table.put("def", "text/plain");
        table.put("conf", "text/plain");
        table.put(" ", "text/plain");
    }

    /**
     * Returns the MIME type of the specified file, or null if the MIME type
     * is not known. The MIME type is looked up by file extension in the
     * static table. An example of a MIME type is text/html.
     *
     * @param name a String specifying the name of a file
     *
     * @returns String specifying the file's MIME type
     */
    public java.lang.String getMimeType(java.lang.String name) {
        String ext;
        int index = name.lastIndexOf('.');
        if (index < 0) {
            ext = " ";
        } else {
            ext = name.substring(index + 1);
        }
        return (String)table.get(ext);
    }

}
