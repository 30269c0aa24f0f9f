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
        // Each '&' piece is a name=value pair; an empty value, as in "a=&b=2", stays empty.
        // StringTokenizer skips empty pieces.
        StringTokenizer st = new StringTokenizer(qStr, "&");

        while (st.hasMoreTokens()) {
            String sPair = st.nextToken();
            int iEquals = sPair.indexOf('=');
            // A name left without a value rejects the whole string. For example, "a=1&b" throws.
            if (iEquals >= 0) {
                String sName  = sPair.substring(0, iEquals);     // name
                String sValue = sPair.substring(iEquals + 1);    // value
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
