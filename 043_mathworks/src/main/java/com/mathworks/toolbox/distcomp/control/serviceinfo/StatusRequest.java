package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.MDCSFuture;
import com.mathworks.toolbox.distcomp.control.MDCSParameter;
import com.mathworks.toolbox.distcomp.control.StatusCommand;
import com.mathworks.toolbox.distcomp.control.servicerequest.Host;
import com.mathworks.toolbox.distcomp.control.servicerequest.Request;
import com.mathworks.toolbox.distcomp.util.Ping;

/**
 * Class to represent a StatusRequest request. The StatusRequest returns
 * status information about the MDCS, JobManagers, and Workers on the given host.
 */
public final class StatusRequest extends Request<StatusRequestResponse>
{
    /**
     * Sent as the SOCKET_TIMEOUT_SECS parameter value, in seconds.
     */
    private final static Integer STATUS_REQUEST_TIMEOUT_SECS = 60;

    /** The command that queries the status of this mdce. */
    private StatusCommand fStatusCommand;
    /**
     * Set true once the host name resolves. It is reported as hostResolvable when the request
     * fails.
     */
    private boolean fHostReachable = false;
    
    /**
     * Creates a StatusRequest instance for the given host
     *
     * @param host The host for which to return status information for all MDCSs,
     * JobManagers, and Workers the MDCS knows about.
     */
    public StatusRequest(final Host host)
    {
        super(host);
        // The command reads the host name from the base class, so super(host) must run first.
        createRemoteMDCSCommand();
        addParameterValue(MDCSParameter.SOCKET_TIMEOUT_SECS, STATUS_REQUEST_TIMEOUT_SECS);
    }

    /**
     * Perform the StatusCommand and return the response
     *
     * @return The response from the StatusCommand
     */
    public synchronized StatusRequestResponse call()
    {
        StatusRequestResponse response = null;
        try {
            // Resolution is checked first, so a failure after this point can be told apart from an
            // unresolvable host.
            Ping.checkIfHostIsResolvable(getHostName());
            fHostReachable = true;
            response = (StatusRequestResponse) ((MDCSFuture) execute(fStatusCommand)).getResults();
        } catch (Throwable t) {
            response = failedToExecute(t);
        }
        return response;
    }

    /**
     * Return the proper response when the timeout occured, or there was a connection or remote
     * exception while executing the StatusCommand
     *
     * @param throwable The throwable from the failed execution
     * @return The unknown status response for this StatusRequest
     */
    @Override
    public synchronized StatusRequestResponse failedToExecute(final Throwable throwable)
    {
        final String userSpecifiedHostName = getHostName();

        // The response holds only the unknown MDCS info and reports failure.
        StatusRequestResponse response = new StatusRequestResponse(false);
        response.addServiceInfo(MDCSServiceInfo.createUnknownInfo(
            userSpecifiedHostName, 
            throwable,
            fHostReachable));
        
        return response;
    }

    /**
     * Create the remote 'mdce status' command
     */
    private void createRemoteMDCSCommand()
    {
        final int commandID = 3;
        final String userSpecifiedHostName = getHostName();

        fStatusCommand = new StatusCommand(commandID);
        fStatusCommand.produceStatusRequestResponse(true);
        fStatusCommand.setUserSpecifiedHostName(userSpecifiedHostName);
    }
}
