/*
 * Enumerates request methods, keeping multipart POST separate from plain POST.
 */
package ubisoft.mobile;

public enum HTTPMethod
{
	GET,
	POST,
	MULTIPART_POST,
	HEAD
}
