/*
 * Message with a single public name field and no behavior of its own.
 */
package com.mathworks.matlabserver.connector.http;

import com.mathworks.connector.Message;

public class GetHttpServerStatus implements Message {
    public String name;
}
