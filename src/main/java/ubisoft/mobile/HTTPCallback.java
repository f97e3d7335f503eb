/*
 * Single-method callback taking an HTTPResult outcome and the HTTPResponse holding the reply.
 */
package ubisoft.mobile;

public interface HTTPCallback
{

    void callback(HTTPResult result, HTTPResponse response);
}
