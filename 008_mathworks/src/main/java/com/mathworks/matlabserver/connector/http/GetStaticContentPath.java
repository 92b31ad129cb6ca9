/*
 * Request message carrying the filesystem folder whose served URL path is looked up.
 */
package com.mathworks.matlabserver.connector.http;

import com.mathworks.connector.Message;

public class GetStaticContentPath implements Message {
    public String fsPath;
}
