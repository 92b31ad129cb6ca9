package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.AuthErrorCode;
import com.mathworks.toolbox.distcomp.auth.CryptoException;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.auth.Erasable;

import java.math.BigInteger;

/**
 * Pairs a user identity with a hashed password and serializes to one password-file line, "<hex of
 * hash>=<serialized identity>".
 */
public final class AuthenticationToken implements NontransferableCredentials {
    
    /**
     * The empty password, anonymous authentication token.
     */
    public static final AuthenticationToken EMPTY = new AuthenticationToken(
            new UserIdentity("nobody"), new Erasable());

    private static final String SEPARATOR = "=";
    
    /**
     * A serialized token consists of two fields separated by {@link #SEPARATOR}.
     */
    private static final int NUM_FIELDS_PER_LINE = 2;

    private UserIdentity fUserIdentity;

    /**
     * The user's hashed password.
     */
    private Erasable fHashedPassword;

    /**
     * Construct populated AuthenticationToken object.
     *
     * @param userIdentity   the user's identity.
     * @param hashedPassword the user's hashed password.
     */
    public AuthenticationToken(final UserIdentity userIdentity,
                               final Erasable hashedPassword) {
        setUserIdentity(userIdentity);
        setHashedPassword(hashedPassword);
    }

    /**
     * Get the user identity that can be applied to whatever these credentials were for.
     *
     * @return the UserIdentity for these credentials.
     */
    @Override
    public UserIdentity getUserIdentity() {
        return fUserIdentity;
    }

    /**
     * Sets the user identity for these Credentials.
     *
     * @param userId The UserIdentity to be associated with these Credentials.
     */
    private void setUserIdentity(final UserIdentity userId) {
        fUserIdentity = userId;
    }

    /**
     * Produce an anodised(encrypted) version of the currently held credentials for transportation
     * across a network.
     */
    @Override
    public EncryptedAuthenticationToken prepare(boolean isEncrypted, byte[] salt,
                                                CryptoModule.Encryptor encryptor)
        throws CredentialCreationException {
        if (!isEncrypted) {
            return prepare();
        }
        else {
            try {
                // This local shadows the field. The field's hash is what gets encrypted, with the
                // given salt.
                final EncryptedObject fHashedPassword = encryptor.encryptWithSalt(this.fHashedPassword, salt);
                return new EncryptedAuthenticationToken(fUserIdentity, fHashedPassword, salt);
            }
            catch (CryptoException e) {
                // A CryptoException from the encryptor is reported as EncryptFailedException
                // naming this token's user.
                throw new EncryptFailedException(fUserIdentity, e);
            }
        }
    }

    /**
     * Lose all hold of any sensitive information held by the Credential.
     */
    public void erase() {
        fHashedPassword.erase();
    }

    /**
     * @return a string representation of this user's identity. Does not contain any credential
     * information.
     */
    @Override
    public String toString() {
        return "AuthenticationToken{" + fUserIdentity + '}';
    }

    /**
     * Creates an unencrypted transferable version of this AuthenticationToken, holding the same
     * user identity and hashed password.
     *
     * @return an unencrypted transferable version of this authentication token.
     */
    public EncryptedAuthenticationToken prepare() {
        return new EncryptedAuthenticationToken(fUserIdentity, fHashedPassword);
    }

    /**
     * Create a String representation of this AuthenticationToken suitable for serialization to a
     * password file.
     *
     * @return a string representation of this AuthenticationToken which can be deserialized using
     * the deserializeFromString method or added to a password file.
     */
    public String serializeToString() {
        // An empty hash, as in EMPTY, gives an empty first field, and decode turns that back into
        // an empty array.
        return encode(fHashedPassword.get()) + SEPARATOR + fUserIdentity.serializeToString();
    }

    /**
     * Deserialize this AuthenticationToken from a line of a password file.
     *
     * @param serializedObject the serialized representation of this class as made by the
     *                         serializeToString method.
     * @return an AuthenticationToken object populated with information from serializedObject.
     * @throws CredentialCreationException if the serializedObject does not represent a valid
     * AuthenticationToken.
     */
    public static AuthenticationToken deserializeFromString(String serializedObject)
        throws CredentialCreationException {
        // With a limit of two, only the first "=" splits the line. The identity part may itself
        // contain "=", while the hex part never does.
        final String[] splitLine = serializedObject.split(SEPARATOR, NUM_FIELDS_PER_LINE);

        if (splitLine.length < NUM_FIELDS_PER_LINE) {
            // A line with no "=" is rejected, and the whole line becomes the message argument.
            throw new AuthenticationTokenException(AuthErrorCode.AuthenticationToken, new UserIdentity("unknown"),
                    serializedObject);
        }
        else {
            final UserIdentity userIdentity = UserIdentity.deserializeFromString(splitLine[1]);
            // The constructor masks the first byte again. Bytes written by serializeToString are
            // already masked, so this changes nothing.
            try {
                return new AuthenticationToken(userIdentity, new Erasable(decode(splitLine[0])));
            }
            catch (NumberFormatException e) {
                throw new AuthenticationTokenException(AuthErrorCode.AuthenticationToken, userIdentity,
                        serializedObject);
            }
        }
    }

    private static String encode(final byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        else {
            // Signum 1 reads the bytes as unsigned, so {0x4A, 0x0F} becomes "4a0f". A leading zero
            // byte would drop out here, which the masking prevents.
            return new BigInteger(1, bytes).toString(16);
        }
    }

    private static byte[] decode(final String hexString) {
        if (hexString == null || hexString.length() == 0) {
            return new byte[0];
        }
        else {
            // "4a0f" gives back {0x4A, 0x0F}. A first byte of 0x80 or more would come back with an
            // extra zero byte in front. Non-hex text throws NumberFormatException, which
            // deserializeFromString reports as CredentialCreationException.
            return new BigInteger(hexString, 16).toByteArray();
        }
    }

    /**
     * Set the user's HashedPassword to a particular value.
     *
     * @param hashedPassword the value to which to set the user's HashedPassword.
     */
    private void setHashedPassword(final Erasable hashedPassword) {
        this.fHashedPassword = hashedPassword;
        // Clear the sign bit and set the next bit of the first byte, so that the hex form produced
        // through BigInteger decodes back to the same number of bytes.
        if (fHashedPassword.get().length > 0) {
            // For example, 0x05 becomes 0x45 and 0xFF becomes 0x7F. The first byte always lies in
            // 0x40 to 0x7F, so its hex starts with a digit from 4 to 7.
            fHashedPassword.get()[0] &= 127;
            fHashedPassword.get()[0] |= 64;
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o != null && o instanceof AuthenticationToken) {
            final AuthenticationToken other = (AuthenticationToken) o;
            equal = this.fUserIdentity.equals(other.fUserIdentity)
                && this.fHashedPassword.equals(other.fHashedPassword);
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal tokens hash alike.
        return fUserIdentity.hashCode() ^ fHashedPassword.hashCode();
    }

    private static final class AuthenticationTokenException extends CredentialCreationException {

        private final String fLine;

        private AuthenticationTokenException(AuthErrorCode errorCode, UserIdentity userId,
                                             String line) {
            super(errorCode, userId);
            fLine = line;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[]{fLine};
        }
    }
}
