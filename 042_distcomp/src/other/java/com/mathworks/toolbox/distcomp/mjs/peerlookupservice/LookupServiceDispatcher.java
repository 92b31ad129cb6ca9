/*
 * Handles requests on the lookup service side. Each incoming ServiceLookupRequest is routed by its
 * concrete type to the job manager or worker query of the Accessor, and the result goes back to
 * the requesting instance through the return group. Both handlers copy the request's sequence
 * number into the response. An AccessorException from the query is sent back as an exception
 * response instead of being lost. initReturnGroup has to run before the first dispatch, because
 * sendResponse uses the group it stores.
 */
package com.mathworks.toolbox.distcomp.mjs.peerlookupservice;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerDispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.Accessor;
import com.mathworks.toolbox.distcomp.util.AccessorException;

import java.util.logging.Level;

/**
 * This is the dispatcher for the event implementation of a PeerLookupService. Instances arriving from address
 * lookupServiceIP:lookupServicePort are picked up by the acceptor which calls dispatch with the first
 * message which comes in on this connection. This dispatcher makes sure the request is handled and the response
 * is sent.
 */
final class LookupServiceDispatcher implements PeerDispatcher<ServiceLookupRequest> {

    /**
     * Stays null until initReturnGroup is called. Every response path reads it.
     */
    private ReturnGroup fReturnGroup;
    private final Accessor fAccessor;

    LookupServiceDispatcher( final Accessor accessor ) throws DistcompException {
        fAccessor = accessor;
    }

    public void initReturnGroup( final ReturnGroup returnGroup ) {
        fReturnGroup = returnGroup;
    }

    public void dispatch( final ServiceLookupRequest request, final Instance remoteInstance ) {
        Log.LOGGER.finest( "LookupServiceDispatcher dispatching " + request );
        // The request is routed by its runtime subclass. A type that matches neither branch gets
        // no response at all.
        if ( request instanceof JobManagerLookupRequest ) {
            handleJobManagerLookup( request, remoteInstance );
        }
        else if( request instanceof WorkerLookupRequest ) {
            handleWorkerLookup( request, remoteInstance );
        }
        else {
            // With assertions enabled this throws AssertionError. Otherwise the request is only
            // logged as severe, and nothing is returned to the remote instance.
            assert false : "LookupServiceDispatcher can not handle request type: " + request;
            Log.LOGGER.severe( "LookupServiceDispatcher can not handle request type: " + request );
        }
    }

    private void handleWorkerLookup( final ServiceLookupRequest request,
                                     final Instance remoteInstance ) {
        ServiceLookupResponse response;
        try {
            final String serviceName = request.getServiceName();
            final Object[] mlworkers = fAccessor.getMLWorkers( serviceName );
            response = new ServiceLookupSucceededResponse( request.getSequenceNumber(), mlworkers );
        }
        catch( final AccessorException e ) {
            response = new ServiceLookupExceptionResponse( request.getSequenceNumber(), e );
        }
        // The remote side matches the response to its request by the sequence number copied above.
        sendResponse( remoteInstance, response );
    }

    private void handleJobManagerLookup( final ServiceLookupRequest request,
                                         final Instance remoteInstance ) {
        ServiceLookupResponse response;
        try {
            final String serviceName = request.getServiceName();
            final Object[] jobmanagers = fAccessor.getJobManagers( serviceName );
            response = new ServiceLookupSucceededResponse( request.getSequenceNumber(), jobmanagers );
        }
        catch( final AccessorException e ) {
            response = new ServiceLookupExceptionResponse( request.getSequenceNumber(), e );
        }
        sendResponse( remoteInstance, response );
    }

    /**
     * A destination that is no longer known is logged and dropped. The failure is not reported
     * back to the dispatch caller.
     */
    private void sendResponse( final Instance remoteInstance, final ServiceLookupResponse response ) {
        try {
            fReturnGroup.returnTo( remoteInstance, response );
        }
        catch( final NoSuchDestinationException e ) {
            Log.LOGGER.log( Level.SEVERE, "LookupServiceDispatcher: Failed to send response.", e );
        }
    }
}
