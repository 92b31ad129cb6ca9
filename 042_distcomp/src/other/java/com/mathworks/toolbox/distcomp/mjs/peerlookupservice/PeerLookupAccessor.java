/*
 * Implements Accessor by asking a remote peer lookup service for job managers or workers over a
 * peer-messaging connection. Each public lookup takes a sequence number from a counter shared by
 * all instances and builds a request. makeRequest then opens a new PeerSession, connects, sends
 * the request and waits up to the configured timeout. It removes the remote instance and shuts the
 * session down whatever the outcome. A successful response is unpacked into the returned service
 * array. Connection, certificate, timeout and remote failures become nested exception types keyed
 * by PeerLookupAccessorErrorCode.
 */
package com.mathworks.toolbox.distcomp.mjs.peerlookupservice;

import com.mathworks.toolbox.distcomp.jobmanager.JobManagerConnectorSSLSecurityDescription;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.FatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectorSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.HandShake;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageFuture;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.distcomp.service.UnresolvableLookupURLException;
import com.mathworks.toolbox.distcomp.util.Accessor;
import com.mathworks.toolbox.distcomp.util.AccessorException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLException;

public final class PeerLookupAccessor implements Accessor {

    /**
     * Static, so every accessor in the JVM draws from one counter. The first request gets 0, the
     * next 1, and so on.
     */
    private static final AtomicLong SEQUENCE_NUMBER_SOURCE = new AtomicLong( 0 );

    private final PeerInstance fLocalInstance;
    private final InetSocketAddress fLookupServiceAddress;
    private final boolean fIsSecure;
    /**
     * Seconds to wait for a response. Changing it affects only later requests, because each wait
     * reads the field at that moment.
     */
    private int fLookupTimeoutSeconds = 30;

    public PeerLookupAccessor( final String lookupServiceHost,
                               final int lookupServicePort ) throws AccessorException {
        // Host-and-port construction always selects the secure SSL connection path.
        this( new InetSocketAddress( lookupServiceHost, lookupServicePort ), true );
    }

    public PeerLookupAccessor( final InetSocketAddress lookupServiceAddress,
                               final boolean isSecure ) throws PeerLookupAccessorException {
        fLookupServiceAddress = lookupServiceAddress;
        // A fresh random UUID per accessor, inside the lookup service group UUID, identifies this
        // client instance on every connection it makes.
        fLocalInstance = new PeerInstance( ProtocolId.MJS, PeerLookupService.LOOKUP_SERVICE_GROUP_UUID, UUID.randomUUID() );
        fIsSecure = isSecure;
    }

    public PeerLookupAccessor( final String lookupURL ) throws PeerLookupAccessorException {
        this( urlToInetSocketAddress( lookupURL ), true );
    }

    /**
     * Rejects a URI that fails to parse, or has no host, no port, no scheme, or a scheme that
     * isPeerLookupScheme does not accept. For example, a URI with a valid scheme and host but no
     * port gives getPort() == -1 and is rejected.
     */
    private static InetSocketAddress urlToInetSocketAddress( final String lookupURL )
            throws BadLookupServiceURI {
        final URI uri;
        try {
            uri = new URI( lookupURL );
        }
        catch( final URISyntaxException e ) {
            throw new BadLookupServiceURI( lookupURL, e );
        }
        if( uri.getHost() == null ) {
            throw new BadLookupServiceURI( lookupURL );
        }
        if( uri.getPort() == -1 ) {
            throw new BadLookupServiceURI( lookupURL );
        }
        if( uri.getScheme() == null || !PeerLookupService.isPeerLookupScheme( uri ) ) {
            throw new BadLookupServiceURI( lookupURL );
        }
        return new InetSocketAddress( uri.getHost(), uri.getPort() );
    }

    public int getLookupTimeoutSeconds() {
        return fLookupTimeoutSeconds;
    }

    public void setLookupTimeoutSeconds( final int lookupTimeoutSeconds ) {
        fLookupTimeoutSeconds = lookupTimeoutSeconds;
    }

    /**
     * The session has no acceptors and no default groups, so it only serves the outgoing
     * connection added later. makeRequest builds one per request.
     */
    private PeerSession createSession( final PeerInstance localInstance ) throws PeerLookupAccessorException {
        final List defaultAcceptors = Collections.emptyList();
        final Set defaultGroupUUIDs = Collections.emptySet();
        return new PeerSession( localInstance, new FatalErrorHandler( false ), defaultGroupUUIDs, defaultAcceptors );
    }

    private Connection connectToLookupService( final InetSocketAddress lookupServiceAddress,
                                               final PeerInstance localInstance )
            throws HandShake.HandShakeException, PeerConnector.CouldNotConnectException {
        final ConnectorSecurityDescription connectorSecurityDescription;
        // The secure flag alone decides between the SSL connector description, which asks to
        // register the client, and a plain unencrypted one.
        if( fIsSecure ) {
            final boolean willRegisterClient = true;
            connectorSecurityDescription = new JobManagerConnectorSSLSecurityDescription( willRegisterClient );
        }
        else {
            connectorSecurityDescription = new ConnectorPlainSecurityDescription();
        }
        final ServerSocketConnectInfo connectInfo =
                new ServerSocketConnectInfo(
                        lookupServiceAddress,
                        localInstance.getGroupUuid(),
                        connectorSecurityDescription,
                        10000L,
                        5 );
        // Connects actively to the lookup service's address, using the local instance's group
        // UUID.
        return new PeerConnector().activelyConnectTo( connectInfo, localInstance );
    }

    /**
     * Three kinds of connect failure are reported differently. An unknown host becomes
     * UnresolvableLookupURLException with the URI and host. A messaging failure caused by
     * SSLException becomes RequiredCertificateNotProvided. Any other messaging failure becomes
     * CannotConnectToLookupService.
     */
    private Instance connectToLookupServiceInstance( final PeerSession session )
            throws PeerLookupAccessorException, UnresolvableLookupURLException {
        final Connection connection;
        try {
            connection = connectToLookupService( fLookupServiceAddress, fLocalInstance );
        }
        catch( final PeerConnector.CouldNotConnectUnknownHostException e ) {
            throw new UnresolvableLookupURLException(
                    getLookupServiceURI().toString(),
                    getLookupServiceURI().getHost(),
                    e );
        }
        catch( PeerMessagingException e ) {
            if( e.getCause() instanceof SSLException ) {
                throw new RequiredCertificateNotProvidedException( getLookupServiceURI(), e );
            }
            throw new CannotConnectToLookupServiceException( getLookupServiceURI(), e );
        }
        try {
            // If the session refuses the connection, the already-open connection is closed before
            // rethrowing, so it is not left open.
            session.addConnection( connection );
        }
        catch( final RuntimeException e ) {
            safeCloseConnection( connection );
            throw new CannotConnectToLookupServiceException( getLookupServiceURI(), e );
        }
        return connection.getRemoteInstance();
    }

    /**
     * A close failure is logged at DistcompLevel.TWO and swallowed, so it cannot replace the
     * exception that caused the cleanup.
     */
    private void safeCloseConnection( final Connection connection ) {
        try {
            connection.close();
        }
        catch( final IOException e ) {
            Log.LOGGER.log( DistcompLevel.TWO, "Failed to close connection to lookup service", e );
        }
    }

    /**
     * Job manager and worker lookups differ only in their request subclass. Both run through
     * makeRequest.
     */
    public Object[] getJobManagers( final String serviceName ) throws AccessorException {
        return makeRequest( new JobManagerLookupRequest( SEQUENCE_NUMBER_SOURCE.getAndIncrement(), serviceName ) );
    }

    public Object[] getMLWorkers( final String serviceName ) throws AccessorException {
        return makeRequest( new WorkerLookupRequest( SEQUENCE_NUMBER_SOURCE.getAndIncrement(), serviceName ) );
    }

    /**
     * A new session per call keeps requests independent. The finally block shuts it down on
     * success, on timeout and on any exception.
     */
    private Object[] makeRequest( final ServiceLookupRequest request)
            throws PeerLookupAccessorException, UnresolvableLookupURLException
    {
        final PeerSession session = createSession( fLocalInstance );
        try {

            return connectSendAndWait( session, request );
        }
        finally {
            session.normalShutdown();
        }
    }

    /**
     * The remote instance is removed in finally even when sending or waiting fails. This happens
     * before makeRequest shuts down the session.
     */
    private Object[] connectSendAndWait(
            final PeerSession session,
            final ServiceLookupRequest request )
            throws PeerLookupAccessorException, UnresolvableLookupURLException
    {
        final Instance remoteInstance = connectToLookupServiceInstance( session );
        try {
            return sendRequestAndWaitForResponse( session, remoteInstance, request );
        }
        finally {
            session.removeInstance( remoteInstance );
        }
    }

    private Object[] sendRequestAndWaitForResponse(
            final PeerSession session,
            final Instance remoteInstance,
            final ServiceLookupRequest request )
            throws PeerLookupAccessorException
    {
        // The future is typed to ServiceLookupResponse and passed with the send, so the reply to
        // this request completes it.
        final ObservableMessageFuture<ServiceLookupResponse> future =
                new ObservableMessageFuture<ServiceLookupResponse>( ServiceLookupResponse.class );
        session.getOutputGroup().sendTo( remoteInstance, request, future );
        try {
            // A null result is treated as the timeout case below.
            final ServiceLookupResponse serviceLookupResponse =
                    future.get( fLookupTimeoutSeconds, TimeUnit.SECONDS );
            if( serviceLookupResponse == null ) {
                Log.LOGGER.log( DistcompLevel.ONE, "PeerLookupAccessor: Timed out while waiting for response." );
                throw new LookupTimedOutException( getLookupServiceURI() );
            }
            else if( serviceLookupResponse instanceof ServiceLookupSucceededResponse ) {
                return ( (ServiceLookupSucceededResponse) serviceLookupResponse ).getServices();
            }
            else if( serviceLookupResponse instanceof ServiceLookupExceptionResponse ) {
                final ServiceLookupExceptionResponse exceptionResponse =
                        (ServiceLookupExceptionResponse) serviceLookupResponse;
                throw new RemoteLookupServiceException(
                        getLookupServiceURI(),
                        exceptionResponse.getAccessorException() );
            }
            else {
                Log.LOGGER.log(
                        DistcompLevel.ONE,
                        "Unexpected response type: " + serviceLookupResponse.getClass() );
                // An unrecognised response type is a protocol mismatch, reported as an unchecked
                // IllegalStateException instead of an AccessorException.
                throw new IllegalStateException(
                        "Unexpected response type: " + serviceLookupResponse.getClass() );
            }
        }
        catch( final InterruptedException e ) {
            // Interruption and execution failures are logged and thrown as lookup failures; the
            // interrupt flag is restored.
            Log.LOGGER.log( DistcompLevel.ONE, "PeerLookupAccessor: Interrupted while waiting for response." );
            Thread.currentThread().interrupt();
            throw new CannotConnectToLookupServiceException( getLookupServiceURI(), e );
        }
        catch( final ExecutionException e ) {
            Log.LOGGER.log( DistcompLevel.ONE, "PeerLookupAccessor: ExecutionException while handling response.", e );
            throw new CannotConnectToLookupServiceException( getLookupServiceURI(), e );
        }
    }

    /**
     * Only the lookup service address is compared. Two accessors for the same address are equal
     * even when their secure flags or timeouts differ.
     */
    public boolean equals( final Object o ) {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;

        final PeerLookupAccessor that = (PeerLookupAccessor) o;

        if( fLookupServiceAddress != null ?
            !fLookupServiceAddress.equals( that.fLookupServiceAddress ) :
            that.fLookupServiceAddress != null ) return false;

        return true;
    }

    /**
     * Hashes the same single field that equals compares, which keeps the two consistent.
     */
    public int hashCode() {
        return fLookupServiceAddress != null ? fLookupServiceAddress.hashCode() : 0;
    }

    public String toString() {
        return "PeerLookupAccessor{" +
                getLookupServiceURI() +
                '}';
    }

    /**
     * Rebuilt on each call from the address's host name and port. It is used only for error
     * messages and toString.
     */
    private URI getLookupServiceURI() {
        return PeerLookupService.createLookupServiceURI( fLookupServiceAddress.getHostName(), fLookupServiceAddress.getPort() );
    }

    /**
     * Checks only the scheme, so a URL with no host or port can still pass here.
     * urlToInetSocketAddress rejects such a URL later.
     */
    public static boolean isPeerLookupUrl( final String urlToTest ) {
        try {
            return PeerLookupService.isPeerLookupScheme( new URI( urlToTest ) );
        }
        catch( final URISyntaxException e ) {
            return false;
        }
    }

    /**
     * Base type for this accessor's errors. The error code goes to AccessorException, and the
     * string arguments are kept for building the message.
     */
    private static abstract class PeerLookupAccessorException extends AccessorException {
        private final String[] fMessageArguments;

        protected PeerLookupAccessorException( final PeerLookupAccessorErrorCode i18nException,
                                               final String... messageArguments ) {
            super( i18nException );
            fMessageArguments = messageArguments;
        }

        protected String[] getMessageArguments() {
            return fMessageArguments;
        }
    }

    private static class RequiredCertificateNotProvidedException extends PeerLookupAccessorException {
        RequiredCertificateNotProvidedException( final URI lookupServiceURI, final Throwable cause ) {
            // The URI string is the only message argument. The SSL-related failure is kept as the
            // cause.
            super( PeerLookupAccessorErrorCode.RequiredCertificateNotProvided, lookupServiceURI.toString() );
            initCause( cause );
        }
    }

    private static class BadLookupServiceURI extends PeerLookupAccessorException {
        BadLookupServiceURI( final String urlString ) {
            super( PeerLookupAccessorErrorCode.BadLookupServiceURI, urlString );
        }

        /**
         * Used when the URI does not parse, so the URISyntaxException is preserved as the cause.
         */
        BadLookupServiceURI( final String urlString, Throwable cause ) {
            super( PeerLookupAccessorErrorCode.BadLookupServiceURI, urlString );
            initCause( cause );
        }
    }

    private static class CannotStartPeerSessionException extends PeerLookupAccessorException {
        CannotStartPeerSessionException( final URI lookupServiceURI, final Throwable cause ) {
            super( PeerLookupAccessorErrorCode.CannotStartPeerSession, lookupServiceURI.toString() );
            initCause( cause );
        }
    }

    private static class CannotConnectToLookupServiceException extends PeerLookupAccessorException {
        CannotConnectToLookupServiceException( final URI lookupServiceURI, final Throwable cause ) {
            // Two message arguments in order: the full URI, then its host.
            super( PeerLookupAccessorErrorCode.CannotConnectToLookupService,
                   lookupServiceURI.toString(), lookupServiceURI.getHost() );
            initCause( cause );
        }
    }

    private static class RemoteLookupServiceException extends PeerLookupAccessorException {
        RemoteLookupServiceException( final URI lookupServiceURI,
                                      final AccessorException remoteException ) {
            // The remote side's localized message becomes the second message argument, after the
            // URI.
            super( PeerLookupAccessorErrorCode.ExceptionFromRemoteLookupService,
                   lookupServiceURI.toString(), remoteException.getLocalizedMessage() );
            initCause( remoteException );
        }
    }

    private static class LookupTimedOutException extends PeerLookupAccessorException {
        /**
         * No cause is attached, because the timeout is detected locally when the wait returns
         * null.
         */
        LookupTimedOutException( final URI lookupServiceURI ) {
            super( PeerLookupAccessorErrorCode.LookupTimedOut, lookupServiceURI.toString() );
        }
    }
}
