/*
 * Creates and pools JSch SSH sessions for the remote layer through one shared LeaseSource whose
 * factory builds a LeaseMonitor around each new session. The factory reads the port, credential,
 * known-hosts file, strict host key checking flag and idle timeout from the ParameterMap, and
 * falls back to each SshParameter's suggested value where a key is absent. A password or
 * identity-file credential decides how the session authenticates; any other credential type fails.
 * JSch failures are wrapped in error-coded exceptions whose message arguments come from the stored
 * values and from the cause's localized message. JSch's own log output is sent to the remote
 * layer's logger at mapped levels.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Logger;
import com.jcraft.jsch.Session;
import com.mathworks.toolbox.distcomp.remote.Credential;
import com.mathworks.toolbox.distcomp.remote.CredentialException;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.IdentityFileCredential;
import com.mathworks.toolbox.distcomp.remote.IdentityFileCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.Password;
import com.mathworks.toolbox.distcomp.remote.PasswordCredential;
import com.mathworks.toolbox.distcomp.remote.PasswordCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.spi.LeaseMonitor;
import com.mathworks.toolbox.distcomp.remote.spi.LeaseMonitorFactory;
import com.mathworks.toolbox.distcomp.remote.spi.LeaseSource;

import java.io.File;

public final class JSchSessionLeaseSource {
    
    /**
     * Shared pool from which callers lease sessions; every session in it is built by
     * JSchLeaseSessionMonitorFactory.
     */
    public static final LeaseSource<JSchLeasableSession> INSTANCE =
        new LeaseSource<JSchLeasableSession>(new JSchLeaseSessionMonitorFactory());
    
    /**
     * Maximum number of channels leased from one session.
     */
    private static final int CHANNEL_LIMIT = 10;
    
    /**
     * Holds only static members, so it is never instantiated.
     */
    private JSchSessionLeaseSource() {
    }
    
    /**
     * Called by the LeaseSource when it needs a new pooled session. It creates the session and
     * wraps it in a monitor that allows up to CHANNEL_LIMIT channels and disconnects after the
     * configured idle time.
     */
    private static final class JSchLeaseSessionMonitorFactory 
        implements LeaseMonitorFactory<JSchLeasableSession> {
        
        public LeaseMonitor<JSchLeasableSession> newLeaseMonitor(String aLogId, 
                                                                 ParameterMap aParameters, 
                                                                 LeaseSource<JSchLeasableSession> aLeaseSource)
            throws DispatchException {
            
            final JSchLeasableSession session =
                getJSchLeasableSession(aLogId, aParameters);
            final int limit = getIdleSecondsBeforeDisconnect(aParameters);
            return new LeaseMonitor<JSchLeasableSession>(session, aLeaseSource, aLogId,
                                                         aParameters, CHANNEL_LIMIT,
                                                         limit);
        }
        
    }

    /**
     * Returns the idle timeout in seconds. An explicit parameter wins over the suggested default,
     * even when that parameter is zero.
     */
    private static int getIdleSecondsBeforeDisconnect(final ParameterMap aParameters) {
        int result =
            SshParameter.IDLE_SECONDS_BEFORE_DISCONNECT.getSuggestedValue();
        if (aParameters.containsKey(SshParameter.IDLE_SECONDS_BEFORE_DISCONNECT)) {
            result =
                aParameters.get(SshParameter.IDLE_SECONDS_BEFORE_DISCONNECT);
        }
        return result;
    }
    
    /**
     * Credential failures become CouldNotConnectJSchSessionException tagged with the log id.
     * ProtocolDispatchExceptions from session setup pass through unchanged.
     */
    private static JSchLeasableSession getJSchLeasableSession(String aLogId, ParameterMap aParameters)
        throws ProtocolDispatchException {
        final String logIdString = aLogId + ": ";
        try {
            final Session session = 
                createJSchSession(aLogId, aParameters);
            return new JSchLeasableSession(session);
        } catch (CredentialException e) {
            throw new CouldNotConnectJSchSessionException(logIdString, e);
        }
    }
    
    private static final class CouldNotConnectJSchSessionException 
        extends ProtocolDispatchException {

        private final String fLogIdString;
        
        CouldNotConnectJSchSessionException(final String aLogIdString, 
                                            final CredentialException aCause) {
            super(SpiRemoteErrorCode.CouldNotConnectJSchSession, aCause);
            fLogIdString = aLogIdString;
        }
        
        protected Object[] getMessageArguments() {
            return new Object[] {fLogIdString };
        }
    }

    /**
     * Builds an unconnected Session. Authentication data, known hosts and host key checking are
     * all set here, before the caller connects.
     */
    private static Session createJSchSession(final String aLogId, 
                                             final ParameterMap aParameters)
        throws CredentialException, ProtocolDispatchException {
        
        final String logIdString = aLogId + ": ";
        // JSch.setLogger is static, so it applies to every JSch instance in the JVM, and each new
        // session replaces the log prefix that earlier sessions set.
        JSch.setLogger(new JSchToJavaLogger(logIdString));
        
        final JSch jsch = new JSch();
        int port = SshParameter.PORT.getSuggestedValue();
        if (aParameters.containsKey(SshParameter.PORT)) {
            port = aParameters.get(SshParameter.PORT);
        }

        final Session result;
        // The credential's concrete type picks the branch. A null credential matches neither
        // instanceof test and ends as UnrecognizedCredentialException.
        Credential credential =
            aParameters.get(SshParameter.SSH_CREDENTIAL);

        if (credential instanceof PasswordCredential) {
            PasswordCredential pwc =
                (PasswordCredential) credential;
            // aLogId is passed as the host name for the session.
            result =
                createSession(pwc.getParameterMap().get(PasswordCredentialDescription.USERNAME),
                              aLogId, port, jsch);
            final Password password =
                pwc.getParameterMap().get(PasswordCredentialDescription.PASSWORD);
            // The session already exists at this point, and its toString value goes into the
            // exception message.
            if (password == null) {
                throw new NullPasswordJSchSessionException(result);
            }
            result.setPassword(password.getPassword());
        } else if (credential instanceof IdentityFileCredential) {
            IdentityFileCredential ifc =
                (IdentityFileCredential) credential;
            result =
                createSession(ifc.getParameterMap().get(IdentityFileCredentialDescription.USERNAME), aLogId, port, jsch);
            File identityFile =
                ifc.getParameterMap().get(IdentityFileCredentialDescription.IDENTITY_FILE);
            // A null or empty passphrase leaves passphraseBytes null, so JSch receives null rather
            // than an empty array.
            byte[] passphraseBytes = null;
            final Password passwordOrNull =
                ifc.getParameterMap().get(IdentityFileCredentialDescription.PASSPHRASE);
            if (passwordOrNull != null && !passwordOrNull.isEmpty()) {
                passphraseBytes =
                    passwordOrNull.getPassword();
            }
            try {
                jsch.addIdentity(identityFile.getAbsolutePath(), passphraseBytes);
            } catch (JSchException e) {
                throw new IdentityFileCredentialException(e);
            }
        } else {
            throw new UnrecognizedCredentialException();
        }
        final File knownHosts =
            aParameters.get(SshParameter.KNOWN_HOSTS);
        // Known hosts are loaded only when the parameter holds a file; otherwise JSch keeps its
        // defaults.
        if (knownHosts != null) {
            try {
                jsch.setKnownHosts(knownHosts.toString());
            } catch (JSchException e) {
                throw new SetKnownHostsException(knownHosts, e);
            }
        }
        
        // Defaults to false, which gives "no", when the parameter is absent. A true value gives
        // "yes".
        boolean strictHostKeyChecking = false;
        if (aParameters.containsKey(SshParameter.STRICT_HOST_KEY_CHECKING)) {
            strictHostKeyChecking = 
                aParameters.get(SshParameter.STRICT_HOST_KEY_CHECKING);
        }
        String strictSHKC = "no";
        if (strictHostKeyChecking) {
            strictSHKC = "yes";
        }
        result.setConfig("StrictHostKeyChecking", strictSHKC);
        
        return result;
    }
    
    /**
     * Stores the session's string form at construction, so the message does not keep the Session
     * object alive.
     */
    private static final class NullPasswordJSchSessionException extends CredentialException {
        
        private final String fSession;
        
        NullPasswordJSchSessionException(final Session aSession) {
            super(SpiRemoteErrorCode.NullPasswordJSchSession);
            fSession = aSession.toString();
        }
        
        protected Object[] getMessageArguments() {
            return new Object[] { fSession};
        }
    }
    
    private static final class IdentityFileCredentialException extends CredentialException {
        
        IdentityFileCredentialException(final JSchException aException) {
            super(SpiRemoteErrorCode.IdentityFileCredential, aException);
        }
        
        /**
         * The constructor always passes a JSchException as the cause, so this cast holds.
         */
        protected Object[] getMessageArguments() {
            final JSchException jschException = (JSchException) getCause();
            return new Object[] { jschException.getLocalizedMessage() };
        }
    }
    
    private static final class UnrecognizedCredentialException extends CredentialException {
        
        UnrecognizedCredentialException() {
            super(SpiRemoteErrorCode.UnrecognizedCredential);
        }
        
        /**
         * Shared empty argument array, because this error message takes no arguments.
         */
        private static final Object[] OBJECTS = new Object[0];
        
        protected Object[] getMessageArguments() {
            return OBJECTS;
        }
    }
    
    private static final class SetKnownHostsException extends ProtocolDispatchException {
        
        private final File fKnownHosts;
        
        SetKnownHostsException(final File aKnownHosts,
                               final JSchException aException) {
            super(SpiRemoteErrorCode.SetKnownHosts, aException);
            fKnownHosts = aKnownHosts;
        }
        
        protected Object[] getMessageArguments() {
            final JSchException jschException = (JSchException) getCause();
            return new Object[] {
                fKnownHosts,
                jschException.getLocalizedMessage() };
        }
    }

    /**
     * Converts JSch's checked exception into a dispatch exception that records the user, host and
     * port for the message.
     */
    private static Session createSession(final String aUser, 
                                         final String aHostname, 
                                         final int aPort, 
                                         final JSch aJsch) throws ProtocolDispatchException {
        try {
            return aJsch.getSession(aUser, aHostname, aPort);
        } catch (JSchException e) {
            throw new CanNotCreateSshSessionException(aUser, aHostname, aPort, e);
        }
    }
    
    private static final class CanNotCreateSshSessionException extends ProtocolDispatchException {
        private final String fUser;
        private final String fHostname;
        private final int fPort;
        CanNotCreateSshSessionException(final String aUser, 
                                        final String aHostname, 
                                        final int aPort,
                                        final JSchException aException) {
            super(SpiRemoteErrorCode.CanNotCreateSshSession, aException);
            fUser = aUser;
            fHostname = aHostname;
            fPort = aPort;
        }
        
        protected Object[] getMessageArguments() {
            final JSchException jschException = (JSchException) getCause();
            return new Object[] {
                fUser, fHostname, fPort, jschException.getLocalizedMessage() };
        }
    }

    /**
     * Builds a monitor outside the shared pool by passing a null LeaseSource, for callers in this
     * package that manage the session themselves.
     */
    static LeaseMonitor<JSchLeasableSession> createForTunnelFuture(final String aLogId, 
                                                                   final ParameterMap aParameters) 
        throws DispatchException {
        return new JSchLeaseSessionMonitorFactory()
                                   .newLeaseMonitor(aLogId, aParameters, null);
    }
    
    /**
     * Reports every level as enabled, so the remote layer's logger alone decides what is kept.
     * DEBUG and INFO map to finest, WARN to fine, and ERROR and FATAL to warning.
     */
    private static final class JSchToJavaLogger implements Logger {
        
        private final String fLogIdString;

        JSchToJavaLogger(final String aLogIdString) {
            fLogIdString = aLogIdString;
        }
        
        public boolean isEnabled(final int level) {
            return true;
        }

        public void log(int level, String message) {
            switch (level) {
            case Logger.DEBUG :
            case Logger.INFO :
                com.mathworks.toolbox.distcomp.remote.Logger.LOGGER.finest(fLogIdString + message);
                break;
            case Logger.WARN :
               com.mathworks.toolbox.distcomp.remote.Logger.LOGGER.fine(fLogIdString + message);
               break;
            case Logger.ERROR :
            case Logger.FATAL :
                com.mathworks.toolbox.distcomp.remote.Logger.LOGGER.warning(fLogIdString + message);
                break;
            // Any level outside JSch's five is logged at finest first. When assertions are enabled
            // the assert then throws AssertionError, so the warning line runs only when assertions
            // are off.
            default:
                com.mathworks.toolbox.distcomp.remote.Logger.LOGGER.finest(fLogIdString + message);
                assert (false) : "JSch added log level " + level;
                com.mathworks.toolbox.distcomp.remote.Logger.LOGGER.warning("New log level from JSch: " + level + " " + message);
                break;
            }
        }
        
    }

}
