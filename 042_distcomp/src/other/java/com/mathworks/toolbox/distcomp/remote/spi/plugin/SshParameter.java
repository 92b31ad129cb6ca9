/*
 * Defines the SSH connection parameters as shared static constants, each tied to a key from a
 * private enum. The known-hosts, port and idle-timeout parameters are anonymous subclasses whose
 * checkValueImpl rejects bad values by throwing one of the private InvalidValueException subtypes
 * at the end of the class. Each of those exceptions supplies message arguments, such as a
 * localized key name read from a resource bundle at class load and the rejected value. The static
 * block builds the credential parameter from an ordered pair of credential descriptions, with
 * password as the suggested one. Four parameters are grouped in SSH_PARAMETER_SET; the idle
 * timeout is left out of it.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.CredentialParameter;
import com.mathworks.toolbox.distcomp.remote.IdentityFileCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.InvalidValueException;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.PasswordCredentialDescription;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Type capturing the parameters relevant to the SSH CopyFileCommand mechanism.
 */
public class SshParameter<V> extends ParameterImpl<V> {
   private static final String RESOURCE_BASE_NAME = "com.mathworks.toolbox.distcomp.remote.resources.RES_remote";
   /**
    * The bundle is loaded during class initialization, so a missing bundle or key makes the whole
    * class fail to initialize.
    */
   private static final ResourceBundle fResourceBundle = ResourceBundle.getBundle(RESOURCE_BASE_NAME);
   /**
    * These localized key names become the first message argument of the known-hosts and port
    * exceptions, so the error text names the parameter as the user sees it.
    */
   private static final String SSH_KNOWN_HOSTS_KEY = fResourceBundle.getString("SshParameter.KNOWN_HOSTS.KEY");
   private static final String SSH_PORT_KEY = fResourceBundle.getString("SshParameter.PORT.KEY");
   
   private static enum SshPersistentKey implements Parameter.PersistentKey {
      SSH_CREDENTIAL, STRICT_HOST_KEY_CHECKING, KNOWN_HOSTS, PORT, IDLE_SECONDS_BEFORE_DISCONNECT;
   }
   
   /*
    * Communication parameters.
    */
   public static final SshParameter<Boolean> STRICT_HOST_KEY_CHECKING = new SshParameter<Boolean>(SshPersistentKey.STRICT_HOST_KEY_CHECKING, false, false, Boolean.class, false);
   /**
    * Uses the constructor without a suggested value, so there is no default known-hosts file to
    * fall back on.
    */
   public static final SshParameter<File> KNOWN_HOSTS =
      new SshParameter<File>(SshPersistentKey.KNOWN_HOSTS, false, false, File.class) {
         @Override
         public void checkValueImpl(File value) throws InvalidValueException {
            // Null is tested first so exists() is never called on null; a directory passes the
            // exists() test but then fails isFile().
            if (null == value)
               throw new KnownHostNullException(SSH_KNOWN_HOSTS_KEY);
            else if (!value.exists())
               throw new KnownHostExistenceException(value, SSH_KNOWN_HOSTS_KEY);
            else if (!value.isFile())
               throw new KnownHostFileException(value, SSH_KNOWN_HOSTS_KEY);
         }
      };
   public static final CredentialParameter SSH_CREDENTIAL;
   
   static {
      // LinkedHashSet keeps insertion order, so password is listed before identity file wherever
      // the descriptions are iterated.
      final Set sshCredentialDescriptions = new LinkedHashSet<>();
      sshCredentialDescriptions.add(PasswordCredentialDescription.INSTANCE);
      sshCredentialDescriptions.add(IdentityFileCredentialDescription.INSTANCE);
      // The set is wrapped as unmodifiable because this constant is shared by every user of the
      // class.
      SSH_CREDENTIAL = new CredentialParameter(SshPersistentKey.SSH_CREDENTIAL, Collections.unmodifiableSet(sshCredentialDescriptions), PasswordCredentialDescription.INSTANCE);
   }
   
   /**
    * Ports are accepted from 1 to 49151 inclusive: 22 passes, while 0 or 49152 raise
    * InvalidPortException.
    */
   public static final int MAX_PORT_NUMBER = 49151;
   public static final int MIN_PORT_NUMBER = 1;
   public static final int DEFAULT_PORT_NUMBER = 22;
   public static final Parameter<Integer> PORT = new SshParameter<Integer>(SshPersistentKey.PORT, false, false, Integer.class, DEFAULT_PORT_NUMBER) {
      @Override
      public void checkValueImpl(Integer value) throws InvalidValueException {
         // The null test must come before intValue(), which would otherwise throw
         // NullPointerException while unboxing.
         if (null == value)
            throw new NullPortException(SSH_PORT_KEY);
         else if ((value.intValue() < MIN_PORT_NUMBER) || (value.intValue() > MAX_PORT_NUMBER))
            throw new InvalidPortException(value, SSH_PORT_KEY);
      }
   };
   
   /*
    * Advanced parameters.
    */
   public static final Parameter<Integer> IDLE_SECONDS_BEFORE_DISCONNECT = new SshParameter<Integer>(SshPersistentKey.IDLE_SECONDS_BEFORE_DISCONNECT, false, false, Integer.class, 300) {
      @Override
      public void checkValueImpl(Integer value) throws InvalidValueException {
         // Any value below 1 is rejected, including 0 and negatives. The default is 300.
         if (null == value)
            throw new IdleNullException();
         else if (value < 1)
            throw new IdleZeroException(value);
      }
   };
   
   /**
    * Grouping of SSH connection parameters
    */
   public static final ParameterSet SSH_PARAMETER_SET = new ParameterSet(
                                                                         SSH_CREDENTIAL,
                                                                         STRICT_HOST_KEY_CHECKING,
                                                                         KNOWN_HOSTS,
                                                                         PORT
                                                                         );
   
   /**
    * Both constructors are private, so the only instances are the constants declared here, each
    * with internal and exclusiveCredential set to false.
    */
   private SshParameter(Parameter.PersistentKey key, boolean internal, boolean exclusiveCredential, Class<V> type, V suggestedValue) {
      super(key, internal, exclusiveCredential, type, suggestedValue);
   }
   
   /**
    * Only KNOWN_HOSTS is built through this constructor.
    */
   private SshParameter(Parameter.PersistentKey key, boolean internal, boolean exclusiveCredential, Class<V> type) {
      super(key, internal, exclusiveCredential, type);
   }
   
   @Override
   protected String getSimpleName() {
      // Returns the outer class name for every constant, including the anonymous subclasses, whose
      // own getSimpleName() would be an empty string.
      return SshParameter.class.getSimpleName();
   }
   
   /* *****************************
    * InvalidValueException types *
    *******************************/
   
   private static final class KnownHostNullException extends InvalidValueException {
      private final String fKnownHostsKey;
      
      KnownHostNullException(String knownHostsKey) {
         super(SpiRemoteErrorCode.KnownHostNull);
         fKnownHostsKey = knownHostsKey;
      }
      
      @Override
      protected Object[] getMessageArguments() {
         // Only the key is passed, since there is no value to show for a null file.
         return new Object[] { fKnownHostsKey };
      }
   }
   
   private static final class KnownHostExistenceException extends InvalidValueException {
      private final Object fValue;
      private final String fKnownHostsKey;
      
      KnownHostExistenceException(Object value, String knownHostsKey) {
         super(SpiRemoteErrorCode.KnownHostExistence);
         fValue = value; 
         fKnownHostsKey = knownHostsKey;
      }
      
      @Override
      protected Object[] getMessageArguments() {
         // Arguments are ordered key then value, the same order KnownHostFileException uses.
         return new Object[] { fKnownHostsKey, fValue };
      }
   }
   
   private static final class KnownHostFileException extends InvalidValueException {
      private final Object fValue;
      private final String fKnownHostsKey;
      
      KnownHostFileException(Object value, String knownHostsKey) {
         super(SpiRemoteErrorCode.KnownHostFile);
         fValue = value;
         fKnownHostsKey = knownHostsKey;
      }
      
      @Override
      protected Object[] getMessageArguments() {
         return new Object[] { fKnownHostsKey, fValue };
      }
   }
   
   private static final class NullPortException extends InvalidValueException {
      private final String fSshPortKey;
      
      NullPortException(String sshPortKey) {
         super(SpiRemoteErrorCode.NullPort);
         fSshPortKey = sshPortKey;
      }
      
      @Override
      protected Object[] getMessageArguments() {
         return new Object[] { fSshPortKey };
      }
   }
   
   private static final class InvalidPortException extends InvalidValueException {
      private final Object fValue;
      private final String fSshPortKey;
      
      InvalidPortException(Object value, String sshPortKey) {
         super(SpiRemoteErrorCode.InvalidPort);
         fValue = value;
         fSshPortKey = sshPortKey;
      }
      
      @Override
      protected Object[] getMessageArguments() {
         // The bounds are passed too, so the message can state the allowed range, for example
         // {port key, 70000, 1, 49151}.
         return new Object[] { fSshPortKey, fValue, MIN_PORT_NUMBER, MAX_PORT_NUMBER };
      }
   }
   
   private static final class IdleNullException extends InvalidValueException {
      
      /**
       * A single empty array is shared because this message takes no arguments.
       */
      private static final Object[] OBJECTS = new Object[0];
      
      IdleNullException() {
         super(SpiRemoteErrorCode.IdleNull);
      }
      
      @Override
      protected Object[] getMessageArguments() {
         return OBJECTS;
      }
   }
   
   private static final class IdleZeroException extends InvalidValueException {
      private final Object fValue;
      
      IdleZeroException(Object value) {
         super(SpiRemoteErrorCode.IdleZero);
         fValue = value;
      }
      
      @Override
      protected Object[] getMessageArguments() {
         // The second argument is the minimum accepted value, matching the value < 1 test in
         // IDLE_SECONDS_BEFORE_DISCONNECT.
         return new Object[] { fValue, 1 };
      }
   }
}
