/*
 * Declares doViewSource, which takes a url string and a file string.
 */
package com.mathworks.html;

public interface ViewSourceHandler {

    public void doViewSource(String urlString, String file);

}
