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


        /**
         * @throws InvalidValueException if the credential is missing, is not of a kind this
         *         parameter takes, or lacks a value that its kind requires
         */
        public void checkValue(final Credential credential) throws InvalidValueException {
                if (credential == null) {
                        throw new InvalidValueException(this, "no credential was given");
                }
                final CredentialDescription description = credential.getCredentialDescription();
                if (!fPossibleCredentialDescriptions.contains(description)) {
                        throw new InvalidValueException(this, description, "is not a credential this parameter takes");
                }
                for (final Parameter<?> parameter : description.getParameters()) {
                        if (parameter.isRequired() && credential.getParameterMap().get(parameter) == null) {
                                throw new InvalidValueException(parameter, "is required");
                        }
                }
        }
}
