package com.mathworks.toolbox.distcomp.control;

/**
 * This class defines the set of network ports that the MDCE uses. 
 * The fixed ports are set by a numerical offset from a base port. All ports used are the sum of the baseport and the port offset. 
 */
public class PortConfig 
{        
    /**Port offsets are defined below.
     * 
     */
    private static final int LOOKUP_UNICAST_PORT_OFFSET=0; 
    /*The lookup unicast port is exported on the port defined by lookupunicastport=baseport+0
     * 
     */
    private static final int LOOKUP_EXPORT_PORT_OFFSET=1; 
    /*The lookup export port is exported on the port defined by lookupexportport=baseport+1
     * 
     */
    private static final int REMOTE_COMMAND_PORT_OFFSET=2; 
    /*The remote command port is exported on the port defined by remotecommandport=baseport+2
     * 
     */
    private static final int PHOENIX_PORT_OFFSET=3; 
    /*The phoenix port is exported on the port defined by phoenixport=baseport+3
     * 
     */
    private static final int EXTRA_PORT_OFFSET=4;
    /* The extra port is defined by extraport=baseport+4
     * 
     */

    private static final int CLIENT_SESSION_PORT_OFFSET=20; 
    /* The client session export ports will be greater than or equal to minclientsessionport=baseport+20 
       The exact values are determined by the operating system, and will not always be the same. 
     */ 
    private static final int PMODE_PORT_OFFSET=21; 
    /* the pmode port is exported on the port defined by pmodeport=baseport+21
     * 
     */

    // The base port used by MDCS.
    public static final int DEFAULT_BASE_PORT = 27350;    
    
    /**
     * Maxport defines the largest port that can be used.  A baseport may be at most
     * maxport-numReservedPorts.
     */
    public static final int MAX_PORT                 = 65535;    
    /* Distributed computing export ports are greater than or equal to baseport+numReservedPorts
       The exact values are determined by the operating system, and will not always be the same. 
     */
    private static final int NUM_RESERVED_PORTS      = 5;    
    
    /**
     * Get the lookup service unicast port 
     * @return the lookup unicast port.
     */
    public static int getLookupUnicastPort(String baseport)
    {
        // Offset 0: with the default base 27350 this is 27350.
        return getBasePort(baseport) + LOOKUP_UNICAST_PORT_OFFSET;
    }

    /**
     * Get the lookup service export port
     * @return the lookup export port.
     */
    public static int getLookupExportPort(String baseport)
    {
        // Offset 1: the default base gives 27351.
        return getBasePort(baseport) + LOOKUP_EXPORT_PORT_OFFSET;
    }

    /**
     * Get the remote command listener port
     * @return the remote command port.
     */
    public static int getRemoteCommandPort(String baseport)
    {
        // Offset 2: the default base gives 27352. Every getter validates the base string first and
        // may throw IllegalArgumentException.
        return getBasePort(baseport) + REMOTE_COMMAND_PORT_OFFSET;
    }

    /**
     * Get the default port for the remote command listener.
     * @return the value of the remote command port when baseport == DEFAULT_BASE_PORT
     */
    public static int getDefaultRemoteCommandPort() {
        // 27350 + 2 = 27352.
        return getRemoteCommandPort(Integer.toString(DEFAULT_BASE_PORT));
    }
    
    /**
     * Get the remote Phoenix port
     * @return the remote Phoenix port.
     */
    public static int getPhoenixPort(String baseport)
    {
        // Offset 3: the default base gives 27353.
        return getBasePort(baseport) + PHOENIX_PORT_OFFSET;
    }

    /**
     * Get the minimum export port for distributed computing services.
     * @return the minimum distributed computing service export port.
     */
        
    public static int getMinDistcompServiceExportPort(String baseport)
    {
        // Offsets 0 to 4 are the fixed reserved ports. Ports the operating system picks start at
        // base + 5, which is 27355 for the default.
        return getBasePort(baseport) + NUM_RESERVED_PORTS;
    }

    /**
     * Get the minimum client session port
     * @return the minimum client session port.
     */
        
    public static int getMinClientSessionExportPort(String baseport)
    {
        // Offset 20: the default base gives 27370.
        return getBasePort(baseport) + CLIENT_SESSION_PORT_OFFSET;
    }

    /**
     * Get the pmode port
     * @return the  pmode port.
     */
        
    public static int getPmodePort(String baseport)
    {
        // Offset 21: the default base gives 27371.
        return getBasePort(baseport) + PMODE_PORT_OFFSET;
    }
    /**
     * Convert the remoteCommandPort to a basePort
     *
     * @param remoteCommandPort  the remoteCommandPort value (must be valid)
     * @return the baseport
     */
    public static int getBasePortFromRemoteCommandPort(int remoteCommandPort)
    {
        // Inverse of getRemoteCommandPort, so 27352 gives 27350. No range check is done here.
        return remoteCommandPort - REMOTE_COMMAND_PORT_OFFSET;
    }    
    
    /**
     * Get the baseport; throws an error if the port is invalid
     * @param baseport   the port to convert to an int
     * @return the baseport int
     */
    private static int getBasePort(String baseport)
    {
        int basePort;
        
        try {
            // A null or non-numeric string, including one with surrounding spaces such as "
            // 27350", ends up as IllegalArgumentException.
            basePort = Integer.parseInt(baseport); 
        }
        catch (NumberFormatException ex) {
            throw new IllegalArgumentException(
                "baseport must be an integer. Check the command flags and the mdce_def file: "+ baseport);
        }           
        // Accepts 1 to 65530 (MAX_PORT - 5), so base + 5, the first non-reserved port, still fits
        // within 65535.
        if ((basePort < 1) || (basePort + NUM_RESERVED_PORTS > MAX_PORT)) {
            throw new IllegalArgumentException(
                "baseport must be between 1 and " + (MAX_PORT - NUM_RESERVED_PORTS) + ". Check the command flags and the mdce_def file: " + baseport);
        }

        return basePort;
    }
}
