package com.hp.ifc.net.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * A servlet of the HTTP listener: it serves the body of a request.
 */
public interface IAppHttpServlet
{
	/**
	 * @param requestId the id of the request (for its log lines)
	 * @param in the body of the request
	 * @return the text of the answer
	 */
	String serve(String requestId, InputStream in) throws IOException;
}
