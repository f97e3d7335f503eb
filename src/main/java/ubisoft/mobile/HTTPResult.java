/*
 * Outcome codes for a request: success, still pending, or one failure category.
 */
package ubisoft.mobile;

public enum HTTPResult
{
    OK,
    PENDING,
    UNKNOW_ERROR,
    HOST_NOT_FOUND,
    TIMEOUT,
    NO_CONNECTION,
    CONNECTION_LOST,
    SECURITY_ERROR,
}
