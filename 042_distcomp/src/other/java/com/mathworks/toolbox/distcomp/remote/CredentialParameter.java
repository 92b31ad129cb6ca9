/*
 * Defines a parameter whose value is a Credential and limits it to a given set of credential
 * descriptions, one of which is the default. Validation in checkValueImpl first asserts that the
 * credential's description is in the allowed set. It then checks the credential's own parameter
 * map against that description's parameter set. The two failures that check can raise are turned
 * into private InvalidValueException subclasses that carry the error code and the message
 * arguments.
 */
package com.mathworks.toolbox.distcomp.remote;

import java.util.Set;

public class CredentialParameter extends ParameterImpl<Credential> {
    /**
     * The set of possible credential descriptions.
     */
    private final Set<CredentialDescription> fPossibleCredentialDescriptions;

    /**
     * The default credential description.
     */
    private final CredentialDescription fDefaultCredentialDescription;

    public CredentialParameter(
            final Parameter.PersistentKey persistentKey,
            final Set<CredentialDescription> possibleCredentialDescriptions,
            final CredentialDescription defaultCredentialDescription) {
        super(persistentKey, true, Credential.class);

        fPossibleCredentialDescriptions = possibleCredentialDescriptions;
        // The set is stored as given and its getter returns the same instance, so callers share it
        // rather than getting a copy.
        fDefaultCredentialDescription = defaultCredentialDescription;
    }

    public Set<CredentialDescription> getPossibleCredentialDescriptions() {
        return fPossibleCredentialDescriptions;
    }

    public CredentialDescription getDefaultCredentialDescription() {
        return fDefaultCredentialDescription;
    }

    @Override
    public void checkValueImpl(final Credential credential) throws InvalidValueException {
        // The assert runs only when assertions are enabled; otherwise a credential whose
        // description is outside the set goes straight on to the parameter check.
        assert fPossibleCredentialDescriptions.contains(credential.getCredentialDescription())
            : "The credential parameter " + credential
                + " contains an incorrect credential description. The credential description is "
                + credential.getCredentialDescription();

        // A ParameterNotAllowedException becomes CredentialNotAllowedException and a
        // RequiredParameterMissingException becomes RequiredCredentialMissingException, and each
        // keeps the original exception as its cause.
        try {
            credential.getParameterMap()
                .checkParameters(credential.getCredentialDescription().getParameterSet());
        } catch (ParameterNotAllowedException e) {
            throw new CredentialNotAllowedException(credential, e);
        } catch (RequiredParameterMissingException e) {
            throw new RequiredCredentialMissingException(e);
        }
    }

    private static final class CredentialNotAllowedException extends InvalidValueException {
        private final Credential fValueToCheck;

        CredentialNotAllowedException(final Credential valueToCheck,
            final ParameterNotAllowedException parameterNotAllowedException) {
            super(RemoteErrorCode.CredentialNotAllowed, parameterNotAllowedException);
            fValueToCheck = valueToCheck;
        }

        @Override
        protected Object[] getMessageArguments() {
            // The message arguments are the rejected credential and then its description, in that
            // order.
            return new Object[] {fValueToCheck, fValueToCheck.getCredentialDescription()};
        }
    }

    private static final class RequiredCredentialMissingException extends InvalidValueException {
        /**
         * A shared empty argument array, since the missing-credential message takes no arguments.
         */
        private static final Object[] OBJECTS = new Object[] {};

        RequiredCredentialMissingException(
            final RequiredParameterMissingException requiredParameterMissingException) {
            super(RemoteErrorCode.RequiredCredentialMissing, requiredParameterMissingException);
        }

        @Override
        protected Object[] getMessageArguments() {
            return OBJECTS;
        }
    }


    @Override
    protected String getSimpleName() {
        return CredentialParameter.class.getSimpleName();
    }

}
