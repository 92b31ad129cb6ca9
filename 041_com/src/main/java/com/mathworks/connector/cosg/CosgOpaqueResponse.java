/*
 * Message with the request's data, id and name fields plus faultCode and faultMessage strings,
 * without logic.
 */
package com.mathworks.connector.cosg;

import com.mathworks.connector.Message;

public class CosgOpaqueResponse implements Message {
    public byte[] data;
    public String id;
    public String name;
    public String faultCode;
    public String faultMessage;
}
