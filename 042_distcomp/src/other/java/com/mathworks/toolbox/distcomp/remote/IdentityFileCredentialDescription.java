/*
 * Singleton description of an identity-file credential made of three parameters: a username, an
 * identity file and a passphrase. Each parameter checks its own value in checkValueImpl and
 * reports failures through private InvalidValueException subclasses keyed by error code. The three
 * parameters are gathered into one ParameterSet, which getParameterSet returns. The create method
 * turns a filled-in ParameterMap into an IdentityFileCredential.
 */
package com.mathworks.toolbox.distcomp.remote;

import java.io.File;

public final class IdentityFileCredentialDescription implements CredentialDescription {
    public static final IdentityFileCredentialDescription INSTANCE =
        new IdentityFileCredentialDescription();

    /**
     * The enum constants serve as the persistent keys that identify each parameter.
     */
    private static enum PersistentKey implements Parameter.PersistentKey {
        USERNAME,
        IDENTITY_FILE,
        PASSPHRASE;
    }

    /**
     * The default is the JVM's user.name system property, read once when the class is initialised;
     * null and empty names are rejected.
     */
    public static final ParameterInCredential<String> USERNAME =
        new ParameterInCredential<String>(PersistentKey.USERNAME, false, true, String.class, System
            .getProperty("user.name")) {
            @Override
            public void checkValueImpl(final String username) throws InvalidValueException {
                if (username == null)
                    throw new UsernameNullException(this);
                if (username.isEmpty())
                    throw new UsernameEmptyException(this);
            }
        };


    private static final class IdentityFileNullException extends InvalidValueException {
        private final Parameter<?> fParameter;

        IdentityFileNullException(final Parameter<?> parameter) {
            super(RemoteErrorCode.IdentityFileNull);
            fParameter = parameter;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fParameter.getPersistentKey()};
        }
    }

    private static final class IdentityFileEmptyException extends InvalidValueException {
        private final Parameter<?> fParameter;

        IdentityFileEmptyException(final Parameter<?> parameter) {
            super(RemoteErrorCode.IdentityFileEmpty);
            fParameter = parameter;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fParameter.getPersistentKey()};
        }
    }

    private static final class IdentityFileFormatException extends InvalidValueException {
        private final Parameter<?> fParameter;
        private final File fValueToCheck;

        IdentityFileFormatException(final Parameter<?> parameter, final File valueToCheck) {
            super(RemoteErrorCode.IdentityFileFormat);
            fParameter = parameter;
            fValueToCheck = valueToCheck;
        }

        @Override
        protected Object[] getMessageArguments() {
            // The message names the parameter key and only the file's name, not its full path.
            return new Object[] {fParameter.getPersistentKey(), fValueToCheck.getName()};
        }
    }


    public static final ParameterInCredential<File> IDENTITY_FILE =
        new ParameterInCredential<File>(PersistentKey.IDENTITY_FILE, true, false, File.class) {
            @Override
            public void checkValueImpl(final File valueToCheck) throws InvalidValueException {
                if (valueToCheck == null)
                    throw new IdentityFileNullException(this);
                // A path that does not exist is reported as IdentityFileEmpty, while an existing
                // path that is not a regular file, such as a directory, is reported as
                // IdentityFileFormat.
                if (!valueToCheck.exists())
                    throw new IdentityFileEmptyException(this);
                if (!valueToCheck.isFile())
                    throw new IdentityFileFormatException(this, valueToCheck);
            }
        };


    public static final ParameterInCredential<Password> PASSPHRASE =
        new ParameterInCredential<Password>(PersistentKey.PASSPHRASE, false, true, Password.class) {
            // Only a null Password is rejected here; its content is not checked.
            @Override
            public void checkValueImpl(final Password valueToCheck) throws InvalidValueException {
                if (valueToCheck == null)
                    throw new PasswordNullException(this);
            }
        };

    /**
     * This must come after the three parameter fields, because static initialisers run in textual
     * order and any field declared later would still be null here.
     */
    private static final ParameterSet PARAMETERS = new ParameterSet(USERNAME, IDENTITY_FILE,
        PASSPHRASE);

    private IdentityFileCredentialDescription() {}

    @Override
    public ParameterSet getParameterSet() {
        return PARAMETERS;
    }

    /**
     * No checks are made here; the map is passed straight to the IdentityFileCredential
     * constructor.
     */
    @Override
    public Credential create(final ParameterMap parameterMap) {
        return new IdentityFileCredential(parameterMap);
    }
}
