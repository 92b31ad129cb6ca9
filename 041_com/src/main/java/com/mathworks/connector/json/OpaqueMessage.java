package com.mathworks.connector.json;

import com.mathworks.connector.Message;

/**
 * A simple Message used to wrap data of an unknown type, so that it can be
 * moved around and inspected later.
 */
public class OpaqueMessage implements Message
{
    /**
     * Both fields are public, with no constructor, so they stay null until assigned.
     */
    public String type; // The message type.
    public byte[] data; // The message content.
}
