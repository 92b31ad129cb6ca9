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

/**
 * Access and control of JSch session leases.
 * 
 * Sessions are created per hostname and parameter map, and are shared 
 * between commands through leases.
 */
public final class JSchSessionLeaseSource {
    
    /**
     * The underlying lease source, which is used to implement most of the 
     * work we do here.
     */
    public  static final LeaseSource<JSchLeasableSession>  INSTANCE;
    
    static {
        JSchLeaseSessionMonitorFactory monitorFactory = new JSchLeaseSessionMonitorFactory();
        INSTANCE = new LeaseSource<JSchLeasableSession>(monitorFactory);
    }
    
    /**
     * Limit the number of channels open on a given session.
     */
    private static final int CHANNEL_LIMIT = 10;
    
    /**
     * Class that constructs a lease monitor around a new JSch session.
     */
    private static final class JSchLeaseSessionMonitorFactory implements LeaseMonitorFactory<JSchLeasableSession> {
        /**
         * Creates a new LeaseMonitor for a new JSchLeasableSession.
         */
        @Override
        public LeaseMonitor<JSchLeasableSession> newLeaseMonitor(String 
                logIdString, 
                ParameterMap     parameters,
                LeaseSource<JSchLeasableSession> parentLeaseSource)
            throws DispatchException 
        {
            JSchLeasableSession result;
            LeaseMonitor<JSchLeasableSession> toReturn;
            
            result = getJSchLeasableSession(logIdString, 
                    parameters);
                
            int idleSecondsBeforeDisconnect = getIdleSecondsBeforeDisconnect(parameters);

            toReturn = new LeaseMonitor<>(result, 
                    parentLeaseSource,
                    logIdString, 
                    parameters, CHANNEL_LIMIT,
                    idleSecondsBeforeDisconnect);
            return toReturn;
        }
    }
    
    
    /**
     * Method that reads the ssh session parameter from the parameter map
     * 
     * @param parameters Parameter map
     * @return The number of idle seconds before an ssh session is disconnected.
     */
    private static int getIdleSecondsBeforeDisconnect(ParameterMap parameters) {
        int idleSecondsBeforeDisconnect = JSchParameter.IDLE_SECONDS_BEFORE_DISCONNECT
            .getSuggestedValue().intValue();
        
        if (parameters.containsKey(JSchParameter.IDLE_SECONDS_BEFORE_DISCONNECT)) {
            idleSecondsBeforeDisconnect = parameters.get(JSchParameter.IDLE_SECONDS_BEFORE_DISCONNECT)
                .intValue();
        }
        
        return idleSecondsBeforeDisconnect;
    }
    
    
    /**
     * Method to create a JSchLeasableSession
     * 
     * @param logIdString     - hostname, also used for log messages
     * @param parameters      - Map of parameters for the session
     *
     * @return a JSchLeasableSession wrapping an unconnected session
     * 
     * @throws ProtocolDispatchException if the session couldn't be created 
     */        
    private static JSchLeasableSession getJSchLeasableSession(String 
            logIdString, 
            ParameterMap parameters)
        throws ProtocolDispatchException 
    {
        String logString = logIdString + ": ";
        
        JSchLeasableSession result;
        
        try {
            // Construct the JSch session
            Session session = createJSchSession(logIdString, parameters);
            
            // Construct the JSch proxy 
            result = new JSchLeasableSession(session);
        } catch (CredentialException e) {
            throw new ProtocolDispatchException(logString + 
                " could not connect session.",
                e);
        }
        
        return result;
    }

    /**
     * Returns an unconnected session
     * @param logIdString hostname, also used for log messages
     * @param parameters
     * @return the unconnected session
     * @throws CredentialException 
     */
    private static Session createJSchSession(String logIdString, 
            ParameterMap parameters)
        throws CredentialException, 
            ProtocolDispatchException 
    {
        String logString = logIdString + ": ";
        
        JSch.setLogger( new JSchToJavaLogger(logString) );
        
        JSch jsch = new JSch();
        int port = JSchParameter.PORT.getSuggestedValue().intValue();
        if (parameters.containsKey(JSchParameter.PORT)) {
            port = parameters.get(JSchParameter.PORT).intValue();
        }
        Credential credential = parameters.get(JSchParameter.JSCH_CREDENTIAL);
        Session session;
        if (credential instanceof PasswordCredential) {
            PasswordCredential passwordCredential = (PasswordCredential) credential;
            session = createSession(passwordCredential.getParameterMap().get(PasswordCredentialDescription.USERNAME), 
                    logIdString, port, jsch);
            Password password = passwordCredential.getParameterMap().get(PasswordCredentialDescription.PASSWORD);
            if (password==null) {
                throw new CredentialException("Password is null.");
            } else {
                session.setPassword(password.getPassword());
            }
        } else if (credential instanceof IdentityFileCredential) {
            IdentityFileCredential identityFileCredential = (IdentityFileCredential) credential;
            session = createSession(identityFileCredential.getParameterMap().get(IdentityFileCredentialDescription.USERNAME), 
                    logIdString, port, jsch);
            File identityFile = identityFileCredential.getParameterMap().get(IdentityFileCredentialDescription.IDENTITY_FILE);
            byte[] password = null;
            Password thePassphrase = identityFileCredential.getParameterMap().get(IdentityFileCredentialDescription.PASSPHRASE);
            if (thePassphrase!=null) {
                password = thePassphrase.getPassword();
            }
            try {
                jsch.addIdentity( identityFile.getAbsolutePath(), password );
            } catch (JSchException e) {
                throw new CredentialException("Exception while setting identity file credentials", 
                        e, identityFileCredential );
            }
        } else {
            throw new CredentialException("Do not recognise " + credential);
        }
        
        File knownHosts = parameters.get(JSchParameter.KNOWN_HOSTS);
        if (knownHosts!=null) {
            try {
                jsch.setKnownHosts(knownHosts.toString());
            } catch (JSchException e) {
                throw new ProtocolDispatchException("Problem setting known hosts to " + knownHosts, 
                        e);
            }
        }

        boolean strictHostKeyChecking = false;
        if (parameters.containsKey(JSchParameter.STRICT_HOST_KEY_CHECKING)) {
            strictHostKeyChecking = parameters.get(JSchParameter.STRICT_HOST_KEY_CHECKING).booleanValue();
        } 
        
        String configStrictHostKeyChecking = "no";
        if (strictHostKeyChecking) {
            configStrictHostKeyChecking = "yes";
        } 
            
        session.setConfig("StrictHostKeyChecking", configStrictHostKeyChecking);
        
        return session;
    }

    private static Session createSession(String username, 
            String host, 
            int port, 
            JSch jsch)
        throws ProtocolDispatchException
    {
        Session toReturn;
        try {
            toReturn = jsch.getSession(username, host, port);
        } catch (JSchException e) {
            throw new ProtocolDispatchException("Can not create ssh session, " 
                + e.getLocalizedMessage(), e);
        }
        
        return toReturn;
    }

    static LeaseMonitor<JSchLeasableSession> createForTunnelFuture(String 
            logIdString, 
            ParameterMap parameters2)
        throws DispatchException
    {
        // Creates a lease monitor that has no parent lease source
        return new JSchLeaseSessionMonitorFactory().newLeaseMonitor(logIdString, 
                parameters2, null );
    }

    /**
     * Forwards JSch log messages to the remote Logger.
     */
    private static final class JSchToJavaLogger implements Logger {
        
        private final String fLogIdString;
    
        /**
         * Constructor
         * @param logString prefix for every message
         */
        JSchToJavaLogger(String logString) {
            fLogIdString = logString;
        }
        
        /**
         * Method that tells if logging is enabled
         * @param level
         * @return Indicate if logging is enabled at this level
         */
        public boolean isEnabled(int level) {
            return true;
        }
        
        /**
         * Logs JSch messages to the remote Logger.
         *
         * @param level
         * @param message
         */
        public void log(int level, String message) {
            switch (level) {
                case DEBUG:
                case INFO:
                    // JSch debug and info messages are logged at finest
                    com.mathworks.toolbox.distcomp.remote.Logger.
                            LOGGER.finest(fLogIdString + message);
                    break;
                
                case WARN:
                    // JSch warnings are logged at fine
                    com.mathworks.toolbox.distcomp.remote.Logger.
                            LOGGER.fine(fLogIdString + message);
                    break;

                case ERROR:
                case FATAL:
                    // JSch errors are logged at warning
                    com.mathworks.toolbox.distcomp.remote.Logger.
                            LOGGER.warning(fLogIdString + message);
                    break;
                    
                default:
                    // Any other level is unexpected
                    com.mathworks.toolbox.distcomp.remote.Logger.
                            LOGGER.finest(fLogIdString + message);
                    assert false : "JSch added log level " + level;
                    com.mathworks.toolbox.distcomp.remote.Logger.LOGGER.warning("New log level from JSch: " +
                    level + " " +
                    message);
            }
        }
    }
}
