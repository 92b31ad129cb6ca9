/*
 * Reply message holding the URL path under which added content is served.
 */
package com.mathworks.matlabserver.connector.http;

import com.mathworks.connector.Message;

public class AddStaticContentPathResponse implements Message {
    public String httpPath;
}
