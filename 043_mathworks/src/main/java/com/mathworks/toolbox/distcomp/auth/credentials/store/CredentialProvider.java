package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.toolbox.distcomp.distcompobjects.Distcomp;

/**
 * The CredentialProvider interface defining the abstract model to retrieve packaged
 * {@link com.mathworks.toolbox.distcomp.auth.credentials.Credentials}s.
 * <p/>
 * <p> Note that the most suitable implementer is
 * {@link com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore} which
 * maintains a {@link java.util.Map}.
 * <p/>
 * <p> Note also that this interface is deliberately left "blank" as it combines
 * the efforts of {@link CredentialProviderRemote} and {@link CredentialProviderLocal}.
 *
 * @see CredentialStore
 */
public interface CredentialProvider extends Distcomp {
}
