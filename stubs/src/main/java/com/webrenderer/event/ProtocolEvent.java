package com.webrenderer.event;

import java.io.ByteArrayOutputStream;

/* Stand-in for the commercial HTML renderer's Java API (a renderer that no registry serves and that is not rebuilt):
 * a request for a URL of a registered scheme; the listener answers with the content type, the data and the end
 * status, which the browser then shows (REQUEST_OK) or reports as failed. */
public class ProtocolEvent {
    public static final int REQUEST_OK = 0;
    public static final int REQUEST_FAILED = 1;

    private final String fUrl;
    private final String fPostData;
    private final ByteArrayOutputStream fData = new ByteArrayOutputStream();
    private String fContentType = null;
    private int fStatus = -1;

    public ProtocolEvent(String url, String postData) {
        fUrl = url;
        fPostData = postData;
    }

    public String getURL() {
        return fUrl;
    }

    public String getPOSTData() {
        return fPostData;
    }

    public void onStartRequest(String contentType) {
        fContentType = contentType;
    }

    public void onDataAvailable(byte[] data) {
        fData.write(data, 0, data.length);
    }

    public void onStopRequest(int status) {
        fStatus = status;
    }

    public String getContentType() {
        return fContentType;
    }

    /** @return the end status given by the listener, or -1 when it gave none */
    public int getStatus() {
        return fStatus;
    }

    /** @return the data received, read in the platform's charset as the listener wrote it */
    public String getData() {
        return new String(fData.toByteArray());
    }
}
