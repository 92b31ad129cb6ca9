package com.mathworks.html;

/**
 * This listener requests data from an embedded web browser component.
 * Since some of the common web browser implementations require retrieving
 * data in an asynchronous manner (e.g. over an HTTP connection or in response
 * to some JavaScript code execution), an implementation of this interface is
 * passed as a callback object where possible.
 * @see HtmlComponent
 */
public interface HtmlDataListener<T>
{
    /**
     * Invoked when the requested data is available.
     */
    void dataRetrieved(T data);
}
