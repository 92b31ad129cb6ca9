/*
 * Message holding one public name field, the same shape as the deregister message.
 */
package com.mathworks.connector.cosg;

import com.mathworks.connector.Message;

public class CosgRegisterOpaqueType implements Message {
    public String name;
}
