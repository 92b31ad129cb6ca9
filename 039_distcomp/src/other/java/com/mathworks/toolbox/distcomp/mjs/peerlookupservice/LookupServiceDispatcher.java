package com.mathworks.toolbox.distcomp.mjs.peerlookupservice;

import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerDispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.Accessor;
import com.mathworks.toolbox.distcomp.util.AccessorException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;

/**
 * Answers each recognised request with exactly one response carrying the request's sequence
 * number, so the requester can match replies to requests.
 */
final class LookupServiceDispatcher implements PeerDispatcher<ServiceLookupRequest> {
    /**
     * Job manager lookups with a lower version get an exception response instead of results.
     */
    private static final int FIRST_VERSION = 24;

    private ReturnGroup fReturnGroup;

    private final Accessor fAccessor;

    /**
     * Creates a new dispatcher for handling service lookup requests.
     *
     * @param accessor the accessor for getting the services
     * @throws DistcompException
     */
    LookupServiceDispatcher(final Accessor accessor) throws DistcompException {
        fAccessor = accessor;
    }

    @Override
    public void initReturnGroup(ReturnGroup returnGroup) {
        // Must be called before any dispatch, because sendResponse uses fReturnGroup without a
        // null check.
        fReturnGroup = returnGroup;
    }

    /**
     * Gets the <code>Class</code> for the root message supported by this dispatcher.
     *
     * @return the <code>Class</code>
     */
    @Override
    public Class<ServiceLookupRequest> getRootMessageClass() {
        return ServiceLookupRequest.class;
    }

    /**
     * Handles a service lookup request.
     */
    @Override
    public void dispatch(final ServiceLookupRequest request, final Instance sender) {
        Log.LOGGER.finest("LookupServiceDispatcher dispatching " + request);

        if (request instanceof JobManagerLookupRequest) {
            handleJobManagerLookup(request, sender);
        } else if (request instanceof WorkerLookupRequest) {
            handleWorkerLookup(request, sender);
        } else if (request instanceof DiscoveryLookupRequest) {
            handleDiscoveryLookup(request, sender);
        } else {
            // Unknown request types get no response. With assertions off, this is only logged.
            assert false : "LookupServiceDispatcher can not handle request type: " + request;
            Log.LOGGER.severe("LookupServiceDispatcher can not handle request type: " + request);
        }
    }

    /**
     * Handle a lookup request sent by a Worker.
     * @param request the request sent by the Worker
     * @param sender the Worker.
     */
    private void handleWorkerLookup(final ServiceLookupRequest request, final Instance sender) {
        ServiceLookupResponse response;
        try {
            final String serviceName = request.getServiceName();
            // Worker lookups carry no version and get no version check.
            final Object[] workers = fAccessor.getMLWorkers(serviceName);
            response = new ServiceLookupSucceededResponse(request.getSequenceNumber(), workers);
        } catch (final AccessorException e) {
            response = new ServiceLookupExceptionResponse(request.getSequenceNumber(), e);
        }

        sendResponse(sender, response);
    }

    /**
     * Handle a lookup request sent by the Job Manager.
     * @param request the request sent by the JobManager
     * @param sender the JobManager
     */
    private void handleJobManagerLookup(final ServiceLookupRequest request,
                                        final Instance sender) {
        assert request instanceof JobManagerLookupRequest;

        final JobManagerLookupRequest jobManagerRequest = (JobManagerLookupRequest) request;
        ServiceLookupResponse response;
        try {
            final String jobManagerName = jobManagerRequest.getServiceName();
            final int version = jobManagerRequest.getVersionNum();

            // A version mismatch raised here ends up in the exception response below.
            checkVersion(version, jobManagerName);

            final Object[] jobManagers = fAccessor.getJobManagers(jobManagerName, version);

            response = new ServiceLookupSucceededResponse(request.getSequenceNumber(), jobManagers);
        } catch (final AccessorException e) {
            response = new ServiceLookupExceptionResponse(request.getSequenceNumber(), e);
        }

        sendResponse(sender, response);
    }

    private void checkVersion(final int version, final String jobManagerName) throws AccessorException {
        if (version < FIRST_VERSION) {
            Log.LOGGER.log(Level.INFO, "A version older than " + FIRST_VERSION + " attempted to lookup jobmanagers.");
            try {
                // The mismatch exception propagates to the caller; only a URI build failure is
                // caught here.
                throw new PeerLookupAccessor.PeerLookupVersionMismatchException(new URI(null, jobManagerName, null));
            } catch (final URISyntaxException e) {
                Log.LOGGER.log(Level.SEVERE, "Failed to create peerlookup URI", e);
                throw new PeerLookupAccessor.PeerLookupVersionMismatchException(URI.create(""));
            }
        }
    }

    /**
     * Handle a discovery lookup request. See {@link DiscoveryLookupRequest} for more information.
     * @param request the request to handle
     * @param sender the node that sent the request
     */
    private void handleDiscoveryLookup(final ServiceLookupRequest request, final Instance sender) {
        ServiceLookupResponse response;
        try {
            final Object[] mjsInstances = fAccessor.discoverMJS();

            response = new ServiceLookupSucceededResponse(request.getSequenceNumber(), mjsInstances);
        } catch (final AccessorException e) {
            response = new ServiceLookupExceptionResponse(request.getSequenceNumber(), e);
        }

        sendResponse(sender, response);
    }

    /**
     * Send a response to a request to the peer (address found in the returnGroup).
     * @param sender the destination to send to
     * @param response
     */
    private void sendResponse(final Instance sender, final ServiceLookupResponse response) {
        try {
            // If the sender is no longer reachable, the response is logged and dropped.
            fReturnGroup.returnTo(sender, response);
        } catch (final NoSuchDestinationException e) {
            Log.LOGGER.log(Level.SEVERE, "LookupServiceDispatcher: Failed to send response.", e);
        }
    }
}
