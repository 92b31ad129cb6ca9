/*
 * Opens each URL through this handler as a StreamingTextURLConnection, which reads its text from
 * StreamingTextCache.
 */
package com.mathworks.mlwidgets.html;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class StreamingTextURLStreamHandler extends URLStreamHandler {

	protected URLConnection openConnection(URL u) throws IOException {
		return new StreamingTextURLConnection(u);
	}


}
