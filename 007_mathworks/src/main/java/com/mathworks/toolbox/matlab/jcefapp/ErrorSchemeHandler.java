/*
 * Serves a fixed HTML error page for the error scheme. The page is built once per handler, the
 * headers announce its length, and readResponse streams it out in chunks of the size CEF asks for.
 * A script in the page then fills in the error code and message from the URL query, so the caller
 * puts the details in the address it loads.
 */
package com.mathworks.toolbox.matlab.jcefapp;

import org.cef.browser.CefBrowser;
import org.cef.callback.CefCallback;
import org.cef.handler.CefResourceHandlerAdapter;
import org.cef.misc.IntRef;
import org.cef.misc.StringRef;
import org.cef.network.CefRequest;
import org.cef.network.CefResponse;

public class ErrorSchemeHandler extends CefResourceHandlerAdapter {

	public static final String scheme = "error";
	public static final String domain = "";

	private final CefBrowser browser;
	private String fHTMLText;
	/**
	 * Offset into the page of the next byte to send. It returns to 0 after the page has been fully
	 * read.
	 */
	private int fBytesTransfered;

	public ErrorSchemeHandler(CefBrowser browser) {
		this.browser = browser;
		// The page is built once here, so every read of this handler serves the same text.
		fHTMLText = getPageText();
		fBytesTransfered = 0;
	}

	@Override
	public boolean processRequest(CefRequest request, CefCallback callback) {
		// Nothing has to be fetched, so the request is continued at once and true claims it for
		// this handler.
		callback.Continue();
		return true;
	}


	@Override
	public void getResponseHeaders(CefResponse response,
			IntRef response_length, StringRef redirectUrl) {
		response.setMimeType("text/html");
		response.setStatus(200);
		// length() counts characters while readResponse copies bytes from getBytes(). The two
		// agree only while the page stays one byte per character, as its current ASCII text is.
		response_length.set(fHTMLText.length());
	}


	@Override
	public boolean readResponse(byte[] data_out, int bytes_to_read,
			IntRef bytes_read, CefCallback callback) {
		boolean has_data = false;
		// Example: a 3000-byte page read with bytes_to_read of 1024 goes out as 1024, 1024 and 952
		// bytes. The fourth call copies nothing, returns false to end the response and resets the
		// offset.
		if (fBytesTransfered < fHTMLText.length()) {
			int bytesToWrite = Math.min(bytes_to_read, fHTMLText.length() - fBytesTransfered);
			// getBytes() encodes the whole page again on every call, and the copy starts at the
			// current offset.
			System.arraycopy(fHTMLText.getBytes(), fBytesTransfered, data_out, 0, bytesToWrite);
			fBytesTransfered += bytesToWrite;
			bytes_read.set(bytesToWrite);
			has_data = true;
		}
		else{
			// Resetting lets the same handler stream the page again from the start.
			fBytesTransfered = 0;
			bytes_read.set(0);
		}

		return has_data;
	}


	/**
	 * Returns the complete page as one string. The CSS, SVG and script are part of the response
	 * body, so edits here change what the browser shows.
	 */
	private String getPageText()
	{
		final StringBuilder sb = new StringBuilder();
	    sb.append("<!DOCTYPE html>\n");
	    sb.append("<html lang=\"en-US\">\n");
	    sb.append(" \n");
	    sb.append("<head>\n");
	    sb.append("    <meta charset=\"utf-8\">\n");
	    sb.append("    <style>\n");
	    // Full height on html and body lets main fill the viewport, so the flex rules below can
	    // center the content.
	    sb.append("        html,\n");
	    sb.append("        body {\n");
	    sb.append("            min-height: 100%;\n");
	    sb.append("            height: 100%;\n");
	    sb.append("            margin: 0px;\n");
	    sb.append("            font-size: 120%;\n");
	    sb.append("        }\n");
	    sb.append(" \n");
	    sb.append("        main {\n");
	    sb.append("            display: flex;\n");
	    sb.append("            align-content: center;\n");
	    sb.append("            justify-content: center;\n");
	    sb.append("            height: 100%;\n");
	    sb.append("            min-height: 100%;\n");
	    sb.append("        }\n");
	    sb.append(" \n");
	    sb.append("        div.parent {\n");
	    sb.append("            display: flex;\n");
	    sb.append("            justify-content: center;\n");
	    sb.append("            align-items: center;\n");
	    sb.append("        }\n");
	    sb.append("    </style>\n");
	    sb.append("    <script>\n");
	    // Runs on body load and copies the query values into the errorCode and errorMessage spans.
	    sb.append("        function parseErrorInformation() {\n");
	    sb.append("            var location = document.location;\n");
	    sb.append("            // location.search contains the URL parameters, e.g the ? and everything after it.\n");
	    sb.append("            // The slice(1) gets rid of the ?.\n");
	    sb.append("            // The split on \"&\" splits it into the paremeters.\n");
	    // The values are positional, not name=value pairs. For a query of ?404&Not+Found, params
	    // becomes ["404", "Not+Found"].
	    sb.append("            var params = location.search.slice(1).split(\"&\");\n");
	    sb.append(" \n");
	    sb.append("            var errorCode = document.getElementById(\"errorCode\");\n");
	    // The code is shown as given, without URL decoding.
	    sb.append("            errorCode.innerText = params[0];\n");
	    sb.append(" \n");
	    sb.append("            var errorMessage = document.getElementById(\"errorMessage\");\n");
	    // Plus signs become spaces before decoding, so Not+Found shows as "Not Found". The query
	    // needs at least two values for this line.
	    sb.append("            errorMessage.innerText = decodeURIComponent(params[1].replace(/\\+/g, \" \"));\n");
	    sb.append("        }\n");
	    sb.append("    </script>\n");
	    sb.append("</head>\n");
	    sb.append(" \n");
	    sb.append("<body onload=\"parseErrorInformation()\">\n");
	    sb.append("    <main>\n");
	    sb.append("        <div class=\"parent\">\n");
	    // Fixed 600px column that holds the icon cell and the text cell of the one-row table.
	    sb.append("            <div id=\"ParentDiv\" style=\"width: 600px;\">\n");
	    sb.append("                <table>\n");
	    sb.append("                    <tr>\n");
	    sb.append("                        <td>\n");
	    // Inline icon drawn 75px wide from a 16 by 16 viewBox, styled by the st0 to st2 classes
	    // defined inside it.
	    sb.append("                            <svg version=\"1.1\" id=\"Layer_1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\"\n");
	    sb.append("                                x=\"0px\" y=\"0px\" viewBox=\"0 0 16 16\" style=\"enable-background:new 0 0 16 16;\" xml:space=\"preserve\"\n");
	    sb.append("                                width=\"75px\">\n");
	    sb.append("                                <style type=\"text/css\">\n");
	    sb.append("                                    .st0 {\n");
	    sb.append("                                        fill: url(#SVGID_1_);\n");
	    sb.append("                                    }\n");
	    sb.append(" \n");
	    sb.append("                                    .st1 {\n");
	    sb.append("                                        fill: #FFFFFF;\n");
	    sb.append("                                    }\n");
	    sb.append(" \n");
	    sb.append("                                   .st2 {\n");
	    sb.append("                                       fill: #CC3729;\n");
	    sb.append("                                    }\n");
	    sb.append("                                </style>\n");
	    sb.append("                                <linearGradient id=\"SVGID_1_\" gradientUnits=\"userSpaceOnUse\" x1=\"8\" y1=\"-1.346052e-10\"\n");
	    sb.append("                                    x2=\"8\" y2=\"16\">\n");
	    sb.append("                                    <stop offset=\"0\" style=\"stop-color:#E23D2D\" />\n");
	    sb.append("                                    <stop offset=\"0.9949\" style=\"stop-color:#CC3729\" />\n");
	    sb.append("                                </linearGradient>\n");
	    // Octagon filled with the gradient defined above. The white st1 rects are drawn over it.
	    sb.append("                                <polygon class=\"st0\" points=\"5,16 0,11 0,5 5,0 11,0 16,5 16,11 11,16 \" />\n");
	    sb.append("                                <rect x=\"7\" y=\"11\" class=\"st1\" width=\"2\" height=\"2\" />\n");
	    sb.append("                                <g>\n");
	    sb.append("                                    <rect x=\"8\" y=\"4\" class=\"st2\" width=\"2\" height=\"6\" />\n");
	    sb.append("                                    <rect x=\"8\" y=\"11.5\" class=\"st2\" width=\"2\" height=\"2\" />\n");
	    sb.append("                                </g>\n");
	    sb.append("                                <g>\n");
	    sb.append("                                    <rect x=\"7\" y=\"11\" class=\"st1\" width=\"2\" height=\"2\" />\n");
	    sb.append("                                </g>\n");
	    sb.append("                                <rect x=\"7\" y=\"3\" class=\"st1\" width=\"2\" height=\"6\" />\n");
	    sb.append("                            </svg>\n");
	    sb.append(" \n");
	    sb.append("                        </td>\n");
	    sb.append("                        <td style=\"padding-left: 10px;\">\n");
	    // The user-facing text is static; only the two spans below change at load time.
	    sb.append("                            <h3>Unable to open the requested feature.</h3>Check your internet connection and proxy\n");
	    sb.append("                            settings in MATLAB Web preferences and then try starting the feature again.<br>\n");
	    sb.append("                            <div style=\"font-size: 80%\">\n");
	    sb.append("                                <h3 style=\"margin-bottom: 10px\">Detailed information:</h3>\n");
	    sb.append("                                <div style=\"padding-left: 10px\">\n");
	    // These ids are what parseErrorInformation looks up, so renaming them breaks the script.
	    sb.append("                                    Error code: <span id=\"errorCode\"></span><br>\n");
	    sb.append("                                    Error message: <span id=\"errorMessage\"></span>\n");
	    sb.append("                                </div>\n");
	    sb.append("                            </div>\n");
	    sb.append("                        </td>\n");
	    sb.append("                    </tr>\n");
	    sb.append("                </table>\n");
	    sb.append(" \n");
	    sb.append("           </div>\n");
	    sb.append("        </div>\n");
	    sb.append("    </main>\n");
	    sb.append("</body>\n");
	    sb.append(" \n");
	    sb.append("</html>");

	    return sb.toString();
	}
}
