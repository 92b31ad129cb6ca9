/*
 * Client side of the peer lookup: it turns a peerlookup URI, or a host and port, into a socket
 * address, and each lookup method wraps its query in a request object passed to makeRequest.
 * makeRequest opens a fresh PeerSession and connects to the remote lookup instance. It then sends
 * the request and blocks on a future for up to fLookupTimeoutSeconds, then removes the remote
 * instance and shuts the session down. Connection, handshake, SSL, timeout and remote failures are
 * mapped to the nested exception classes, which render their text from message IDs. Only the local
 * instance, the connect info and the timeout persist between requests.
 */
package com.mathworks.toolbox.distcomp.mjs.peerlookupservice;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerConnectorSSLSecurityDescription;
import com.mathworks.toolbox.distcomp.mjs.service.UnresolvableLookupURLException;
import com.mathworks.toolbox.distcomp.pmode.FatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.io.DirectCommunicationGroup;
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
import com.mathworks.toolbox.distcomp.util.Accessor;
import com.mathworks.toolbox.distcomp.util.AccessorException;
import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;

/**
 * An accessor that looks up services via a remote lookup service.
 *
 * Lookups are delegated to the remote host and port specified in
 * the lookup service URI.
 */
public final class PeerLookupAccessor implements Accessor {

    /**
     * Local peer identity reused for every request; it joins LOOKUP_SERVICE_GROUP_UUID, the group
     * the service's acceptor is configured with, and gets a random instance UUID per accessor.
     */
    private final PeerInstance fLocalInstance;
    /**
     * Only field used by equals and hashCode, and the source of the host and port shown in every
     * exception's URI.
     */
    private final InetSocketAddress fLookupServiceAddress;
    private final ServerSocketConnectInfo fConnectInfo;
    
    /**
     * Upper bound each request waits for a reply; it is read when the wait starts, so a change
     * through setLookupTimeoutSeconds applies to later requests.
     */
    private long fLookupTimeoutSeconds = 30; // 30 seconds


    /**
     * Builds an address from host and port and always enables SSL; InetSocketAddress tries to
     * resolve the host here and rejects ports outside 0 to 65535 with IllegalArgumentException.
     */
    public PeerLookupAccessor(final String lookupHost,
                              final int lookupPort) throws AccessorException {
        this(new InetSocketAddress(lookupHost, lookupPort), true);
    }
    
    /**
     * Main constructor that the other two delegate to; only here can security be turned off,
     * choosing a plain connector description instead of the SSL one.
     */
    public PeerLookupAccessor(final InetSocketAddress lookupServiceAddress,
                              final boolean enableSecurity) throws PeerLookupAccessorException {
        
        fLookupServiceAddress = lookupServiceAddress;
        
        fLocalInstance = new PeerInstance(ProtocolId.MJS,
                                          PeerLookupService.LOOKUP_SERVICE_GROUP_UUID,
                                          UUID.randomUUID());
        
        ConnectorSecurityDescription securityDescription;        
        if(enableSecurity) {
            securityDescription = new JobManagerConnectorSSLSecurityDescription(true);
        } else { 
            securityDescription = new ConnectorPlainSecurityDescription();
        } // if
        
        // Built once and shared by connectToLookupService and every session from createSession, so
        // the address and the security choice stay fixed for the accessor's lifetime.
        fConnectInfo = ServerSocketConnectInfo.createServerSocketConnectInfo(DirectCommunicationGroup.class,
                                                                             fLookupServiceAddress,
                                                                             fLocalInstance.getGroupUuid(),
                                                                             securityDescription,
                                                                             60000,
                                                                             Long.MAX_VALUE,
                                                                             5);       
    }

    

    public PeerLookupAccessor(final String lookupServiceUri) throws PeerLookupAccessorException {
        this(urlToInetSocketAddress(lookupServiceUri), true);
    }
    
    private static InetSocketAddress urlToInetSocketAddress(final String lookupServiceUri) throws BadLookupServiceURI {
        URI parsedLookupServiceUri = null;
        try {
            parsedLookupServiceUri = new URI(lookupServiceUri);
        } catch(URISyntaxException e) {
            throw new BadLookupServiceURI(lookupServiceUri, e);
        } // try-catch

        // URI must have a valid host
        if(null == parsedLookupServiceUri.getHost()) {
            throw new BadLookupServiceURI(lookupServiceUri);
        } // if
        
        // URI must have a valid port
        if(parsedLookupServiceUri.getPort() == -1) {
            throw new BadLookupServiceURI(lookupServiceUri);
        } // if
        
        // Scheme must be valid
        if( null == parsedLookupServiceUri.getScheme() ||                  
           !PeerLookupService.isPeerLookupScheme( parsedLookupServiceUri )) {
            throw new BadLookupServiceURI( lookupServiceUri );
        } // if
        
        return new InetSocketAddress(parsedLookupServiceUri.getHost(), parsedLookupServiceUri.getPort());
    } // urlToInetSocketAddress()

    /**
     * The value is passed unchanged to Future.get as a number of seconds.
     */
    public void setLookupTimeoutSeconds(final long timeoutSeconds) {
        fLookupTimeoutSeconds = timeoutSeconds;
    } // setLookupTimeoutSeconds()


    //
    // Private Methods.
    //

    private PeerSession createSession(final PeerInstance localInstance) {
        // Create peer session.
        final Set activeConnectInfo = Collections.emptySet();
        // Each request gets its own session; the empty set stands where PeerLookupService passes
        // its dispatchers, so this session registers no dispatchers of its own.
        return new PeerSession(fConnectInfo,
                               localInstance,
                               new FatalErrorHandler(false),
                               activeConnectInfo);
    } // createSession()


    private Connection connectToLookupService() throws HandShake.HandShakeException,
                                                       PeerConnector.CouldNotConnectException {
        // Opens an active connection with the shared connect info and local instance; as the
        // throws clause shows, handshake failures surface from this call.
        return new PeerConnector().activelyConnectTo(fConnectInfo, fLocalInstance);
    } // connectToLookupService()


    /**
     * Connects, registers the connection with the given session and returns the remote instance
     * that the request is later addressed to; if addConnection fails, the connection is closed
     * before the exception is rethrown.
     */
    private Instance connectToLookupServiceInstance(final PeerSession peerSession) throws PeerLookupAccessorException,
                                                                                          UnresolvableLookupURLException {
        // Attempt to connect.
        Connection connection;
        try {
            // Unknown host and version mismatch get dedicated exceptions; any other
            // PeerMessagingException becomes CannotConnectToLookupServiceException, or
            // RequiredCertificateNotProvidedException when its direct cause is an SSLException.
            connection = connectToLookupService();
        } catch(PeerConnector.CouldNotConnectUnknownHostException e) {
            // Pass on new AccessorException to be caught by the application code.
            throw new UnresolvableLookupURLException(getLookupServiceURI().toString(), getLookupServiceURI().getHost(), e);
        } catch(HandShake.VersionMismatchException e) {
            throw new PeerLookupVersionMismatchException(getLookupServiceURI(), e);
        } catch(PeerMessagingException e) {
            // Check whether the underlying cause is an SSL exception.
            if( e.getCause() instanceof SSLException ) {
                // Only the immediate cause is checked, so an SSLException nested deeper falls
                // through to the generic connection exception.
                throw new RequiredCertificateNotProvidedException(getLookupServiceURI(), e);
            } // if

            throw new CannotConnectToLookupServiceException(getLookupServiceURI(), e);
        } // try-catch

        // Add to peer session
        try {
            // A failure here means the connection was opened but never handed to the session, so
            // it is closed below; RuntimeException is caught as well so no failure path skips the
            // close.
            peerSession.addConnection(connection);
        } catch(RuntimeException | PeerSession.RemoteConnectionInitException e) {
            // Be defensive catching unexpected exceptions to ensure the connection
            // is closed.
            safeCloseConnection(connection);

            throw new CannotConnectToLookupServiceException(getLookupServiceURI(), e);
        } // catch

        // This instance is what connectSendAndWait later removes from the session.
        return connection.getRemoteInstance();
    } // connectToLookupServiceInstance()

    /**
     * Logs and swallows an IOException from close, so the caller's original failure is the one
     * that propagates.
     */
    private void safeCloseConnection(final Connection connection) {
        // Log and ignore any exceptions.
        try {
            connection.close();
        } catch(IOException e) {
            Log.LOGGER.log(DistcompLevel.TWO, "Failed to close connection to lookup service", e);
        } // catch
    } // safeCloseConnection()


    //
    // Methods to implement Accessor
    //

    @Override
    public Object[] getJobManagers(final String jobManagerName) throws AccessorException {
        // Defaults the release version to 24 and goes through the two-argument overload.
        return getJobManagers(jobManagerName, 24);
    } // getJobManagers()


    @Override
    public Object[] getJobManagers(final String jobManagerName, final int releaseVersion) throws AccessorException {
        // Every lookup method funnels into makeRequest; only the request type differs, and the
        // result is the services array from the remote reply.
        return makeRequest(new JobManagerLookupRequest(jobManagerName, releaseVersion));
    } // getJobManagers()


    @Override
    public Object[] discoverMJS() throws AccessorException {
        return makeRequest(new DiscoveryLookupRequest());

    } // discoverMJS()


    @Override
    public Object[] getMLWorkers(final String mjsName) throws AccessorException {
        return makeRequest(new WorkerLookupRequest(mjsName));

    } // getMLWorkers()


    /**
     * Creates one session per call and shuts it down in finally, so a timeout, a remote error or
     * an IllegalStateException still releases it; concurrent calls get separate sessions but share
     * fLocalInstance.
     */
    private Object[] makeRequest(final ServiceLookupRequest request) throws PeerLookupAccessorException,
                                                                            UnresolvableLookupURLException {
        final PeerSession session = createSession(fLocalInstance);
        try {
            // Connect to the remote instance and send the request.
            return connectSendAndWait(session, request);
        } finally {
            // Always shut down the session so it is not leaked.
            session.normalShutdown();
        } // finally
    } // makeRequest()


    /**
     * Removes the remote instance in finally, before makeRequest shuts the session down; if
     * connecting fails no instance exists and nothing is removed.
     */
    private Object[] connectSendAndWait(final PeerSession session,
                                        final ServiceLookupRequest request) throws PeerLookupAccessorException, UnresolvableLookupURLException {
        final Instance remote = connectToLookupServiceInstance(session);
        try {
            return sendRequestAndWaitForResponse(session, remote, request);
        } finally {
            session.removeInstance(remote);
        } // finally
    } // connectSendAndWait()


    /**
     * Sends the request with a future typed to ServiceLookupResponse and waits on it. A success
     * reply yields its services array, an exception reply becomes RemoteLookupServiceException
     * wrapping the remote AccessorException, and any other type is logged and thrown as
     * IllegalStateException, which is unchecked and passes through the three catch blocks.
     */
    private Object[] sendRequestAndWaitForResponse(final PeerSession session,
                                                   final Instance remote,
                                                   final ServiceLookupRequest request) throws PeerLookupAccessorException {
        final ObservableMessageFuture<ServiceLookupResponse> future =
                new ObservableMessageFuture<ServiceLookupResponse>(ServiceLookupResponse.class);

        // Send the request and block waiting for the future to complete.
        session.getOutputGroup().sendTo(remote, request, future);
        try {
            // Blocks for at most fLookupTimeoutSeconds, 30 by default; with a setting of 5, a
            // service that replies after 6 seconds yields LookupTimedOutException.
            final ServiceLookupResponse response = future.get(fLookupTimeoutSeconds, TimeUnit.SECONDS);
            if(response instanceof ServiceLookupSucceededResponse) {
                return ((ServiceLookupSucceededResponse)response).getServices();
            } else if(response instanceof ServiceLookupExceptionResponse) {
                final ServiceLookupExceptionResponse exceptionResponse = (ServiceLookupExceptionResponse)response;
                throw new RemoteLookupServiceException(getLookupServiceURI(), exceptionResponse.getAccessorException());
            } // if

            Log.LOGGER.log(DistcompLevel.ONE, "Unexpected response type: " + response.getClass());
            throw new IllegalStateException("Unexpected response type: " + response.getClass());
        } catch(InterruptedException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "PeerLookupAccessor: Interrupted while waiting for response.");
            // Restores the interrupt flag that catching InterruptedException cleared, so callers
            // further up can still see the interruption.
            Thread.currentThread().interrupt();
            throw new CannotConnectToLookupServiceException(getLookupServiceURI(), e);
        } catch(ExecutionException e) {
            // Log rather than swallowing silently.
            Log.LOGGER.log(DistcompLevel.ONE, "PeerLookupAccessor: ExecutionException while handling response.", e);
            throw new CannotConnectToLookupServiceException(getLookupServiceURI(), e);
        } catch(TimeoutException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "PeerLookupAccessor: Timed out while waiting for response.");
            // The timeout exception carries only the URI and has no cause attached.
            throw new LookupTimedOutException(getLookupServiceURI());
        } // catch
    } // sendRequestAndWaitForResponse()

    //
    // Standard overrides.
    //

    @Override
    public boolean equals(final Object o) {
        if(this == o) {
            return true;
        } // if

        if(o == null || getClass() != o.getClass()) {
            return false;
        } // if

        final PeerLookupAccessor other = (PeerLookupAccessor)o;

        // Equality depends only on the lookup address: security setting and timeout are ignored,
        // so accessors for the same host and port built with and without SSL compare equal, and
        // two null addresses are equal too.
        final boolean thisHasLocation = fLookupServiceAddress != null;
        final boolean otherHasLocation = other.fLookupServiceAddress != null;

        return thisHasLocation ? fLookupServiceAddress.equals(other.fLookupServiceAddress) : !otherHasLocation;
    } // equals()


    @Override
    // equals() is overridden, so we need to override hashCode.
    public int hashCode() {
        // Matches equals by hashing only the address, with 0 for a null address.
        return fLookupServiceAddress != null ? fLookupServiceAddress.hashCode() : 0;
    } // hashCode()


    @Override
    public String toString() {
        return "PeerLookupAccessor{" + getLookupServiceURI() + '}';
    } // toString()


    private URI getLookupServiceURI() {
        // Rebuilds the URI on every call; InetSocketAddress.getHostName may perform a reverse
        // lookup when the address was created from an IP literal.
        return PeerLookupService.createLookupServiceURI(fLookupServiceAddress.getHostName(),
                                                        fLookupServiceAddress.getPort());
    } // getLookupServiceURI()

    public static boolean isPeerLookupUrl( final String urlString ) {
        try {
            return PeerLookupService.isPeerLookupScheme(new URI(urlString));
        } catch (URISyntaxException exception) {
            return false;
        } // try-catch
    } // isPeerLookupUrl()

    //
    // Nested exception classes
    //
    /**
     * Base class for all peer lookup exceptions.
     *
     * Acts as an adapter to better integrate with our resource bundle messages.
     */
    private static abstract class PeerLookupAccessorException extends AccessorException {

        /**
         * Each exception owns a creator that renders message IDs to text on demand, so the text is
         * produced when getMessage or getLocalizedMessage is called, not at construction.
         */
        private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();

        /**
         * Subclasses supply the message ID for getMessage and getMessageID and the one for
         * getLocalizedMessage; most subclasses here return the same stored ID for both, while
         * RemoteLookupServiceException builds each from the cause's plain or localized message.
         */
        protected abstract BaseMsgID getFilledMessage();
        protected abstract BaseMsgID getFilledLocalizedMessage();

        protected PeerLookupAccessorException() {
        } // PeerLookupAccessorException()

        @Override
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
        } // getLocalizedMessage()

        @Override
        public String getMessage() {
            return fErrorMessageCreator.createMessage(getFilledMessage());
        } // getMessage()

        @Override
        public String getMessageID() {
            // Joins the catalog and message IDs with a colon, giving catalogId:messageId.
            return getFilledMessage().getCatalogId() + ":" + getFilledMessage().getMessageId();
        } // getMessageID()

    }

    /**
     * Peer lookup exception thrown when version is out of range.
     */
    public static final class PeerLookupVersionMismatchException extends PeerLookupAccessorException {
        private static final long serialVersionUID = 7548092689605642522L;
        private final BaseMsgID fMessage;
        
        /**
         * Fills the version message from fixed values rather than from a handshake failure, and
         * sets no cause.
         */
        public PeerLookupVersionMismatchException(final URI uri) {
            fMessage = new mjs.VersionMismatch( uri.toString(),
                                                "R2016a",
                                                Version.getReleaseStringFromNumber(24));
        } // PeerLookupVersionMismatchException
        
        /**
         * Takes both version strings from the handshake failure and keeps it as the cause; this is
         * the constructor that connectToLookupServiceInstance uses.
         */
        public PeerLookupVersionMismatchException(final URI uri, final HandShake.VersionMismatchException e) {
            fMessage = new mjs.VersionMismatch( uri.toString(),
                                                e.getLocalVersion(),
                                                e.getRemoteVersion() );
            initCause(e);
        } // PeerLookupVersionMismatchException()
        
        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessage;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessage;
        }
    } // class PeerLookupVersionMismatchException

    /**
     * Peer lookup exception thrown when the lookup service rejects SSL certificates.
     */
    public static final class RequiredCertificateNotProvidedException extends PeerLookupAccessorException {
        private final BaseMsgID fMessage;

        /**
         * Thrown when the connection failure's direct cause is an SSLException; the message names
         * only the URI, and the original failure stays reachable as the cause.
         */
        public RequiredCertificateNotProvidedException(final URI uri, final Throwable e) {
            fMessage = new mjs.RequiredCertificateNotProvided( uri.toString() );
            initCause(e);
        } // RequiredCertificateNotProvidedException()

        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessage;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessage;
        }
    } // class RequiredCertificateNotProvidedException
    
    /**
     * Peer lookup exception thrown when the lookup URI cannot be parsed.
     */
    public static final class BadLookupServiceURI extends PeerLookupAccessorException {
        private final BaseMsgID fMessage;
        
        public BadLookupServiceURI(final String lookupServiceURI) {
            fMessage = new mjs.InvalidLookupServiceURI(lookupServiceURI);
        } // BadLookupServiceURI()
        
        /**
         * Both constructors produce the same message naming the raw string; only the URI syntax
         * failure passes a cause.
         */
        public BadLookupServiceURI(final String lookupServiceURI, final Throwable throwable) {
            fMessage = new mjs.InvalidLookupServiceURI(lookupServiceURI);
            initCause(throwable);
        } // BadLookupServiceURI()

        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessage;
        } // getFilledMessage()

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessage;
        } // getFilledLocalizedMessage()
    }// BadLookupServiceURI
    
    /**
     * Peer lookup exception thrown when the lookup service cannot be connected to.
     */
    public static final class CannotConnectToLookupServiceException extends PeerLookupAccessorException {
        private final BaseMsgID fMessage;
        
        /**
         * The message carries the full URI and, separately, its host; this is the catch-all for
         * connection, session, interruption and execution failures.
         */
        public CannotConnectToLookupServiceException(final URI lookupServiceURI, final Throwable throwable) {
            fMessage = new mjs.CannotConnectToLookupService( lookupServiceURI.toString(),
                                                             lookupServiceURI.getHost() );
            initCause(throwable);
        } // CannotConnectToLookupServiceException()

        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessage;
        } // getFilledMessage()

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessage;
        } // getFilledLocalizedMessage()
    }// CannotConnectToLookupServiceException

    /**
     * Peer lookup exception that wraps an exception reported by the remote lookup service.
     */
    public static final class RemoteLookupServiceException extends PeerLookupAccessorException {

        private final URI fLookupServiceURI;

        /**
         * Stores the URI but no message ID; the text is built from the remote AccessorException
         * held as the cause.
         */
        public RemoteLookupServiceException(final URI lookupServiceURI, final AccessorException e) {
            fLookupServiceURI = lookupServiceURI;
            initCause(e);
        } // RemoteLookupServiceException()


        @Override
        protected BaseMsgID getFilledMessage() {
            // Built afresh on each call from the cause's message, so the remote service's own
            // wording is embedded in the local message.
            return new mjs.ExceptionFromRemoteLookupService( fLookupServiceURI.toString(),
                                                             getCause().getMessage() );
        } // getFilledMessage()

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.ExceptionFromRemoteLookupService( fLookupServiceURI.toString(),
                                                             getCause().getLocalizedMessage() );
        } // getFilledLocalizedMessage()
    } // RemoteLookupServiceException


    /**
     * Peer lookup exception that indicates the lookup timed out.
     */
    private static final class LookupTimedOutException extends PeerLookupAccessorException {
        private final BaseMsgID fMessage;

        /**
         * Package-private constructor used only on timeout; callers see it through the
         * AccessorException declared by the public lookup methods.
         */
        LookupTimedOutException(final URI lookupServiceURI) {
            fMessage = new mjs.LookupTimedOut(lookupServiceURI.toString());
        } // LookupTimedOutException()

        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessage;
        } // getFilledMessage()

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessage;
        } // getFilledLocalizedMessage()
    } // class LookupTimedOutException
}
