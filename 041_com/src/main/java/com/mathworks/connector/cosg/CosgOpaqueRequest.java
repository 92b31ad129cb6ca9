/*
 * Message pairing a raw byte array with id and name strings, all public.
 */
package com.mathworks.connector.cosg;

import com.mathworks.connector.Message;

public class CosgOpaqueRequest implements Message {
    public byte[] data;
    public String id;
    public String name;
}
