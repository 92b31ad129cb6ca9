package com.mathworks.toolbox.distcomp.remote;

import java.util.Set;

/**
 * Specific class for a Parameter of type Credential. Requires a list of
 * possible credentials.
 *
 */
public class CredentialParameter extends ParameterImpl<Credential> {
 private final Set<CredentialDescription> fPossibleCredentialDescriptions;

        public CredentialParameter(final PersistentKey key,
                        final Set<CredentialDescription> possibleCredentialDescriptions) { 
                // Always required and always prompted for, with no suggested value. The set of
                // descriptions is kept by reference.
                super(key,
                                true /* required */,
                                Credential.class);
                fPossibleCredentialDescriptions = possibleCredentialDescriptions;

        }

        public Set<CredentialDescription> getPossibleCredentialDescriptions() {
                return fPossibleCredentialDescriptions;
        }


}
