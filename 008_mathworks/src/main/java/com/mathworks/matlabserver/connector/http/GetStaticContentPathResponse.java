/*
 * Reply message carrying the URL path returned for a static-content lookup.
 */
package com.mathworks.matlabserver.connector.http;

import com.mathworks.connector.Message;

public class GetStaticContentPathResponse implements Message {
    public String httpPath;
}
