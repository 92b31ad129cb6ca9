/*
 * Declares the settings for SSH connections as typed parameter constants, several with default
 * values and value checks. PORT, KNOWN_HOSTS and IDLE_SECONDS_BEFORE_DISCONNECT are anonymous
 * subclasses that override checkValueImpl to reject null, out-of-range or unusable values with
 * InvalidValueException. The credential parameter is built in a static block, which runs after the
 * constants declared above it, so its supported set can be filled before being wrapped as
 * unmodifiable. SSH_PARAMETER_SET gathers four of these parameters into one set.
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
import java.util.Set;

public class SshParameter<V> extends ParameterImpl<V> {

    private enum SshPersistentKey implements PersistentKey {
        SSH_CREDENTIAL,
        STRICT_HOST_KEY_CHECKING,
        KNOWN_HOSTS,
        PORT,
        IDLE_SECONDS_BEFORE_DISCONNECT
    }

    /**
     * Off unless set; the suggested value is false.
     */
    static final public SshParameter<Boolean> STRICT_HOST_KEY_CHECKING =
        new SshParameter<Boolean>(SshPersistentKey.STRICT_HOST_KEY_CHECKING,
            false, false, Boolean.class, false);

    static final public SshParameter<File> KNOWN_HOSTS =
        new SshParameter<File>(SshPersistentKey.KNOWN_HOSTS,
            false, false, File.class) {
            // The checks run in order, so a missing path reports non-existence, while a directory
            // passes exists() but fails isFile().
            @Override
            public void checkValueImpl(File testValue) throws InvalidValueException {
                if (testValue == null) {
                    throw new InvalidValueException(this, "The known hosts file should not be null.");
                }
                if (!testValue.exists()) {
                    throw new InvalidValueException(this, testValue, "The known hosts file does not exist.");
                }
                if (!testValue.isFile()) {
                    throw new InvalidValueException(this, testValue, "The known hosts file is not a file.");
                }
            }
        };

    static final public CredentialParameter SSH_CREDENTIAL;

    static {
        // LinkedHashSet keeps insertion order, so password comes before identity file when the set
        // is iterated; password is also passed as the default description.
        final Set supportedCredentials = new LinkedHashSet();
        supportedCredentials.add(PasswordCredentialDescription.INSTANCE);
        supportedCredentials.add(IdentityFileCredentialDescription.INSTANCE);
        SSH_CREDENTIAL =
            new CredentialParameter(SshPersistentKey.SSH_CREDENTIAL,
                Collections.unmodifiableSet(supportedCredentials),
                PasswordCredentialDescription.INSTANCE);
    }

    /**
     * PORT accepts only values from MIN_PORT_NUMBER to MAX_PORT_NUMBER, and its suggested value is
     * 22.
     */
    public static final int MAX_PORT_NUMBER = 49151;
    public static final int MIN_PORT_NUMBER = 1;
    public static final int DEFAULT_PORT_NUMBER = 22;

    public static final Parameter<Integer> PORT =
        new SshParameter<Integer>(SshPersistentKey.PORT,
            false, false, Integer.class, DEFAULT_PORT_NUMBER) {
            @Override
            public void checkValueImpl(Integer value) throws InvalidValueException {
                if (value == null) {
                    throw new InvalidValueException(this, "The port number should not be null.");
                }
                // Both bounds are inclusive: 1 and 49151 pass, while 0 and 49152 are rejected.
                if (value < MIN_PORT_NUMBER || value > MAX_PORT_NUMBER) {
                    throw new InvalidValueException(this, value, "The port number can be between " + MIN_PORT_NUMBER + " and " + MAX_PORT_NUMBER + ".");
                }
            }
        };

    /**
    * Allowed to be any value greater than 0. It represents the time that a
    * session should be idle until it forcibly closes the connection.
    */
    public static final Parameter<Integer> IDLE_SECONDS_BEFORE_DISCONNECT =
        new SshParameter<Integer>(SshPersistentKey.IDLE_SECONDS_BEFORE_DISCONNECT,
            false, false, Integer.class, 5 * 60) {
            // The suggested value is 5 * 60 = 300 seconds; any value of at least 1 passes, and 0
            // or negatives are rejected.
            @Override
            public void checkValueImpl(Integer testValue) throws InvalidValueException {
                if (testValue == null) {
                    throw new InvalidValueException(this, "The idle seconds before disconnect should not be null.");
                }
                if (testValue < 1) {
                    throw new InvalidValueException(this, testValue, "The idle seconds before disconnect must be greater than 0.");
                }
            }
        };

    /**
     * Holds credential, strict host key checking, known hosts and port, in that order.
     */
    public static final ParameterSet SSH_PARAMETER_SET =
        new ParameterSet(SSH_CREDENTIAL, STRICT_HOST_KEY_CHECKING, KNOWN_HOSTS,
            PORT);

    /**
     * Private constructor. Constructs a new SSH parameter.
     * 
     * @param defaultValue
     */
    private SshParameter(PersistentKey key, boolean isSecret,
                         boolean isRequired, Class<V> class1, V defaultValue) {
        super(key, isSecret, isRequired, class1, defaultValue);
    }

    /**
     * Private constructor. Constructs a new SSH parameter.
     */
    private SshParameter(PersistentKey key, boolean isSecret,
                         boolean isRequired, Class<V> class1) {
        // This form, used by KNOWN_HOSTS, gives the parameter no suggested value.
        super(key, isSecret, isRequired, class1);
    }

    @Override
    protected String getSimpleName() {
        return SshParameter.class.getSimpleName();
    }

}
