/*
 * Immutable pair built by GeneralRestClient. A null code marks a failed connection, and the async
 * requests retry only on that. isValidResponse accepts only the 2xx codes, which are also the only
 * responses whose body was read.
 */
package com.ellebex.net.connection;

/**
 * Result of one HTTP request: the status code (null when no response arrived) and the body
 * (null when there is none).
 */
public class RestResponse
{
	private Integer responseCode;
	private String responseString;

	public RestResponse(Integer responseCode, String responseString)
	{
		this.responseCode = responseCode;
		this.responseString = responseString;
	}

	/** True for a 2xx response. */
	public boolean isValidResponse()
	{
		return responseCode != null && responseCode >= 200 && responseCode < 300;
	}

	public Integer getResponseCode()
	{
		return responseCode;
	}

	public String getResponseString()
	{
		return responseString;
	}
}
