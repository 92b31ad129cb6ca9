/*
 * Builds SSH sessions with JSch from a host name and a parameter map, and wraps each one in a
 * LeaseMonitor for the shared lease source. The lease source calls the factory's newLeaseMonitor,
 * which tries createLeaseMonitor up to LEASE_ATTEMPTS times. Each attempt runs
 * getJSchLeasableSession and then createJSchSession, which picks the login from the credential,
 * applies the known hosts file and copies selected parameters into the session config. Only
 * parameters with an entry in the SSH_OPTION_PARSER table reach the session config. Failures
 * surface as ProtocolDispatchException or CredentialException subclasses that carry localizable
 * message IDs.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.Credential;
import com.mathworks.toolbox.distcomp.remote.CredentialException;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.IdentityFileCredential;
import com.mathworks.toolbox.distcomp.remote.IdentityFileCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.InvalidValueException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.Password;
import com.mathworks.toolbox.distcomp.remote.PasswordCredential;
import com.mathworks.toolbox.distcomp.remote.PasswordCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.spi.LeaseMonitor;
import com.mathworks.toolbox.distcomp.remote.spi.LeaseMonitorFactory;
import com.mathworks.toolbox.distcomp.remote.spi.LeaseSource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Maintains leases on JSch sessions based on a configuration, caching where possible
 */
public final class JSchSessionLeaseSource {

   /**
    * Shared lease source for JSch sessions; whenever it needs a new lease monitor, it asks the
    * factory below to build one.
    */
   public static final LeaseSource<JSchLeasableSession> INSTANCE = new LeaseSource<JSchLeasableSession>(
         new JSchLeaseSessionMonitorFactory());

   /**
    * Number of channels maintained by one lease.
    */
   private static final int CHANNEL_LIMIT = 10;

   /**
    * Number of attempts to perform while leasing a JSchSession
    */
   private static final int LEASE_ATTEMPTS = 2;

   /**
    * Not instantiable; callers use INSTANCE, createForTunnelFuture and the static helpers.
    */
   private JSchSessionLeaseSource() {
   }

   /**
    * Attempts to create a new JSchSession to a host given the host name and parameter
    * map. Returns a lease monitor for the session that was created.
    */
   private static final class JSchLeaseSessionMonitorFactory
      implements LeaseMonitorFactory<JSchLeasableSession> {
      /**
       * Each attempt builds a brand new session. With LEASE_ATTEMPTS at 2, a DispatchException at
       * i=1 is logged and retried, and a second one at i=2 is logged and rethrown. Exceptions that
       * are not DispatchExceptions skip the retry and propagate on the first attempt.
       */
      public LeaseMonitor<JSchLeasableSession> newLeaseMonitor(
            String aHostname, ParameterMap aParameterMap,
            LeaseSource<JSchLeasableSession> aLeaseSource) throws DispatchException {

         // The loop has no exit condition; it ends only by returning a monitor or rethrowing the
         // last failure.
         for (int i = 1; true; i++) {
            try {
               return createLeaseMonitor(aHostname, aParameterMap, aLeaseSource);
            } catch (DispatchException e) {
               Logger.LOGGER.log(Level.INFO, "Creating a new lease monitor failed, retrying.", e);
               if (i >= LEASE_ATTEMPTS) {
                  throw e;
               }
            }
         }

      }

      /**
       * Each monitor gets the fixed CHANNEL_LIMIT plus an idle timeout read from the same
       * parameter map that configured the session.
       */
      private LeaseMonitor<JSchLeasableSession> createLeaseMonitor(String aHostname,
            ParameterMap aParameterMap, LeaseSource<JSchLeasableSession> aLeaseSource)
         throws DispatchException {

         final JSchLeasableSession leasableSession =
               getJSchLeasableSession(aHostname, aParameterMap);

         final int idleSecondsBeforeDisconnect = getIdleSecondsBeforeDisconnect(aParameterMap);

         return new LeaseMonitor<JSchLeasableSession>(leasableSession, aLeaseSource, aHostname,
               aParameterMap, CHANNEL_LIMIT, idleSecondsBeforeDisconnect);
      }

   }

   /**
    * The map's value wins only when its key is present; otherwise the parameter's suggested value
    * is used.
    */
   private static int getIdleSecondsBeforeDisconnect(ParameterMap aParameterMap) {
      int idleSecondsBeforeDisconnect =
            SshParameter.IDLE_SECONDS_BEFORE_DISCONNECT.getSuggestedValue();
      if (aParameterMap.containsKey(SshParameter.IDLE_SECONDS_BEFORE_DISCONNECT)) {
         idleSecondsBeforeDisconnect =
               aParameterMap.get(SshParameter.IDLE_SECONDS_BEFORE_DISCONNECT);
      }
      return idleSecondsBeforeDisconnect;
   }

   /**
    * Only CredentialException is wrapped here, with the host prefix added for the message.
    * ProtocolDispatchException and InvalidValueException from session creation pass through
    * unchanged.
    */
   private static JSchLeasableSession getJSchLeasableSession(String aHostname,
         ParameterMap aParameterMap)
      throws ProtocolDispatchException, InvalidValueException {
      final String logIDString = aHostname + ": ";
      try {
         final Session session = createJSchSession(aHostname, aParameterMap);
         return new JSchLeasableSession(session);
      } catch (CredentialException e) {
         throw new CouldNotConnectJSchSessionException(logIDString, e);
      }
   }

   /**
    * The message ID is fixed at construction, so the plain and localized messages are the same
    * object.
    */
   private static final class CouldNotConnectJSchSessionException extends
         ProtocolDispatchException {
      private final BaseMsgID fBaseMsgID;

      CouldNotConnectJSchSessionException(String aLogIDString, CredentialException aCause) {
         super(aCause);
         fBaseMsgID = new remote.CouldNotConnectJSchSession(aLogIDString);
      }

      protected BaseMsgID getFilledMessage() {
         return fBaseMsgID;
      }

      protected BaseMsgID getFilledLocalizedMessage() {
         return fBaseMsgID;
      }
   }

   /**
    * Order matters: the session must exist before a password can be set on it, and the identity
    * and known hosts go on the shared JSch agent that created it. StrictHostKeyChecking is
    * defaulted before the parameter loop, so a value the map supplies can still override it.
    */
   private static Session createJSchSession(String aHostname, ParameterMap aParameterMap)
      throws CredentialException, ProtocolDispatchException, InvalidValueException {

      final String logIDString = aHostname + ": ";
      final com.jcraft.jsch.Logger logger = new JSchToJavaLogger(logIDString);
      // JSch.setLogger is static, so this call replaces the logger for all JSch instances with one
      // prefixed by this host.
      JSch.setLogger(logger);

      final JSch agent = new JSch();

      // Determine the port
      int port = SshParameter.PORT.getSuggestedValue();
      if (aParameterMap.containsKey(SshParameter.PORT)) {
         port = aParameterMap.get(SshParameter.PORT);
      }

      Session session;
      // A missing credential is neither a password nor an identity file credential, so it ends in
      // UnrecognizedCredentialException.
      final Credential credential = aParameterMap.get(SshParameter.SSH_CREDENTIAL);

      if (credential instanceof PasswordCredential) {
         PasswordCredential passwordCredential = (PasswordCredential) credential;
         session =
               createSession(
                     passwordCredential.getParameterMap().get(PasswordCredentialDescription.USERNAME),
                     aHostname, port, agent);
         final Password password =
               passwordCredential.getParameterMap().get(PasswordCredentialDescription.PASSWORD);
         // The check runs after createSession, so the exception message can describe the session
         // that was made.
         if (password == null) {
            throw new NullPasswordJSchSessionException(session);
         }
         session.setPassword(password.getPassword());
      } else if (credential instanceof IdentityFileCredential) {
         IdentityFileCredential ourCreds = (IdentityFileCredential) credential;

         session =
               createSession(
                     ourCreds.getParameterMap().get(IdentityFileCredentialDescription.USERNAME),
                     aHostname, port, agent);

         final File identityFile =
               ourCreds.getParameterMap().get(IdentityFileCredentialDescription.IDENTITY_FILE);

         // A null pass phrase means none has been given for the identity file
         byte[] passPhrase = null;
         final Password passPhrasePassword =
               ourCreds.getParameterMap().get(IdentityFileCredentialDescription.PASSPHRASE);
         // An empty pass phrase is treated like an absent one, and null is passed to addIdentity.
         if ((passPhrasePassword != null) && (!passPhrasePassword.isEmpty())) {
            passPhrase = passPhrasePassword.getPassword();
         }
         try {
            // A JSchException here becomes a CredentialException, which getJSchLeasableSession
            // then wraps in CouldNotConnectJSchSessionException.
            agent.addIdentity(identityFile.getAbsolutePath(), passPhrase);
         } catch (JSchException e) {
            throw new IdentityFileCredentialException(e);
         }
      } else {
         throw new UnrecognizedCredentialException();
      }

      // If the parameter map specifies a known hosts file, use it
      final File knownHosts = aParameterMap.get(SshParameter.KNOWN_HOSTS);
      // Without a known hosts file, the agent keeps whatever host key store JSch starts with.
      if (knownHosts != null) {
         try {
            agent.setKnownHosts(knownHosts.toString());
         } catch (JSchException e) {
            throw new SetKnownHostsException(knownHosts, e);
         }
      }

      // Disable strict host key checking by default
      if (!aParameterMap.containsKey(SshParameter.STRICT_HOST_KEY_CHECKING)) {
         // With no entry in the map, this sets StrictHostKeyChecking to "no".
         setConfig(session, SshParameter.STRICT_HOST_KEY_CHECKING, false);
      }

      // Now go through all other options and add them to the session
      for (Map.Entry entry : aParameterMap.entrySet()) {
         // Every entry is offered to setConfig, but setConfig ignores parameters missing from
         // SSH_OPTION_PARSER. The port and credential entries are therefore skipped.
         setConfig(session, (Parameter) entry.getKey(), entry.getValue());
      }

      return session;
   }

   /**
    * The value is validated by its parameter before conversion, so an invalid value throws
    * InvalidValueException before anything reaches the session. For example,
    * STRICT_HOST_KEY_CHECKING with true sets JSch option "StrictHostKeyChecking" to "yes".
    */
   @SuppressWarnings("rawtypes")
   private static void setConfig(Session aSession, Parameter aParameter, Object aValue)
         throws InvalidValueException {
      if (SSH_OPTION_PARSER.containsKey(aParameter)) {
         aParameter.checkValue(aValue);

         final JschConfigCreater parser = SSH_OPTION_PARSER.get(aParameter);
         final String name = parser.getName();
         final String parsed = parser.parse(aValue);
         aSession.setConfig(name, parsed);
         Logger.LOGGER.log(Level.INFO, "Set JSch config option " + name + " to {0}", parsed);
      }
   }

   /**
    * The message ID is built from the session's string form at construction.
    */
   private static final class NullPasswordJSchSessionException extends CredentialException {
      private final BaseMsgID fBaseMsgID;

      NullPasswordJSchSessionException(Session aSession) {
         super();
         this.fBaseMsgID = new remote.NullPasswordJSchSession(aSession.toString());
      }

      protected BaseMsgID getFilledMessage() {
         return fBaseMsgID;
      }

      protected BaseMsgID getFilledLocalizedMessage() {
         return fBaseMsgID;
      }
   }

   private static final class IdentityFileCredentialException extends CredentialException {
      IdentityFileCredentialException(JSchException aCause) {
         super(aCause);
      }

      protected BaseMsgID getFilledMessage() {
         // The message is built from the JSch cause on every call; the localized variant uses the
         // cause's localized text.
         return new remote.IdentityFileCredentialProblem(getCause().getMessage());
      }

      protected BaseMsgID getFilledLocalizedMessage() {
         return new remote.IdentityFileCredentialProblem(getCause().getLocalizedMessage());
      }
   }

   private static final class UnrecognizedCredentialException extends CredentialException {
      private final BaseMsgID fBaseMsgID;

      UnrecognizedCredentialException() {
         super();
         this.fBaseMsgID = new remote.UnrecognizedCredential();
      }

      protected BaseMsgID getFilledMessage() {
         return fBaseMsgID;
      }

      protected BaseMsgID getFilledLocalizedMessage() {
         return fBaseMsgID;
      }
   }

   /**
    * Keeps the known hosts file so both messages can name it beside the JSch error text.
    */
   private static final class SetKnownHostsException extends ProtocolDispatchException {
      private final File fKnownHosts;

      SetKnownHostsException(File aKnownHosts, JSchException aCause) {
         super(aCause);
         this.fKnownHosts = aKnownHosts;
      }

      protected BaseMsgID getFilledMessage() {
         return new remote.SetKnownHosts(fKnownHosts.toString(),
               getCause().getMessage());
      }

      protected BaseMsgID getFilledLocalizedMessage() {
         return new remote.SetKnownHosts(fKnownHosts.toString(),
               getCause().getLocalizedMessage());
      }
   }

   /**
    * The session runs as a daemon thread, so an open connection does not keep the JVM from
    * exiting. A JSchException here is reported with the user, host and port that were tried.
    */
   private static Session createSession(String aUser, String aHostname, int aPort, JSch aAgent)
      throws ProtocolDispatchException {
      final Session session;
      try {
         session = aAgent.getSession(aUser, aHostname, aPort);
         session.setDaemonThread(true);
      } catch (JSchException e) {
         throw new CanNotCreateSshSessionException(aUser, aHostname, aPort, e);
      }
      return session;
   }

   /**
    * The port is stored as an int and turned into text only when a message is built.
    */
   private static final class CanNotCreateSshSessionException extends ProtocolDispatchException {
      private final String fUser;
      private final String fHostname;
      private final int fPort;

      CanNotCreateSshSessionException(String aUser, String aHostname, int aPort, JSchException aCause) {
         super(aCause);
         this.fUser = aUser;
         this.fHostname = aHostname;
         this.fPort = aPort;
      }

      protected BaseMsgID getFilledMessage() {
         return new remote.CanNotCreateSshSession(fUser, fHostname, Integer.toString(fPort),
               getCause().getMessage());
      }

      protected BaseMsgID getFilledLocalizedMessage() {
         return new remote.CanNotCreateSshSession(fUser, fHostname, Integer.toString(fPort),
               getCause().getLocalizedMessage());
      }
   }

   /**
    * Builds a monitor outside the shared INSTANCE, with no lease source, but uses the same retry
    * and configuration path.
    */
   static LeaseMonitor<JSchLeasableSession> createForTunnelFuture(String aHostname,
         ParameterMap aParameterMap) throws DispatchException {
      return new JSchLeaseSessionMonitorFactory().newLeaseMonitor(aHostname, aParameterMap, null);
   }

   /**
    * Forwards JSch log output to the package logger, with the host prefix, at lower levels than
    * JSch reports. DEBUG and INFO go to finest, WARN goes to fine, and ERROR and FATAL go to
    * warning.
    */
   private static final class JSchToJavaLogger implements com.jcraft.jsch.Logger {

      private final String fLogIDString;

      JSchToJavaLogger(String aLogIDString) {
         this.fLogIDString = aLogIDString;
      }

      /**
       * All filtering is left to the java.util.logging level of the package logger.
       */
      public boolean isEnabled(int aLevel) {
         // Returning true indicates to JSch that it should log everything.
         return true;
      }

      public void log(int aLevel, String aMessage) {
         switch (aLevel) {
            case com.jcraft.jsch.Logger.DEBUG:
            case com.jcraft.jsch.Logger.INFO:
               Logger.LOGGER.finest(fLogIDString + aMessage);
               break;
            case com.jcraft.jsch.Logger.WARN:
               Logger.LOGGER.fine(fLogIDString + aMessage);
               break;
            case com.jcraft.jsch.Logger.ERROR:
            case com.jcraft.jsch.Logger.FATAL:
               Logger.LOGGER.warning(fLogIDString + aMessage);
               break;
            // An unknown level is logged at finest. With assertions enabled, the assert throws
            // before the warning line runs; without them, the warning records the new level.
            default:
               Logger.LOGGER.finest(fLogIDString + aMessage);
               assert false : "JSch added log level " + aLevel;
               Logger.LOGGER.warning("New log level from JSch: " + aLevel + " " + aMessage);
         }
      }
   }

   /**
    * Turns an already validated parameter value into the string form that Session.setConfig
    * accepts.
    */
   private static interface SshOptionParser {
      String parse(Object aValue);
   }

   private static final class SshBooleanOptionParser implements SshOptionParser {
      public String parse(Object aValue) {
         // The cast relies on checkValue in setConfig having accepted the value for a boolean
         // parameter.
         return ((Boolean) aValue).booleanValue() ? "yes" : "no";
      }
   }

   private static final class SshStringOptionParser implements SshOptionParser {
      public String parse(Object aValue) {
         return (String) aValue;
      }
   }

   /**
    * Pairs a JSch config option name with the parser that produces its value.
    */
   private static final class JschConfigCreater {

      private final String fConfigName;
      private final SshOptionParser fParser;

      JschConfigCreater(String aConfigName, SshOptionParser aParser) {
         this.fConfigName = aConfigName;
         this.fParser = aParser;
      }

      String getName() {
         return fConfigName;
      }

      String parse(Object aValue) {
         return fParser.parse(aValue);
      }
   }

   /**
    * Decides which parameters are forwarded to JSch; a new SSH option needs an entry here to take
    * effect. The map is filled only in the static block below.
    */
   private static final Map<Parameter<?>, JschConfigCreater> SSH_OPTION_PARSER =
         new HashMap<Parameter<?>, JschConfigCreater>();
   static {
      SSH_OPTION_PARSER.put(SshParameter.STRICT_HOST_KEY_CHECKING, new JschConfigCreater(
            "StrictHostKeyChecking", new SshBooleanOptionParser()));
      SSH_OPTION_PARSER.put(SshParameter.PREFERRED_AUTHENTICATIONS, new JschConfigCreater(
            "PreferredAuthentications", new SshStringOptionParser()));
   }

}
