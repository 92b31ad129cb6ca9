package com.mathworks.mlwidgets.html;

import com.webrenderer.IMozillaBrowserCanvas;
import com.webrenderer.event.ProtocolEvent;
import com.webrenderer.event.ProtocolListener;

import java.util.HashMap;

/**
 * Allows for caching of multiple HTML files for quicker reloading
 */
class WebRendererCachedBrowser implements ProtocolListener {

	private IMozillaBrowserCanvas fBrowser;
	private HashMap fLoadHTMLList;
	private HashMap fUrlList;
	private static int fLoadHTMLnum = 0;

	/**
	 * Creates a CachedBrowser for the specific IMozillaBrowserCanvas
	 *
	 * @param newBrowser browser to wrap
	 */
	public WebRendererCachedBrowser(IMozillaBrowserCanvas newBrowser){
		fBrowser = newBrowser;
		fLoadHTMLList = new HashMap();
		fUrlList = new HashMap();
		newBrowser.registerProtocol("text", this);
	}

	/**
	 * Loads the specified HTML string in the provided URL string
	 *
	 * @param html HTML to load
	 * @param url URL for this HTML content
	 */
	void loadHTML(String html, String url){
		String localUrl = "text://" + fLoadHTMLnum;
		fLoadHTMLnum++;

		String newHtml = "<BASE href='" + url + "'>" + html;

		fLoadHTMLList.put(localUrl,newHtml);
		if(url == null || url.equals("")){
			url = localUrl;
		}
		// Maps the local id to the real URL, falling back to the id itself when none was given.
		fUrlList.put(localUrl,url);
		fBrowser.loadURL(localUrl);
	}

	/**
	 * Returns the HTMLString loaded by {@link #loadHTML} at the given URL
	 *
	 * @param url URL
	 * @return HTML in the provided URL
	 *
	 * @see #loadHTML
	 */
	String getHTML(String url){
		return (String)fLoadHTMLList.get(url);
	}

	/**
	 * Sets the HTML string associated with the given URL
	 *
	 * @param url url to associate the HTML string with
	 * @param html html string to associate with the given url
	 *
	 * @see #loadHTML
	 */
	void setHTML(String url, String html){
		fLoadHTMLList.put(url, html);
	}

	/**
	 * Returns the URL associated with the given url string
	 * 
	 * @param fakeUrl url to check
	 * @return returns the associated url
	 */
	String getUrl(String fakeUrl){
		return (String)fUrlList.get(fakeUrl);
	}

	/**
	 * Opens the given URL
	 * 
	 * @see ProtocolListener
	 * 
	 * @param protocolEvent protocol event to use
	 */
	public void onOpen(ProtocolEvent protocolEvent){
		String url = protocolEvent.getURL();
	    // The request is always started as text/html. An id with no stored html then ends as
	    // REQUEST_FAILED.
	    protocolEvent.onStartRequest("text/html");
	    String html = (String)fLoadHTMLList.get(url);
	    if(html != null){
	        // Encoded with the platform default charset.
	        protocolEvent.onDataAvailable(html.getBytes());
	        protocolEvent.onStopRequest(ProtocolEvent.REQUEST_OK);
	    }else{
	        protocolEvent.onStopRequest(ProtocolEvent.REQUEST_FAILED);
	    }
	}

}
