/*
 * Message naming the URL route whose static content mapping is to be removed.
 */
package com.mathworks.matlabserver.connector.http;

import com.mathworks.connector.Message;

public class RemoveStaticContentPath implements Message {
    public String httpPath;
}
