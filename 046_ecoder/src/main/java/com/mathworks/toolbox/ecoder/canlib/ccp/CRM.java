/*
 * Wraps a received CCP message as a command return message and reads fixed offsets from its data:
 * the return code at byte 1, the count at byte 2 and the payload from byte 3 on. getCodeString
 * turns the code into a readable name through a static table that is filled once when the class
 * loads. toString joins the name, code, count and unsigned payload into multi-line text. The
 * wrapper stores only the message reference, so each accessor reads the message again when it is
 * called.
 */
package com.mathworks.toolbox.ecoder.canlib.ccp;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

public class CRM {
    /** offset of the 1-byte command return code in a DT0 */
    private static final int CODE = 1;

    /** offset of the 1-byte SrcPtr increment value in a DT0 */
    private static final int COUNT = 2;

    /** offset of the data within a CRM */
    private static final int DATA = 3;

    /**
     * Each return code here also has a display name in CommandReturnCodeNames. A code added here
     * needs a matching put in the static block, or getCodeString returns null for it.
     */
    public static class CommandReturnCodes {
        public static final int ACKNOWLEDGE            = 0x00;
        public static final int DAQ_PROC_OVERLOAD      = 0x01;
        public static final int COMMAND_PROC_BUSY      = 0x10;
        public static final int DAQ_PROC_BUSY          = 0x11;
        public static final int INTERNAL_TIMEOUT       = 0x12;
        public static final int KEY_REQUEST            = 0x18;
        public static final int SESSION_STATUS         = 0x19;
        public static final int COLD_START             = 0x20;
        public static final int CAL_DATA_INIT          = 0x21;
        public static final int DAQ_LIST_INIT          = 0x22;
        public static final int CODE_UPDATE            = 0x23;
        public static final int UNKNOWN_COMMAND        = 0x30;
        public static final int COMMAND_SYNTAX         = 0x31;
        public static final int PARAMETER_OUT_OF_RANGE = 0x32;
        public static final int ACCESS_DENIED          = 0x33;
        public static final int OVERLOAD               = 0x34;
        public static final int ACCESS_LOCKED          = 0x35;
        public static final int RESOURCE_NOT_AVAILABLE = 0x36;
    }
    /**
     * Accessors read this message on every call, and nothing from it is cached.
     */
    private CCPMessage message;

    public CRM(CCPMessage message) {
	this.message = message;
    }

    public int getCode() {
	return (message.getDataElementUnsigned(CODE));
    }

    public int getCount() {
	return (message.getDataElementUnsigned(COUNT));
    }

    public byte[] getData() {
        byte [] data = message.getData();
        // 8 - DATA is 5, so the copy holds bytes 3 to 7 of an 8-byte frame. The message data must
        // have at least 8 entries, or arraycopy throws IndexOutOfBoundsException.
        byte [] result = new byte[8 - DATA];
        System.arraycopy(data, DATA, result, 0, 8 - DATA);
	return (result);
    }
    
    public int[] getDataUnsigned() {
        int [] data = message.getDataUnsigned();
        // Same five-element slice as getData, taken from the unsigned view of the message.
        int [] result = new int[8 - DATA];
        System.arraycopy(data, DATA, result, 0, 8 - DATA);
	return (result);
    }
    
    public String toString() {
	StringWriter writer = new StringWriter();
	PrintWriter out = new PrintWriter(writer);
	out.println("CRM :");
	// Prints the name before the number, for example ACKNOWLEDGE(0). A code without an entry, such
	// as 0x13, prints as null(19).
	out.println("code = "+getCodeString()+"("+getCode()+")");
	out.println("count = "+getCount());
	out.print("data = ");
        
	int [] data = getDataUnsigned();
        
	for (int i = 0; i < data.length; i++) {
	    out.print(" ");
	    out.print(data[i]);
	}
	out.flush();
	return (writer.toString());
    }

    public String getCodeString() {
	// Boxes the code and looks it up in the table. Hashtable.get returns null when the key is
	// absent, and the cast passes that null through.
	return (String) CommandReturnCodeNames.get(new Integer(getCode()));
    }

    /**
     * The keys are Integer code values and the values are display names. The table is written only
     * in the static initializer and is read afterwards.
     */
    private static final Hashtable CommandReturnCodeNames;
    static {
	CommandReturnCodeNames = new Hashtable();
	CommandReturnCodeNames.put(new Integer(CommandReturnCodes.ACKNOWLEDGE),            "ACKNOWLEDGE");
	CommandReturnCodeNames.put(new Integer(CommandReturnCodes.DAQ_PROC_OVERLOAD),      "DAQ PROC OVERLOAD");
	CommandReturnCodeNames.put(new Integer(CommandReturnCodes.COMMAND_PROC_BUSY),      "COMMAND PROC BUSY");
	CommandReturnCodeNames.put(new Integer(CommandReturnCodes.DAQ_PROC_BUSY),          "DAQ PROC BUSY");
	CommandReturnCodeNames.put(new Integer(CommandReturnCodes.INTERNAL_TIMEOUT),       "INTERNAL TIMEOUT");
	CommandReturnCodeNames.put(new Integer(CommandReturnCodes.KEY_REQUEST),            "KEY REQUEST");
	CommandReturnCodeNames.put(new Integer(CommandReturnCodes.SESSION_STATUS),         "SESSION STATUS");
	CommandReturnCodeNames.put(new Integer(CommandReturnCodes.COLD_START),             "COLD START");
	CommandReturnCodeNames.put(new Integer(CommandReturnCodes.CAL_DATA_INIT),          "CAL DATA INIT");
	CommandReturnCodeNames.put(new Integer(CommandReturnCodes.DAQ_LIST_INIT),          "DAQ LIST INIT");
	CommandReturnCodeNames.put(new Integer(CommandReturnCodes.CODE_UPDATE),            "CODE UPDATE");
	CommandReturnCodeNames.put(new Integer(CommandReturnCodes.UNKNOWN_COMMAND),        "UNKNOWN COMMAND");
	CommandReturnCodeNames.put(new Integer(CommandReturnCodes.COMMAND_SYNTAX),         "COMMAND SYNTAX");
	CommandReturnCodeNames.put(new Integer(CommandReturnCodes.PARAMETER_OUT_OF_RANGE), "PARAMETER OUT OF RANGE");
	CommandReturnCodeNames.put(new Integer(CommandReturnCodes.ACCESS_DENIED),          "ACCESS DENIED");
	CommandReturnCodeNames.put(new Integer(CommandReturnCodes.OVERLOAD),               "OVERLOAD");
	CommandReturnCodeNames.put(new Integer(CommandReturnCodes.ACCESS_LOCKED),          "ACCESS LOCKED");
	CommandReturnCodeNames.put(new Integer(CommandReturnCodes.RESOURCE_NOT_AVAILABLE), "RESOURCE NOT AVAILABLE");
    }
}
