package java.servlet.http;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class HttpUtils {

    /**
     * Takes a query string and returns a hashtable of parsed parameters
     *
     * @param qStr
     * @return Hashtable of parsed name=value pairs (&amp;)
     * @throws IllegalArgumentException
     */

    public static Hashtable parseQueryString(String qStr)
        throws IllegalArgumentException {

        Hashtable htParameters = new Hashtable();
        // Both '=' and '&' are delimiters, so tokens alternate between name and value.
        // StringTokenizer skips empty pieces.
        StringTokenizer st = new StringTokenizer(qStr, "=&");

        while (st.hasMoreTokens()) {
            // A name left without a value rejects the whole string. For example, "a=1&b" gives
            // three tokens and throws.
            if (st.countTokens() > 1) {
                String sName  = st.nextToken();     // name
                String sValue = st.nextToken();     // value
                if (!htParameters.isEmpty()) {
                    String storedValue = (String) htParameters.get(sName);
                    if(storedValue != null){
                        // Repeated names join into one value: "a=1&a=2" yields a -> "1,2".
                        sValue = storedValue + "," + sValue;           // add to encode multivalued fields
                    }
                }
                htParameters.put(sName, sValue);    // add to the collection

            } else {
                throw new IllegalArgumentException("Invalid query string:  " + qStr);
            }
        }
        return htParameters;
    }

}
