package com.mathworks.toolbox.distcomp.control;

/**
 * This class contains a set of predefined offsets that are added to the value of the
 * "Base Port" to compute the various MDCE Service ports.
 */

public class PortConfig {
    
    public static final int MAX_PORT = 65535;
    public static final int DEFAULT_BASE_PORT = 27350;
    
    /*
     * The difference between the Base Port and the lowest reserved port number.  
     */
    private static final int NUM_RESERVED_PORTS = 5;
    
    /*
     * The offsets from the Base Port for the various services.
     * For instance, if the Base Port is 27350, then the ports for the Lookup Service are
     * 27350 and 27351 and they are reserved along with ports through 27354 (since
     * NUM_RESERVED_PORTS = 5).
     */
    private static final int LOOKUP_UNICAST_PORT_OFFSET = 0 ;
    private static final int LOOKUP_EXPORT_PORT_OFFSET  = 1 ;
    private static final int REMOTE_COMMAND_PORT_OFFSET = 2 ;
    private static final int PHOENIX_PORT_OFFSET        = 3 ;
    private static final int REMOTE_EXECUTION_PORT_OFFSET = 4;
    
    /**
     * These offsets lie outside the five reserved ports.
     */
    private static final int CLIENT_SESSION_PORT_OFFSET = 20;
    private static final int PMODE_PORT_OFFSET = 21;
    
    private PortConfig() {
        /* no-op */
    }   
    
    /** Port for the Lookup Service unicast listener. */
    public static int getLookupUnicastPort(String basePort) {
        return getBasePort(basePort) + LOOKUP_UNICAST_PORT_OFFSET;
    }
    
    /** Port the Lookup Service uses for exporting objects. */
    public static int getLookupExportPort(String basePort) {
        return getBasePort(basePort) + LOOKUP_EXPORT_PORT_OFFSET;
    }
    
    public static int getRemoteCommandPort(String basePort) {
        return getBasePort(basePort) + REMOTE_COMMAND_PORT_OFFSET;
    }
    
    public static int getDefaultRemoteCommandPort() {
        // 27350 + 2 = 27352.
        return DEFAULT_BASE_PORT + REMOTE_COMMAND_PORT_OFFSET;
    }
    
    public static int getPhoenixPort(String basePort) {
        return getBasePort(basePort) + PHOENIX_PORT_OFFSET;
    }
    
    /*Lowest port above the reserved ports.*/
    public static int getMinDistcompServiceExportPort(String basePort) {
        // For example, base port 27350 gives 27355.
        return getBasePort(basePort) + NUM_RESERVED_PORTS;
    }
    
    public static int getMinClientSessionExportPort(String basePort) {
        return getBasePort(basePort) + CLIENT_SESSION_PORT_OFFSET;
    }

    public static int getPmodePort(String basePort) {
        return getBasePort(basePort) + PMODE_PORT_OFFSET;
    }

    
    /**Derives the base port from the remote command port.*/
    public static int getBasePortFromRemoteCommandPort(int remoteCommandPort) {
        // This is the inverse of getRemoteCommandPort, with no range check: 27352 gives 27350.
        return remoteCommandPort - REMOTE_COMMAND_PORT_OFFSET;
    }

    /**
     * Port used for remote execution, derived from the base port.
     * @param basePort
     * @return the remote execution port
     */
    public static int getRemoteExecutionPort(int basePort) {
      // Takes an int and skips the parsing and bounds checks that the String-based getters apply.
      return basePort + REMOTE_EXECUTION_PORT_OFFSET;
    }
    
    private static int getBasePort(String basePortStr) {
        int basePort = 0;
        try {
            // parseInt does not trim, so surrounding spaces make this fail like any non-integer
            // text.
            basePort = Integer.parseInt(basePortStr);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(ControlMessage.BasePortNotInteger.createLocalizedMessage(basePortStr));
        }
        // we want to give a reasonable error message if the base port
        // is out of bounds rather than getting some obscure error down the line
        if ( basePort < 1 || basePort > (MAX_PORT - NUM_RESERVED_PORTS) ) {
            throw new IllegalArgumentException(ControlMessage.BasePortOutOfBounds.createLocalizedMessage(basePortStr));
        }
        return basePort;
    }
}
