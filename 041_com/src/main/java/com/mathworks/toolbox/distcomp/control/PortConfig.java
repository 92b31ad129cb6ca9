package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;

/**
 * Provides methods to read, parse and modify port numbers used by the distcomp software.
 * <p>
 * Essentially, it handles multiplexing several different service types through a single base port,
 * by using simple offsets from the base port. For example, while the {@code lookup} service is
 * generally run via the base port, this class assigns the {@code LookupExportPort} to this base
 * port + 1.
 * <p>
 * The jini lookup service uses <em>two</em> ports: a unicast port, which clients use to query for
 * the existence of jini services, and an 'export port' through which servers advertise jini
 * services.
 */
public class PortConfig {

    /** The maximum allowable port number. */
    public static final int MAX_PORT = 65535;
    /**
     * With this base the fixed offsets give: lookup unicast 27350, lookup export 27351, remote
     * command 27352, Phoenix 27353, peer lookup 27355, exchange 27356, first service export port
     * 27357, client session 27370, pmode 27371.
     */
    public static final int DEFAULT_BASE_PORT = 27350;

    // the next port starts to be multiplexed at base port + NUM_RESERVED_PORTS
    private static final int NUM_RESERVED_PORTS = 7;
    /**
     * Port used by client jini process to query for the existence of jini services
     */
    private static final int LOOKUP_UNICAST_PORT_OFFSET = 0;
    /**
     * Port used to make jini service of the lookup service
     */
    private static final int LOOKUP_EXPORT_PORT_OFFSET = 1;
    /**
     * Offsets 0 to 6 fill the reserved block of NUM_RESERVED_PORTS ports, and the service export
     * range begins right after it. A new fixed offset below 7 must not reuse an existing one.
     */
    private static final int REMOTE_COMMAND_PORT_OFFSET = 2;
    private static final int PHOENIX_PORT_OFFSET = 3;
    private static final int REMOTE_EXECUTION_PORT_OFFSET = 4;
    private static final int PEER_LOOKUP_PORT_OFFSET = 5;
    private static final int EXCHANGE_PORT_OFFSET = 6;
    /**
     * Client session and pmode ports lie beyond the reserved block, at base + 20 and base + 21.
     */
    private static final int CLIENT_SESSION_PORT_OFFSET = 20;
    private static final int PMODE_PORT_OFFSET = 21;

    /**
     * Number of ports to try to gather per worker when estimating if a pool can run
     */
    public static final int N_PORTS_TO_TRY_PER_WORKER_FOR_CLIENT_CONNECTION_PARPOOL = 2;

    /**
     * Number of ports used per worker in matlabpool
     */
    public static final int N_PORTS_USED_PER_WORKER = 2;

    /**
     * Number of ports used by the jobmanager
     */
    public static final int N_PORTS_USED_BY_JOBMANAGER = 2;

    /**
     * Holds static helpers only and cannot be instantiated.
     */
    private PortConfig() {
    }

    /**
     * Parses and returns the port used by the lookup service (jini) to process unicast requests.
     * 
     * @param basePortStr the base port
     * @return <tt>int<tt> which is the port number
     */
    public static int getLookupUnicastPort(String basePortStr) {
        // Every String-taking getter parses and range-checks the base port first, so each can
        // throw the base port exceptions. A null string counts as not an integer.
        return getBasePort(basePortStr) + LOOKUP_UNICAST_PORT_OFFSET;
    }

    /**
     * Parses and returns the port used by the lookup service (jini) to offer its services.
     * 
     * @param basePortStr the base port
     * @return <tt>int<tt> which is the port number
     */
    public static int getLookupExportPort(String basePortStr) {
        return getBasePort(basePortStr) + LOOKUP_EXPORT_PORT_OFFSET;
    }

    /**
     * Parses and returns the remote command port.
     * 
     * @param basePortStr the base port
     * @return <tt>int<tt> which is the port number
     */
    public static int getRemoteCommandPort(String basePortStr) {
        return getBasePort(basePortStr) + REMOTE_COMMAND_PORT_OFFSET;
    }

    /**
     * @return the remote command port for the default base port.
     */
    public static int getDefaultRemoteCommandPort() {
        // 27350 + 2 = 27352. Nothing is parsed, so this cannot throw.
        return DEFAULT_BASE_PORT + REMOTE_COMMAND_PORT_OFFSET;
    }

    /**
     * Parses and returns the port used by the activator service (Phoenix).
     * 
     * @param basePortStr the base port
     * @return <tt>int<tt> which is the port number
     */
    public static int getPhoenixPort(String basePortStr) {
        return getBasePort(basePortStr) + PHOENIX_PORT_OFFSET;
    }

    /**
     * Returns the port used by a <em>worker</em>'s lookup service to offer its service.
     */
    public static int getPeerLookupExportPort(String basePortStr) {
        return getBasePort(basePortStr) + PEER_LOOKUP_PORT_OFFSET;
    }

    public static int getExchangePort(String basePortStr) {
        return getBasePort(basePortStr) + EXCHANGE_PORT_OFFSET;
    }

    /**
     * Returns the smallest port number with which Phoenix activator or the JobManager will attempt
     * to make services.
     */
    public static int getMinDistcompServiceExportPort(String basePortStr) {
        return getBasePort(basePortStr) + NUM_RESERVED_PORTS;
    }

    /**
     * Takes an already parsed base port and applies no range check; 27350 gives 27357.
     */
    public static int getMinDistcompServiceExportPort(int intBasePort) {
        return intBasePort + NUM_RESERVED_PORTS;
    }

    /**
     * Returns the minimum client session export port.
     */
    public static int getMinClientSessionExportPort(String basePortStr) {
        return getBasePort(basePortStr) + CLIENT_SESSION_PORT_OFFSET;
    }

    public static int getPmodePort(String basePortStr) {
        return getBasePort(basePortStr) + PMODE_PORT_OFFSET;
    }

    /**
     * Reverse-engineers the basePort from a remote command port specification.
     */
    public static int getBasePortFromRemoteCommandPort(int intPort) {
        // Inverse of getRemoteCommandPort: 27352 gives 27350. There is no range check, so an input
        // below 3 yields a base below 1.
        return intPort - REMOTE_COMMAND_PORT_OFFSET;
    }

    /**
     * <p>
     * Reverse-engineers the basePort from port which is used to export services in Phoenix and
     * distcomp.
     */
    public static int getBasePortFromMinExportPort(int intPort) {
        // Inverse of getMinDistcompServiceExportPort: 27357 gives 27350.
        return intPort - NUM_RESERVED_PORTS;
    }

    public static int getRemoteExecutionPort(int intOriginalPort) {
        // Adds the offset to whatever port is passed, not necessarily a base port; 27350 gives
        // 27354.
        return intOriginalPort + REMOTE_EXECUTION_PORT_OFFSET;
    }

    /**
     * Adds the default admin port of <code>27350</code> to <code>hostAndPort</code> if a port is
     * not currently part of the <code>hostAndPort</code> specification, otherwise
     * <code>hostAndPort</code> is returned.
     */
    public static String addDefaultPortIfNeeded(String hostAndPort) {
        // Any ':' counts as a port being present. "host" becomes "host:27350", while null and
        // "host:1234" come back unchanged.
        if (hostAndPort != null && hostAndPort.indexOf(':') == -1) {
            hostAndPort = hostAndPort + ":" + DEFAULT_BASE_PORT; //$NON-NLS-1$
        }
        return hostAndPort;
    }

    /**
     * Parses and returns the base port.
     *
     * @param basePortStr the base port as a string.
     * @return the port number specified by the argument.
     * @throws BasePortNotIntegerException if {@code basePortStr} is not an Integer.
     * @throws BasePortOutOfBoundsException if the value of {@code basePortStr} is outside the
     * interval [1, 65530]
     */
    private static int getBasePort(String basePortStr) throws BasePortNotIntegerException, BasePortOutOfBoundsException {
        int basePort;
        try {
            // parseInt rejects null, an empty string and surrounding spaces with
            // NumberFormatException, so all of these become BasePortNotIntegerException.
            basePort = Integer.parseInt(basePortStr);
        } catch (NumberFormatException e) {
            throw new BasePortNotIntegerException(basePortStr, e);
        }

        int maxBasePort = 65530;
        int minPort = 1;
        // The accepted range is 1 to 65530 inclusive. 0, negative values and 65531 raise
        // BasePortOutOfBoundsException.
        if (basePort < minPort || basePort > maxBasePort) {
            throw new BasePortOutOfBoundsException(basePortStr);
        }
        return basePort;
    }

    /**
     * Exception produced in the case that a non-integer base port is specified.
     */
    private static class BasePortNotIntegerException extends IllegalControlValueException {

        private static final long serialVersionUID = 8169081212819522367L;
        private final BaseMsgID fBaseMsgID;

        BasePortNotIntegerException(String basePortStr, Throwable cause) {
            super(cause);
            // The parse failure is kept as the cause, and the message carries the raw string.
            fBaseMsgID = new mjs.BasePortNotInteger(basePortStr);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    /**
     * Exception produced in the case that an invalid (out of range) base port is specified.
     */
    private static class BasePortOutOfBoundsException extends IllegalControlValueException {

        private final BaseMsgID fBaseMsgID;

        BasePortOutOfBoundsException(String basePortStr) {
            fBaseMsgID = new mjs.BasePortOutOfBounds(basePortStr);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
}
