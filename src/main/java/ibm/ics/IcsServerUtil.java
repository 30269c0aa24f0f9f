/*
 * Delivers a port number either to a native library or as a two-byte value over a TCP connection,
 * returning 0 on success and -1 when either delivery fails.
 */
package ibm.ics;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class IcsServerUtil {

    /**
     * When true, the native branch reports -1 without calling setIcsjPort.
     */
    private static boolean loadError = false;

    public static native void setIcsjPort(int port);

    public static int sendOverPort(int icsjPort, int port, InetAddress icsAddr) {
        int stat = 0;
        // A port of 0 hands the value to the native library instead of a socket
        if (port == 0) {
            if (!loadError) {
                try {
                    // An unlinked native method throws UnsatisfiedLinkError here, which becomes -1
                    // instead of propagating.
                    setIcsjPort(icsjPort);
                } catch (UnsatisfiedLinkError e) {
                    stat = -1;
                }
            } else {
                stat = -1;
            }
        } else {
            try {
                Socket s = new Socket(icsAddr, port);
                DataOutputStream dos = new DataOutputStream(s.getOutputStream());
                // writeShort sends the port as two bytes, high byte first; for example, 8080 goes
                // out as 0x1F, 0x90.
                dos.writeShort(icsjPort);
                dos.close();
                s.close();
            } catch (UnknownHostException ex) {
                stat = -1;
            } catch (IOException ex) {
                stat = -1;
            }
        }
        return stat;
    }

}
