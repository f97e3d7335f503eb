/*
 * Package-private reply holder; the code starts at zero, and message, body and headers at null.
 */
package ubisoft.mobile;

import java.util.Hashtable;

public class HTTPResponse
{
    int httpcode = 0;
    String httpmsg = null;
    byte[] content = null;
    Hashtable<String, String> header = null;
}
