package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.toolbox.distcomp.auth.credentials.Credentials;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.RememberChoice;

/**
 * A credential store that retains at most a single instance of credentials
 * at any one time.
 */
public class SingleUserCredentialStore<T extends Credentials> extends CredentialStore<T> {
	
    /**
     * Adds credentials to the store. Any previously existing
     * credentials will be erased.
     */
	@Override
	public void putCredentials(T credentials) {
		assert(credentials != null);
		super.clear();
		super.putCredentials(credentials);
	}
	
	/**
     * Adds credentials as well as the remember choice to the store. Any previously existing
     * credentials will be erased.
     */
	@Override
    public void putCredentials(T credentials, RememberChoice rememberChoice) {
		super.clear();
		super.putCredentials(credentials, rememberChoice);
    }
}
