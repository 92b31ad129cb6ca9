package org.cef.network;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * the headers of a response. Called members only. */
public class CefResponse {
    private String fMimeType;
    private int fStatus;

    public void setMimeType(String mimeType) {
        fMimeType = mimeType;
    }

    public void setStatus(int status) {
        fStatus = status;
    }
}
