package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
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
 * These are Parameters which are specific to the SSH protocol.
 * <p>
 * 
 * Some of these parameters verify their input.
 */
public class SshParameter<V> extends ParameterImpl<V> {

    private static final String RESOURCE_BASE_NAME = "com.mathworks.toolbox.distcomp.remote.resources.RES_remote";
    private static final ResourceBundle fResourceBundle = ResourceBundle.getBundle(RESOURCE_BASE_NAME);
    private static final String SSH_KNOWN_HOSTS_KEY = fResourceBundle.getString("SshParameter.KNOWN_HOSTS.KEY");
    private static final String SSH_PORT_KEY = fResourceBundle.getString("SshParameter.PORT.KEY");

    /** For serialization */
    private static final long serialVersionUID = 8894904371871650565L;
 
    /** ssh keys */
    private static enum SshPersistentKey implements Parameter.PersistentKey {
        /** When using the SSH protocol, set to the credential */
        SSH_CREDENTIAL,
        /** Whether strict host key checking is used. */
        STRICT_HOST_KEY_CHECKING,
        /** The known hosts file. */
        KNOWN_HOSTS,
        /** Port that sshd is listening on. */
        PORT,
        /** Number of seconds the connection may be idle before disconnecting. */
        IDLE_SECONDS_BEFORE_DISCONNECT,
        /** Preferred Authentication types */
        PREFERRED_AUTHENTICATIONS,
    };

    /**
     * Whether strict host key checking is used. By default this is false.
     */
    public static final SshParameter<Boolean> STRICT_HOST_KEY_CHECKING = new SshParameter<Boolean>(
            SshPersistentKey.STRICT_HOST_KEY_CHECKING, false, false, Boolean.class, false);

    /** Preferred Authentication types */
    public static final SshParameter<String> PREFERRED_AUTHENTICATIONS = new SshParameter<String>(
            SshPersistentKey.PREFERRED_AUTHENTICATIONS, false, false, String.class);

    /** The known hosts file. */
    public static final SshParameter<File> KNOWN_HOSTS = new SshParameter<File>(
            SshPersistentKey.KNOWN_HOSTS, false, false, File.class) {
        private static final long serialVersionUID = 1L;

        /**
         * {@inheritDoc}
         */
        @Override
        public void checkValueImpl(final File value) throws InvalidValueException {
            if (value == null) {
                throw new KnownHostNullException(SSH_KNOWN_HOSTS_KEY);
            }

            if (!value.exists()){
                throw new KnownHostExistenceException(value, SSH_KNOWN_HOSTS_KEY);
            }

            if (!value.isFile()) {
                throw new KnownHostFileException(value, SSH_KNOWN_HOSTS_KEY);
            }
        }
    };

    /**
     * When using the SSH protocol, this is a credential.
     */
    public static final CredentialParameter SSH_CREDENTIAL;

    static {
        final Set credDescs = new LinkedHashSet<>();

        credDescs.add(PasswordCredentialDescription.INSTANCE);
        credDescs.add(IdentityFileCredentialDescription.INSTANCE);

        SSH_CREDENTIAL = new CredentialParameter(SshPersistentKey.SSH_CREDENTIAL, Collections
                .unmodifiableSet(credDescs), PasswordCredentialDescription.INSTANCE);
    }

    /**
     * Maximum (inclusive) value for a TCP/SSH port number.
     */
    public static final int MAX_PORT_NUMBER = 49151;

    /**
     * Minimum (inclusive) value for a TCP/SSH port number.
     */
    public static final int MIN_PORT_NUMBER = 1;

    /**
     * Port that sshd generally listens on by default.
     */
    public static final int DEFAULT_PORT_NUMBER = 22;

    /**
     * Port that sshd is listening on. The default is stored in {@link #DEFAULT_PORT_NUMBER}, and the
     * allowed range of values is stored in ( {@link #MIN_PORT_NUMBER}, {@link #MAX_PORT_NUMBER} ),
     * inclusive.
     */
    public static final Parameter<Integer> PORT = new SshParameter<Integer>(SshPersistentKey.PORT, false, false,
            Integer.class, DEFAULT_PORT_NUMBER) {
        private static final long serialVersionUID = 1L;

        /**
         * {@inheritDoc}
         */
        @Override
        public void checkValueImpl(final Integer value) throws InvalidValueException {
            if (value == null) {
                throw new NullPortException(SSH_PORT_KEY);
            }

            if (value.intValue() < MIN_PORT_NUMBER || value.intValue() > MAX_PORT_NUMBER) {
                throw new InvalidPortException(value, SSH_PORT_KEY);
            }
        }
    };

    /**
     * Number of seconds that the TCP connection can be idle for before it is deemed broken and
     * closed. The default is five minutes.
     */
    public static final Parameter<Integer> IDLE_SECONDS_BEFORE_DISCONNECT = new SshParameter<Integer>(
            SshPersistentKey.IDLE_SECONDS_BEFORE_DISCONNECT, false, false, Integer.class, 5 * 60) {
        private static final long serialVersionUID = 1L;

        /**
         * {@inheritDoc}
         */
        @Override
        public void checkValueImpl(final Integer value) throws InvalidValueException {
            if (value == null) {
                throw new IdleNullException();
            }

            if (value.intValue() < 1) {
                throw new IdleZeroException(value);
            }
        }
    };

    private static final class KnownHostNullException extends InvalidValueException {
    	private final BaseMsgID fBaseMsgID;
    	KnownHostNullException(final String key) { fBaseMsgID = new remote.KnownHostNull(key); }
        @Override
        protected BaseMsgID getFilledMessage() { return fBaseMsgID; }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() { return fBaseMsgID; }
    }

    private static final class KnownHostExistenceException extends InvalidValueException {
        private final BaseMsgID fBaseMsgID;
        KnownHostExistenceException(final Object value, final String key) { fBaseMsgID = new remote.KnownHostExistence(key, value.toString()); }
        @Override
        protected BaseMsgID getFilledMessage() { return fBaseMsgID; }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() { return fBaseMsgID; }
    }

    private static final class KnownHostFileException extends InvalidValueException {
        private final BaseMsgID fBaseMsgID;    	
        KnownHostFileException(final Object value, final String key) { fBaseMsgID = new remote.KnownHostFile(key, value.toString()); }
        @Override
        protected BaseMsgID getFilledMessage() { return fBaseMsgID; }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() { return fBaseMsgID; }
    }

    private static final class NullPortException extends InvalidValueException {
        private final BaseMsgID fBaseMsgID;    	
        NullPortException(final String key) { fBaseMsgID = new remote.NullPort(key); }
        @Override
        protected BaseMsgID getFilledMessage() { return fBaseMsgID; }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() { return fBaseMsgID; }
    }

    private static final class InvalidPortException extends InvalidValueException {
        private final BaseMsgID fBaseMsgID;    	
        InvalidPortException(final Object value, final String key) { fBaseMsgID = new remote.InvalidPort(key, value.toString(), Integer.toString(MIN_PORT_NUMBER), Integer.toString(MAX_PORT_NUMBER));  }
        @Override
        protected BaseMsgID getFilledMessage() { return fBaseMsgID; }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() { return fBaseMsgID; }
    }

    private static final class IdleNullException extends InvalidValueException {
        private final BaseMsgID fBaseMsgID = new remote.IdleNull();    	
        IdleNullException() { }
        @Override
        protected BaseMsgID getFilledMessage() { return fBaseMsgID; }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() { return fBaseMsgID; }
    }

    private static final class IdleZeroException extends InvalidValueException {
        private final BaseMsgID fBaseMsgID;    	
        IdleZeroException(final Object newIdleSeconds) {
            fBaseMsgID = new remote.IdleZero(newIdleSeconds.toString());
        }
        @Override
        protected BaseMsgID getFilledMessage() { return fBaseMsgID; }
        @Override
        protected BaseMsgID getFilledLocalizedMessage() { return fBaseMsgID; }
    }

    /** The set of parameters that we accept. */
    public static final ParameterSet SSH_PARAMETER_SET = new ParameterSet(SSH_CREDENTIAL,
            STRICT_HOST_KEY_CHECKING, KNOWN_HOSTS, PORT, PREFERRED_AUTHENTICATIONS);

    /**
     * Don't permit instances of the class without a full set of parameters.
     *
     * @param inKey
     *            The key used for looking up this parameter.
     * @param inRetainValue
     *            Should the value be retained on the setting of new parameters?
     * @param inIsPersistent
     *            Should this parameter be stored persistently?
     * @param inClass
     *            The class of the values that this parameter holds.
     * @param inSuggestedValue
     *            The suggested value.
     */
    private SshParameter(final Parameter.PersistentKey inKey, final boolean inRetainValue,
            final boolean inIsPersistent, final Class<V> inClass, final V inSuggestedValue) {
        super(inKey, inRetainValue, inIsPersistent, inClass, inSuggestedValue);
    }

    /**
     * Don't permit instances of the class without a full set of parameters. This constructor is for
     * when a suggested value isn't required.
     *
     * @param inKey
     *            The key used for looking up this parameter.
     * @param inRetainValue
     *            Should the value be retained on the setting of new parameters?
     * @param inIsPersistent
     *            Should this parameter be stored persistently?
     * @param inClass
     *            The class of the values that this parameter holds.
     */
    private SshParameter(final Parameter.PersistentKey inKey, final boolean inRetainValue,
            final boolean inIsPersistent, final Class<V> inClass) {
        super(inKey, inRetainValue, inIsPersistent, inClass);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getSimpleName() {
        return SshParameter.class.getSimpleName();
    }
}
