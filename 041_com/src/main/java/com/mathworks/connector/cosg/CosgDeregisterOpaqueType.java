/*
 * Message whose only payload is one public name field, with no behavior.
 */
package com.mathworks.connector.cosg;

import com.mathworks.connector.Message;

public class CosgDeregisterOpaqueType implements Message {
    public String name;
}
