/*
 * Declares the SSH protocol's parameters as typed constants, each keyed by its own
 * JSchPersistentKey value and none mandatory or secret. Suggested values are false for strict host
 * key checking, 22 for the port and 300 seconds for the idle disconnect; the known hosts file has
 * none. The credential parameter accepts a password or an identity file. The static methods report
 * that a credential is used, which parameter holds it and that a password is the default kind.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.CredentialDescription;
import com.mathworks.toolbox.distcomp.remote.CredentialParameter;
import com.mathworks.toolbox.distcomp.remote.IdentityFileCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.PasswordCredentialDescription;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Concrete subclass of {@link ParameterImpl} that contains parameters for the SSH transport protocol.
 */
public final class JSchParameter<V> extends ParameterImpl<V> {
    private enum JSchPersistentKey implements PersistentKey {
        JSCH_CREDENTIAL,
        STRICT_HOST_KEY_CHECKING,
        KNOWN_HOSTS,
        PORT,
        IDLE_SECONDS_BEFORE_DISCONNECT;
    }

    /**
     * Arguments are key, mandatory, secret, value type and suggested value.
     */
    public static final JSchParameter<Boolean> STRICT_HOST_KEY_CHECKING = new JSchParameter<Boolean>(JSchPersistentKey.STRICT_HOST_KEY_CHECKING, false,false,Boolean.class,false);
    public static final JSchParameter<File> KNOWN_HOSTS = new JSchParameter<File>(JSchPersistentKey.KNOWN_HOSTS, false,false,File.class);
    /**
     * A CredentialParameter rather than a JSchParameter, built in the static block with its
     * allowed modes.
     */
    public static final CredentialParameter JSCH_CREDENTIAL;
    public static final Parameter<Integer> PORT;
    /** How long a shared session stays connected with no lease on it. */
    public static final Parameter<Integer> IDLE_SECONDS_BEFORE_DISCONNECT;

    static {
	// LinkedHashSet keeps the order password then identity file, and the set is made unmodifiable
	// before it is shared.
	final Set<CredentialDescription> modes = new LinkedHashSet<CredentialDescription>();
	modes.add(PasswordCredentialDescription.INSTANCE);
	modes.add(IdentityFileCredentialDescription.INSTANCE);
	JSCH_CREDENTIAL = new CredentialParameter(JSchPersistentKey.JSCH_CREDENTIAL,Collections.unmodifiableSet(modes));
	PORT = new JSchParameter<Integer>(JSchPersistentKey.PORT, false,false,Integer.class,22);
	// 5 * 60 = 300 seconds, five minutes.
	IDLE_SECONDS_BEFORE_DISCONNECT = new JSchParameter<Integer>(JSchPersistentKey.IDLE_SECONDS_BEFORE_DISCONNECT, false,false,Integer.class,5 * 60);
    }

    private JSchParameter(PersistentKey key, boolean mandatory, boolean secret, Class<V> valueType, V suggestedValue) {
	super(key,mandatory, secret, valueType,suggestedValue);
    }

    private JSchParameter(PersistentKey key, boolean mandatory, boolean secret, Class<V> valueType) {
	super(key,mandatory, secret, valueType);
    }

    static boolean hasCredential() {
	return true;
    }

    static CredentialParameter getCredentialParameter() {
	return JSCH_CREDENTIAL;
    }

    /**
     * Matches the first entry of the credential modes.
     */
    static CredentialDescription getDefaultCredentialDescription() {
	return PasswordCredentialDescription.INSTANCE;
    }
}
