package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.MDCSFuture;
import com.mathworks.toolbox.distcomp.control.MDCSParameter;
import com.mathworks.toolbox.distcomp.control.OutputFormat;
import com.mathworks.toolbox.distcomp.control.StatusCommand;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.control.servicerequest.Request;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.Ping;

/**
 * Request to get information on the status of a remote host.
 */
public final class StatusRequest extends Request<StatusRequestResponse> {

    /**
     * Passed as the socket timeout so that a silent host ends the request after 60 seconds.
     */
    private static final Integer STATUS_REQUEST_TIMEOUT_SECS = 60;

    private StatusCommand fStatusCommand;
    private boolean fHostReachable = false;

    /**
     * Creates a status request.
     * @param host the host specification for which information is required.
     */
    public StatusRequest( Host host ) {
        super (host );
        // Needs the host set by the super constructor, because the command records the
        // user-specified host name.
        createRemoteMDCSCommand();
        addParameterValue( MDCSParameter.SOCKET_TIMEOUT_SECS, STATUS_REQUEST_TIMEOUT_SECS );
    }

    /**
     * Executes the status request.
     * @return the response from the status request
     */
    public synchronized StatusRequestResponse call() {
        StatusRequestResponse statusRequestResponse;
        try {
            Ping.checkIfHostIsResolvable( getHostName() );
            // Set only after the name resolves. A failure report can then tell a name that does
            // not resolve from a host that resolved but did not answer.
            fHostReachable = true;
            MDCSFuture<StatusRequestResponse> future = execute( fStatusCommand );
            statusRequestResponse = future.getResults();
        } catch( Throwable throwable ) {
            statusRequestResponse = failedToExecute( throwable );
        }

        return statusRequestResponse;
    }

    /**
     * Creates response object in the case that the status request
     * was unable to execute
     * @param throwable describes the reason the host could not be contacted
     * @return the response from the status request
     */
    public synchronized StatusRequestResponse failedToExecute( Throwable throwable ) {
        StatusRequestResponse result = new StatusRequestResponse( /* statusRequestSucceded = */ false );
        MDCSServiceInfo mdcsServiceInfo = handleVersionMismatchException( throwable );
        if ( mdcsServiceInfo == null ) {
            mdcsServiceInfo = MDCSServiceInfo.createUnknownInfo( getHost(), throwable, fHostReachable );
        }
        result.addServiceInfo( mdcsServiceInfo );
        return result;
    }

    /**
     * Creates the remote mdcs command to execute
     */
    private void createRemoteMDCSCommand() {
        final int commandType = 3;
        OutputFormat outputFormat = OutputFormat.TEXT_OUTPUT;
        final String userSpecificedHostName = getHostName();
        fStatusCommand = new StatusCommand( commandType, outputFormat );
        fStatusCommand.produceStatusRequestResponse( true );
        fStatusCommand.setUserSpecifiedHostName( userSpecificedHostName );
    }

    /**
     * Given a throwable searches its root causes to see if a
     * VersionMismatchException can be found
     * Creates the necessary MDCSServiceInfo with Unsupported_Version
     * status 
     * 
     * @param throwable The object to check whether it is the result
     *                  of a VersionMismatchException.
     * @return MDCSServiceInfo with Unsupported_Version, or null if
     *         throwable is not the result of a VersionMismatchException
     */
    private MDCSServiceInfo handleVersionMismatchException( Throwable throwable ) {
        MDCSServiceInfo mdcsServiceInfo = null;
        if ( throwable != null ) {
            Throwable cause = throwable.getCause();
            if ( cause instanceof DistcompDiagnosticException ) {
                DistcompDiagnosticException distcompDiagnosticException = (DistcompDiagnosticException)cause;
                Throwable secondaryCause = distcompDiagnosticException.getCause();
                if ( secondaryCause instanceof VersionMismatchException ) {
                    VersionMismatchException versionMismatchException = (VersionMismatchException)secondaryCause;
                    mdcsServiceInfo = MDCSServiceInfo.createUnsupportedVersionInfo( this.getHost(),
                                                                                    versionMismatchException,
                                                                                    fHostReachable,
                                                                                    versionMismatchException.getRemoteVersion() );
                }
            }
        }
        return mdcsServiceInfo;
    }
}
