/*
 * Builds an unconnected JSch session for a host from a protocol parameter map. The port, strict
 * host key checking flag and known hosts file come from the map when present, and otherwise from
 * defaults. The credential decides how the user authenticates: by a password set on the session or
 * by an identity file added to the JSch instance. The caller must connect the returned session.
 * JSch log messages are also routed into this library's logger.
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

import java.io.File;

/**
 * Factory for a JSch session.
 */
final class JSchProtocolHelper {
    private JSchProtocolHelper() {}

    /**
     * Throws CredentialException for a missing or unknown credential, a null password or an
     * identity file that cannot be loaded, and ProtocolDispatchException for a bad known hosts
     * file.
     */
    static Session createJSchSession(String hostname, ParameterMap protocolParameterMap) throws DispatchException, JSchException {
	/*
	 * Set up jsch.
	 */
	JSch.setLogger(new JSchToJavaLogger());

	/*
	 * Create the jsch instance that we will use to create the session. 
	 */
	final JSch jsch = new JSch();

	// Off unless the map holds the key.
	boolean mustEnableStrictHostChecking = false;
	if (protocolParameterMap.containsKey(JSchParameter.STRICT_HOST_KEY_CHECKING)) {
	    mustEnableStrictHostChecking = protocolParameterMap.get(JSchParameter.STRICT_HOST_KEY_CHECKING);
	}

	// Falls back to the suggested port, 22, when the map has no entry.
	int port = JSchParameter.PORT.getSuggestedValue();
	if (protocolParameterMap.containsKey(JSchParameter.PORT)) {
	    port = protocolParameterMap.get(JSchParameter.PORT);
	}


	// A null credential fails both instanceof tests and reaches the final else.
	final Credential credential = protocolParameterMap.get(JSchParameter.JSCH_CREDENTIAL);


	final Session session;

	if (credential instanceof PasswordCredential) {
	    final PasswordCredential passwordCredential = (PasswordCredential) credential;
	    session = jsch.getSession(passwordCredential.getParameterMap().get(PasswordCredentialDescription.USERNAME), hostname, port);

	    final Password password = passwordCredential.getParameterMap().get(PasswordCredentialDescription.PASSWORD);
	    // The session just created is not returned on this throw.
	    if (password == null) {
		throw new CredentialException("Password is null.");
	    }
	    session.setPassword(password.getPassword());
	} else if (credential instanceof IdentityFileCredential) {
	    final IdentityFileCredential identityCredential = (IdentityFileCredential) credential;

	    session = jsch.getSession(identityCredential.getParameterMap().get(IdentityFileCredentialDescription.USERNAME), hostname, port);

	    final File identityFile = identityCredential.getParameterMap().get(IdentityFileCredentialDescription.IDENTITY_FILE);
	    // Stays null when no passphrase is given, and addIdentity then loads the key without one.
	    byte[] passphraseBytes = null;
	    {
		final Password passphrase = identityCredential.getParameterMap().get(IdentityFileCredentialDescription.PASSPHRASE);
		if (passphrase != null) {
		    passphraseBytes = passphrase.getPassword();
		}
	    }
	    try {
		jsch.addIdentity(identityFile.getAbsolutePath(),passphraseBytes);
	    } catch (JSchException e) {
		throw new CredentialException("Exception while setting identity file credentials",e,identityCredential);
	    }
	} else {
	    throw new CredentialException("Do not recognize " + credential);
	}

	final File knownHostsFile = protocolParameterMap.get(JSchParameter.KNOWN_HOSTS);
	// Optional: with no file set, setKnownHosts is not called.
	if (knownHostsFile != null) {
	    try {
		jsch.setKnownHosts(knownHostsFile.toString());
	    } catch (JSchException e) {
		throw new ProtocolDispatchException("Problem setting known hosts to " + knownHostsFile,e);
	    }
	}


	// With no, JSch accepts a host key it has not seen before rather than refusing the connection.
	String strictHostKeyChecking = "no";
	if (mustEnableStrictHostChecking) {
	    strictHostKeyChecking = "yes";
	} 
	session.setConfig("StrictHostKeyChecking", strictHostKeyChecking);
	return session;
    }

    /**
     * isEnabled accepts every level; INFO and WARN go to finest, and any other level, such as
     * DEBUG or ERROR, is logged as a warning with its number.
     */
    private static final class JSchToJavaLogger implements com.jcraft.jsch.Logger {
	public boolean isEnabled(int level) {
	    return true;
	}

	public void log(int level, String message) {
	    switch (level) {
	    case INFO: com.mathworks.toolbox.distcomp.remote.Logger.LOGGER.finest(message); break;
	    case WARN: com.mathworks.toolbox.distcomp.remote.Logger.LOGGER.finest(message); break;
	    default: com.mathworks.toolbox.distcomp.remote.Logger.LOGGER.warning("New log level from JSch: " + level + " " + message); break;
	    }
	}
    }
}
