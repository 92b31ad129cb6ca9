package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.MDCSFuture;
import com.mathworks.toolbox.distcomp.control.MDCSParameter;
import com.mathworks.toolbox.distcomp.control.OutputFormat;
import com.mathworks.toolbox.distcomp.control.StatusCommand;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.control.servicerequest.Request;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.Ping;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Represents a request to synchronously produce information
 * of a host state from the perspective of the supplied host name.
 *
 * The callable will produce a {@link StatusRequestResponse}
 * once {@code call} is invoked.
 */
public final class StatusRequest extends Request<StatusRequestResponse> {
    /**
     * Socket timeout for the status command, sent as a request parameter; 60 seconds.
     */
    private static final Integer STATUS_REQUEST_TIMEOUT_SECS = 60;

    /**
     * Starts false and turns true only once the host name resolves, so a failure response can tell
     * an unresolvable host from a later failure.
     */
    private final AtomicBoolean fHostReachable = new AtomicBoolean(false);
    private final StatusCommand fStatusCommand;

    public StatusRequest(final Host host) {
        super(host);

        final int verboseLevel = 3;
        final OutputFormat outputFormat = OutputFormat.TEXT_OUTPUT;
        final String userSpecifiedHostname = getHostName();

        fStatusCommand = new StatusCommand(verboseLevel, outputFormat);
        // call casts the command result to StatusRequestResponse, so the command is asked to
        // produce that type.
        fStatusCommand.produceStatusRequestResponse(true);
        fStatusCommand.setUserSpecifiedHostName(userSpecifiedHostname);
        addParameterValue(MDCSParameter.SOCKET_TIMEOUT_SECS_PARAM, STATUS_REQUEST_TIMEOUT_SECS);
    }

    /**
     * Request information about the service status of the hostname used as the basis for this class.
     *
     * Checks that the host name resolves and then runs the status command on it. Any failure
     * produces the response of {@link #failedToExecute(Throwable)}.
     */
    @Override
    public StatusRequestResponse call() {
        final StatusRequestResponse retVal;
        try {
            Ping.checkIfHostIsResolvable(getHostName());
            // Set before executing, so any failure from here on is reported with the host marked
            // reachable.
            fHostReachable.set(true);

            retVal = (StatusRequestResponse) ((MDCSFuture) execute(fStatusCommand)).getResults();
        } catch (final Throwable t) {
            // Every Throwable, including a failed cast, becomes a failure response; call itself
            // never throws.
            return failedToExecute(t);
        }

        return retVal;
    }

    /**
     * Produce a response to return in the event of a failure to contact the
     * service administration agent at this host
     */
    @Override
    public StatusRequestResponse failedToExecute(final Throwable t) {
        final StatusRequestResponse retVal = new StatusRequestResponse(false);
        // A version mismatch gets its own info; anything else falls back to an unknown-state info
        // below.
        MJSServiceInfo serviceInfo = handleVersionMismatchException(t);

        if (serviceInfo == null) {
            serviceInfo = MJSServiceInfo.createUnknownInfo(getHost(), t, fHostReachable.get());
        }
        retVal.addServiceInfo(serviceInfo);
        return retVal;
    }

    /**
     * Matches only a VersionMismatchException exactly two causes deep, wrapped in a
     * DistcompDiagnosticException. Returns null for a null input or any other shape.
     */
    private MJSServiceInfo handleVersionMismatchException(final Throwable t) {
        if (t == null ||
                !(t.getCause() instanceof DistcompDiagnosticException) ||
                !(t.getCause().getCause() instanceof VersionMismatchException)) {
            return null;
        }

        final VersionMismatchException vme = (VersionMismatchException) t.getCause().getCause();

        return MJSServiceInfo.createUnsupportedVersionInfo(
                getHost(),
                vme,
                fHostReachable.get(),
                vme.getRemoteVersion());
    }

}
