/*
 * Wraps a received CCP message as a data acquisition message. Byte 0 holds the ODT id, and bytes 1
 * to 7 are copied into new seven-element arrays, either signed or unsigned. toString prints the id
 * followed by the unsigned data.
 */
package com.mathworks.toolbox.ecoder.canlib.ccp;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DAQ {
    /** offset of the 1-byte ODT_ID in a DT0 */
    private static final int ODT_ID = 0;

    /** offset of the 7-bytes of data within a DAQ message */
    private static final int DATA = 1;

    private CCPMessage message;

    public DAQ(CCPMessage message) {
	this.message = message;
    }

    public int getODT_ID() {
	return (message.getDataElementUnsigned(ODT_ID));
    }

    public byte[] getData() {
        byte [] data = message.getData();
        // 8 - DATA is 7, so the copy holds every byte after the id. The message data must have 8
        // entries or arraycopy throws.
        byte [] result = new byte[8 - DATA];
        System.arraycopy(data, DATA, result, 0, 8 - DATA);
	return (result);
    }
    
    public int[] getDataUnsigned() {
        int [] data = message.getDataUnsigned();
        int [] result = new int[8 - DATA];
        System.arraycopy(data, DATA, result, 0, 8 - DATA);
	return (result);
    }
    
    public String toString() {
	StringWriter writer = new StringWriter();
	PrintWriter out = new PrintWriter(writer);
	out.println("DAQ :");
	out.println("ODT ID = "+getODT_ID());
        
	out.print("data = ");
        
	int [] data = getDataUnsigned();
        
	for (int i = 0; i < data.length; i++) {
	    out.print(" ");
	    out.print(data[i]);
	}
	out.flush();
	return (writer.toString());
    }
}
