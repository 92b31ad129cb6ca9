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
 *  Defines how {@link ServiceLookupRequest}s are handled by the {@link PeerLookupService}.
 */
final class LookupServiceDispatcher implements PeerDispatcher<ServiceLookupRequest> {
    /** The first version of the system that can accept the new discovery mechanism. */
    private static final int FIRST_VERSION = 24;
    
    /** The ReturnGroup for regaining access to the originating Instances of requests. */
    private ReturnGroup fReturnGroup;

    /** The underlying Accessor used to perform actual lookups. */
    private final Accessor fAccessor;

    /**
     * Create a new LookupServiceDispatcher.
     * @param accessor  Accessor for the PeerLookupService to use.
     * @throws DistcompException if there is a failure initializing this object.
     */
    LookupServiceDispatcher(Accessor accessor) throws DistcompException {
        fAccessor = accessor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initReturnGroup(final ReturnGroup returnGroup) {
        // This must be called before any dispatch; sendResponse uses fReturnGroup without a null
        // check.
        fReturnGroup = returnGroup;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<ServiceLookupRequest> getRootMessageClass() {
        return ServiceLookupRequest.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispatch(final ServiceLookupRequest request, final Instance instance) {
        Log.LOGGER.finest("LookupServiceDispatcher dispatching " + request);

        if (request instanceof JobManagerLookupRequest) {
            handleJobManagerLookup(request, instance);
        } else if (request instanceof DiscoveryLookupRequest) {
            handleDiscoveryLookup(request, instance);
        } else {
            final String errorMsg = "LookupServiceDispatcher can not handle request type: " + request;
            // Should never happen.  If it does, log a severe error.
            assert false : errorMsg;
            // With assertions disabled, the request is only logged and no response is sent.
            Log.LOGGER.severe(errorMsg);
        }
    }

    private void handleJobManagerLookup(ServiceLookupRequest request, Instance instance) {
        assert request instanceof JobManagerLookupRequest;
        ServiceLookupResponse response;
        final JobManagerLookupRequest jobManagerRequest = (JobManagerLookupRequest) request;
        try {
            final String serviceName = jobManagerRequest.getServiceName();
            // The version number of the client making the request.
            final int versionNum = jobManagerRequest.getVersionNum();
            
            // For a client older than FIRST_VERSION, the mismatch exception is thrown out of
            // checkVersion, so getJobManagers is never reached.
            checkVersion(versionNum, serviceName);
            
            Object[] services = fAccessor.getJobManagers(serviceName, versionNum);
            // Each response carries the request's sequence number so the client can match it to
            // its request.
            response = new ServiceLookupSucceededResponse(request.getSequenceNumber(), services);
        } catch (AccessorException e) {
            // A lookup failure is returned to the client as a response rather than thrown here.
            response = new ServiceLookupExceptionResponse(request.getSequenceNumber(), e);
        }
        sendResponse(instance, response);
    }

    private void checkVersion(int versionNum, String serviceName) throws AccessorException {
        // Compare version number of the client against the first version that uses
        // the new lookup mechanism. If the client is too old the peer lookup will fail.
        if (versionNum < FIRST_VERSION) {
            // If the URI cannot be built, the mismatch is still reported, with an empty URI.
            Log.LOGGER.log(Level.INFO, "A version older than " + FIRST_VERSION
                + " attempted to lookup jobmanagers.");
            try {
                // Create a URI that is as close as possible to the PeerLookup URI.
                throw new PeerLookupAccessor.PeerLookupVersionMismatchException(new URI(null, serviceName, null));
            } catch (URISyntaxException e) {
                // This exception is the result of passing an invalid value to the URI constructor.
                Log.LOGGER.log(Level.SEVERE, "Failed to create peerlookup URI", e);
                throw new PeerLookupAccessor.PeerLookupVersionMismatchException(URI.create(""));
            }
        }
    }

    private void handleDiscoveryLookup(ServiceLookupRequest request, Instance instance) {
        ServiceLookupResponse response;
        try {
            Object[] services = fAccessor.discoverMJS();
            response = new ServiceLookupSucceededResponse(request.getSequenceNumber(), services);
        } catch (AccessorException e) {
            response = new ServiceLookupExceptionResponse(request.getSequenceNumber(), e);
        }
        sendResponse(instance, response);
    }

    private void sendResponse(Instance instance, ServiceLookupResponse response) {
        try {
            // A response that cannot be delivered is logged and dropped, with no retry.
            fReturnGroup.returnTo(instance, response);
        } catch (NoSuchDestinationException e) {
            Log.LOGGER.log(Level.SEVERE, "LookupServiceDispatcher: Failed to send response.", e);
        }
    }
}
