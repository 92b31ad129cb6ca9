/*
 * Serves a URL's content as an in-memory stream of the text that StreamingTextCache returns for
 * the URL's full string, without opening any real connection.
 */
package com.mathworks.mlwidgets.html;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class StreamingTextURLConnection extends URLConnection {

	URL fUrl;


	public StreamingTextURLConnection(URL url) {
		super(url);
		fUrl = url;
	}

	public void connect() throws IOException {}

	public URL getURL(){
		return fUrl;
	}

	public InputStream getInputStream() throws IOException
	{
		// The stream stays empty when the cache returns null for this URL.
		InputStream is = new ByteArrayInputStream("".getBytes());

		String contents = StreamingTextCache.getStreamingText(fUrl.toString());

    	if (contents != null){
    		is = new ByteArrayInputStream(contents.getBytes());
    	}

    	return is;

	}
	
}
