/*
 * Answers job-manager and discovery queries by asking a remote peer lookup service over a
 * peer-messaging connection. Each public query builds a request object and passes it to
 * makeRequest, which opens a new session. connectSendAndWait then connects and registers the
 * remote instance, and sendRequestAndWaitForResponse sends the request and blocks on a future
 * until the configured timeout. The finally blocks unwind in reverse order: first the remote
 * instance is removed, then the session is shut down. Connection and response failures become
 * nested AccessorException subclasses, whose messages are built from message IDs that include the
 * lookup service URI.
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
 * Accessor that will query a service via a {@link PeerLookupService}.
 */
public final class PeerLookupAccessor implements Accessor
{
    /**
     * Address of the lookup service. It is the only input to equals and hashCode, and the source
     * of the URI used in every error message.
     */
    private final InetSocketAddress fLookupServiceAddress;
    /**
     * Local peer identity, reused by every session this accessor creates. It is built with
     * PeerLookupService.LOOKUP_SERVICE_GROUP_UUID, so it is in the same group as the service.
     */
    private final PeerInstance fLocalInstance;
    /**
     * Built once in the constructor and reused for every connection attempt and every session.
     */
    private final ServerSocketConnectInfo fConnectInfo;
    /**
     * Seconds that sendRequestAndWaitForResponse waits for a reply. Defaults to 30 and can be
     * changed through setLookupTimeoutSeconds.
     */
    private long fLookupTimeoutSeconds = 30;

    /**
     * Create a PeerLookupAccessor to query the given host/port, using SSL to connect.
     * @param host
     * @param port
     * @throws AccessorException
     */
    public PeerLookupAccessor(String host, int port) throws AccessorException
    {
        // InetSocketAddress tries to resolve the host here. A host that does not resolve still
        // yields an unresolved address, and an out-of-range port throws IllegalArgumentException.
        this(new InetSocketAddress(host, port), true);
    }

    /**
     * Create a PeerLookupAccessor to query the given address.
     * @param address
     * @param useSSL true to connect using SSL
     * @throws AccessorException
     */
    public PeerLookupAccessor(final InetSocketAddress address, boolean useSSL) throws PeerLookupAccessorException
    {
        fLookupServiceAddress = address;
        // A random instance UUID is drawn per accessor, so two accessors for the same address
        // still present distinct local instances.
        final UUID ideallyThisWouldNotBeAnIssue = UUID.randomUUID();
        fLocalInstance = new PeerInstance(ProtocolId.MJS, PeerLookupService.LOOKUP_SERVICE_GROUP_UUID,
                ideallyThisWouldNotBeAnIssue);
        final ConnectorSecurityDescription connectorSecurityDescription;
        // The choice between the SSL and the plain connector description is fixed for the
        // accessor's lifetime, because fConnectInfo is final and built only here.
        if (useSSL) {
            connectorSecurityDescription
                    = new JobManagerConnectorSSLSecurityDescription(true, false);
        } else {
            connectorSecurityDescription
                    = new ConnectorPlainSecurityDescription();
        }
        // The connect info targets fLookupServiceAddress within the group of fLocalInstance, which
        // is the lookup-service group.
        fConnectInfo = ServerSocketConnectInfo.createServerSocketConnectInfo(DirectCommunicationGroup.class,
                fLookupServiceAddress, fLocalInstance.getGroupUuid(), connectorSecurityDescription,
                60_000L,
                Long.MAX_VALUE, 5);
    }

    /**
     * Create a PeerLookupAccessor to query the given URL.
     * @param url
     * @throws PeerLookupAccessorException
     */
    public PeerLookupAccessor(final String url) throws PeerLookupAccessorException
    {
        // The URL is parsed and checked before this() delegates, so an invalid URL throws
        // BadLookupServiceURI and no instance is built.
        this(urlToInetSocketAddress(url), true);
    }

    private static InetSocketAddress urlToInetSocketAddress(String url) throws BadLookupServiceURI {
        URI uri;

        try {
            uri = new URI(url);
        } catch (java.net.URISyntaxException e) {
            throw new BadLookupServiceURI(url, e);
        }

        // getHost is null for opaque URIs and for authorities the URI class cannot parse as
        // server-based, such as host names with underscores.
        if (uri.getHost() == null)
            throw new BadLookupServiceURI(url);

        // getPort returns -1 when no port is written; no default port is filled in for this
        // scheme.
        if (uri.getPort() == -1)
            throw new BadLookupServiceURI(url);

        if (uri.getScheme() == null || !PeerLookupService.isPeerLookupScheme(uri))
            throw new BadLookupServiceURI(url);

        return new InetSocketAddress(uri.getHost(), uri.getPort());
    }

    /**
     * Set the number of seconds to wait before timing out a query.
     * @param timeoutSeconds
     */
    public void setLookupTimeoutSeconds(final long timeoutSeconds)
    {
        // Takes effect on the next query, because the value is read only when
        // sendRequestAndWaitForResponse calls future.get.
        fLookupTimeoutSeconds = timeoutSeconds;
    }

    private PeerSession createSession(final PeerInstance localInstance)
    {
        // No dispatchers are registered on the client side; the reply reaches the future passed to
        // sendTo.
        final Set emptyDispatchers = Collections.emptySet();
        return new PeerSession(fConnectInfo, localInstance, new FatalErrorHandler(false), emptyDispatchers);
    }

    /**
     * Opens a connection, registers it with the session and returns the remote instance that
     * requests are sent to. Failures are classified as follows: an unknown host becomes
     * UnresolvableLookupURLException, a handshake version mismatch becomes
     * PeerLookupVersionMismatchException, an SSLException cause becomes
     * RequiredCertificateNotProvidedException, and anything else becomes
     * CannotConnectToLookupServiceException.
     */
    private Instance connectToLookupServiceInstance(final PeerSession peerSession)
            throws PeerLookupAccessorException, UnresolvableLookupURLException {
        final PeerConnector connector = new PeerConnector();
        final Connection connection;
        try {
            connection = connector.activelyConnectTo(fConnectInfo, fLocalInstance);
        } catch (PeerConnector.CouldNotConnectUnknownHostException e) {
            throw new UnresolvableLookupURLException(getLookupServiceURI().toString(),
                    getLookupServiceURI().getHost(),
                    e);
        } catch (HandShake.VersionMismatchException e) {
            throw new PeerLookupVersionMismatchException(getLookupServiceURI(), e);
        } catch (PeerMessagingException e) {
            // Only the direct cause is inspected. An SSLException nested deeper falls through to
            // CannotConnectToLookupServiceException.
            if (e.getCause() instanceof SSLException) {
                throw new RequiredCertificateNotProvidedException(getLookupServiceURI(), e);
            } else {
                throw new CannotConnectToLookupServiceException(getLookupServiceURI(), e);
            }
        }

        try {
            peerSession.addConnection(connection, connector);
        } catch (RuntimeException | PeerSession.RemoteConnectionInitException e) {
            // The session did not accept the connection, so it is closed here before the failure
            // is rethrown.
            safeCloseConnection(connection);
            throw new CannotConnectToLookupServiceException(getLookupServiceURI(), e);
        }
        return connection.getRemoteInstance();
    }

    /**
     * Close failures are only logged, so the caller goes on to throw the original connection error
     * rather than the IOException.
     */
    private void safeCloseConnection(final Connection connection) {
        try {
            connection.close();
        } catch (IOException e) {
            Log.LOGGER.log(DistcompLevel.TWO, "Failed to close connection to lookup service", e);
        }
    }

    @Override
    public Object[] getJobManagers(final String name) throws AccessorException
    {
        // Uses the local Version.VERSION_NUM as the minimum version a job manager must have.
        return getJobManagers(name, Version.VERSION_NUM);
    }

    @Override
    public Object[] getJobManagers(final String name, final int minimumVersion) throws AccessorException
    {
        return makeRequest(new JobManagerLookupRequest(name, minimumVersion));
    }

    @Override
    public Object[] discoverMJS() throws AccessorException
    {
        return makeRequest(new DiscoveryLookupRequest());
    }

    private Object[] makeRequest(final ServiceLookupRequest request) throws  PeerLookupAccessorException, UnresolvableLookupURLException {
        // The session lives for this single request; the finally block shuts it down whether the
        // lookup returns or throws.
        final PeerSession peerSession = createSession(fLocalInstance);
        try {
            return connectSendAndWait(peerSession, request);
        } finally {
            peerSession.normalShutdown();
        }
    }

    private Object[] connectSendAndWait(final PeerSession peerSession, final ServiceLookupRequest request) throws PeerLookupAccessorException, UnresolvableLookupURLException {
        final Instance instance = connectToLookupServiceInstance(peerSession);
        try {
            return sendRequestAndWaitForResponse(peerSession, instance, request);
        } finally {
            // Runs before makeRequest shuts the session down, so the instance is detached even
            // when the send or the wait fails.
            peerSession.removeInstance(instance);
        }
    }

    /**
     * Outcomes are as follows. A success response returns its services. An exception response is
     * rethrown as RemoteLookupServiceException. Any other type throws IllegalStateException.
     * Interrupt and ExecutionException throw CannotConnectToLookupServiceException. A timeout
     * throws LookupTimedOutException.
     */
    private Object[] sendRequestAndWaitForResponse(final PeerSession peerSession, final Instance instance, final ServiceLookupRequest request) throws PeerLookupAccessorException {
        // Passed to sendTo, so the reply to this request completes this future.
        final ObservableMessageFuture<ServiceLookupResponse> future
                = new ObservableMessageFuture<>(ServiceLookupResponse.class);
        peerSession.getOutputGroup().sendTo(instance, request, future);

        Object[] result;
        try {
            final ServiceLookupResponse response = future.get(fLookupTimeoutSeconds, TimeUnit.SECONDS);

            if (response instanceof ServiceLookupSucceededResponse) {
                result =  ((ServiceLookupSucceededResponse)response).getServices();
            }
            else if (response instanceof ServiceLookupExceptionResponse) {
                final ServiceLookupExceptionResponse e2 = (ServiceLookupExceptionResponse)response;
                // The remote AccessorException becomes the cause, and getFilledMessage embeds its
                // message in the wrapper's message.
                throw new RemoteLookupServiceException(getLookupServiceURI(), e2.getAccessorException());
            }
            else {
                Log.LOGGER.log(DistcompLevel.ONE, "Unexpected response type: " + response.getClass());
                // IllegalStateException is unchecked, so it is not one of the AccessorException
                // types that callers declare.
                throw new IllegalStateException("Unexpected response type: " + response.getClass());
            }
        }
        catch (InterruptedException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "PeerLookupAccessor: Interrupted while waiting for response.");
            // Restores the interrupt flag so callers can still detect the interrupt.
            Thread.currentThread().interrupt();
            // Every interrupt becomes a connection failure for the caller, with the interrupt flag
            // set again on the line before.
            throw new CannotConnectToLookupServiceException(getLookupServiceURI(), e);
        }
        catch (ExecutionException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "PeerLookupAccessor: ExecutionException while handling response.", e);
            throw new CannotConnectToLookupServiceException(getLookupServiceURI(), e);
        }
        catch (TimeoutException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "PeerLookupAccessor: Timed out while waiting for response.");
            // Only a timeout maps to LookupTimedOutException. The TimeoutException is not attached
            // as its cause.
            throw new LookupTimedOutException(getLookupServiceURI());
        }
        return result;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        final PeerLookupAccessor rhs = (PeerLookupAccessor) other;
        final boolean skip = (fLookupServiceAddress != null);
        final boolean otherSkip = (rhs.fLookupServiceAddress != null);
        // When skip is true the addresses are compared. When skip is false this address is null,
        // and the result is true only if the other address is null as well.
        return skip ? fLookupServiceAddress.equals(rhs.fLookupServiceAddress) : !otherSkip;
    }

    @Override
    public int hashCode() {
        // Hashes only the address, matching equals.
        return (fLookupServiceAddress != null) ? fLookupServiceAddress.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "PeerLookupAccessor{" + getLookupServiceURI() + '}';
    }

    /**
     * Rebuilt on every call. getHostName may do a reverse lookup when the address came from an IP
     * literal, and a host the URI class rejects makes createLookupServiceURI throw
     * IllegalArgumentException.
     */
    private URI getLookupServiceURI() {
        return PeerLookupService.createLookupServiceURI(fLookupServiceAddress.getHostName(), fLookupServiceAddress.getPort());
    }

    public static boolean isPeerLookupUrl(final String urlStr) {
        try {
            return PeerLookupService.isPeerLookupScheme(new URI(urlStr));
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Base for this class's errors. Subclasses supply message IDs, and the XMLMessageCreator turns
     * them into the message, the localized message and the message ID on each call rather than
     * storing strings.
     */
    private static abstract class PeerLookupAccessorException extends AccessorException
    {
        private static final long serialVersionUID = 7311210447549558182L;
        private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();

        protected abstract BaseMsgID getFilledMessage();
        protected abstract BaseMsgID getFilledLocalizedMessage();

        PeerLookupAccessorException() {}

        @Override
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
        }

        @Override
        public String getMessage() {
            return fErrorMessageCreator.createMessage(getFilledMessage());
        }

        /**
         * The message ID is derived from the non-localized message ID object.
         */
        @Override
        public String getMessageID() {
            return fErrorMessageCreator.createMessageID(getFilledMessage());
        }
    }

    /**
     * Client connected successfully, but there is a version mismatch.
     */
    public static final class PeerLookupVersionMismatchException extends PeerLookupAccessorException
    {
        private static final long serialVersionUID = 7548092689605642522L;
        private final BaseMsgID fMessage;

        PeerLookupVersionMismatchException(URI lookupServiceURI) {
            fMessage = new mjs.VersionMismatch(lookupServiceURI.toString(), "R2016a", Version.getReleaseStringFromNumber(Version.VERSION_NUM));
        }

        /**
         * The local and remote versions shown in the message are taken from the handshake
         * exception.
         */
        PeerLookupVersionMismatchException(URI lookupServiceURI, HandShake.VersionMismatchException e) {
            fMessage = new mjs.VersionMismatch(lookupServiceURI.toString(), e.getLocalVersion(), e.getRemoteVersion());
            initCause(e);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessage;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessage;
        }
    }

    /**
     * Client did not provide a certificate.
     */
    public static final class RequiredCertificateNotProvidedException extends PeerLookupAccessorException {
        private static final long serialVersionUID = -6784399316195267422L;
        private final BaseMsgID fMessage;

        RequiredCertificateNotProvidedException(URI lookupServiceURI, Throwable e) {
            fMessage = new mjs.RequiredCertificateNotProvided(lookupServiceURI.toString());
            initCause(e);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessage;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessage;
        }
    }

    /**
     * Given URL could not be parsed as a peer-lookup URL.
     */
    public static final class BadLookupServiceURI extends PeerLookupAccessorException {
        private static final long serialVersionUID = -2599559633255174313L;
        private final BaseMsgID fMessage;

        BadLookupServiceURI(String url) {
            fMessage = new mjs.InvalidLookupServiceURI(url);
        }

        BadLookupServiceURI(String url, Throwable cause) {
            fMessage = new mjs.InvalidLookupServiceURI(url);
            initCause(cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessage;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessage;
        }
    }

    /**
     * Could not connect to the lookup service or add the connection to the session.
     */
    public static final class CannotConnectToLookupServiceException extends PeerLookupAccessorException {
        private static final long serialVersionUID = 1918310911985209597L;
        private final BaseMsgID fMessage;

        CannotConnectToLookupServiceException(URI lookupServiceURI, Throwable cause) {
            // The message is given both the full URI and its host.
            fMessage = new mjs.CannotConnectToLookupService(lookupServiceURI.toString(), lookupServiceURI.getHost());
            initCause(cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessage;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessage;
        }
    }

    /**
     * An exception was thrown by the lookup service.
     */
    public static final class RemoteLookupServiceException extends PeerLookupAccessorException {
        private static final long serialVersionUID = 3767110839454977486L;
        /**
         * Stores the URI rather than a finished message, because the message is built from the
         * cause, which initCause sets in the constructor.
         */
        private final URI fLookupServiceURI;

        RemoteLookupServiceException(URI lookupServiceURI, AccessorException cause) {
            fLookupServiceURI = lookupServiceURI;
            initCause(cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            // The text comes from the cause's getMessage; the localized variant below uses the
            // cause's getLocalizedMessage instead.
            return new mjs.ExceptionFromRemoteLookupService(fLookupServiceURI.toString(), getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.ExceptionFromRemoteLookupService(fLookupServiceURI.toString(), getCause().getLocalizedMessage());
        }
    }

    /**
     * Private, so outside code can catch it only through the public AccessorException type.
     */
    private static final class LookupTimedOutException extends PeerLookupAccessorException {
        private static final long serialVersionUID = 6254620311828435211L;
        private final BaseMsgID fMessage;

        LookupTimedOutException(URI lookupServiceURI) {
            fMessage = new com.mathworks.resources.parallel.cluster.mjs.LookupTimedOut(lookupServiceURI.toString());
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessage;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessage;
        }
    }
}
