package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;

import java.math.BigInteger;

/**
 * Class representing a serializable security token containing a hashed version
 * of the user's password.
 * 
 */
public final class AuthenticationToken implements NontransferableCredentials {
    /** An AuthenticationToken that is empty */
    public static final AuthenticationToken EMPTY = new AuthenticationToken(
        new UserIdentity("nobody"), new Erasable());

    /** 
     * The separator used in string serialization.
     * Hex digits can't get this character, hence it is good to be a separator
     */
    private static final String SEPARATOR = "=";
    
    /** The number of fields expected after splitting by the separator */
    private static final int NUM_FIELDS_PER_LINE = 2;
    
    /** The user identity */
    private UserIdentity fUserIdentity;
    
    /** The hashed password */
    private Erasable fHashedPassword;

    /**
     * Constructor.
     *
     * @param userIdentity The user identity
     * @param hashedPassword The hashed password
     */    
    public AuthenticationToken(final UserIdentity userIdentity,
                               final Erasable hashedPassword) {
        super();
        setUserIdentity(userIdentity);
        setHashedPassword(hashedPassword);
    }




    /**
     * @return The user identity
     */
    @Override
    public UserIdentity getUserIdentity() {
        return fUserIdentity;
    }





    /**
     * Sets the user identity.
     *
     * @param userIdentity The user identity.
     */
    private void setUserIdentity(final UserIdentity userIdentity) {
        fUserIdentity = userIdentity;
    }





    @Override
    public EncryptedAuthenticationToken prepare(final boolean auditLogEnabled,
                                                final byte[] salt,
                                                final CryptoModule.Encryptor encryptor) throws CredentialCreationException {
        if (auditLogEnabled) {
            try {
                final EncryptedObject eto = encryptor.encryptWithSalt(fHashedPassword, salt);
                return new EncryptedAuthenticationToken(fUserIdentity, eto, salt);
            } catch (final CryptoException e) {
                throw new EncryptFailedException(fUserIdentity, e);
            }
            
        } else {
            return prepare();
        }
    }

    /*
     * Implements NontransferableCredentials.erase().
     */
    @Override
    public void erase() {
        fHashedPassword.erase();
    }
    

    /*
     * Overrides Object.toString().
     */
    @Override 
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("AuthenticationToken{");
        sb.append(fUserIdentity);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Gets an unencrypted transferable version of the token.
     *
     * @return The token
     */
    public EncryptedAuthenticationToken prepare() {
        return new EncryptedAuthenticationToken(fUserIdentity, fHashedPassword);
    }

    /**
     * Serializes this instance to a string.
     *
     * @return The serialized instance
     */
    public String serializeToString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(encode(fHashedPassword.get()));
        sb.append(SEPARATOR);
        sb.append(fUserIdentity.serializeToString());
        return sb.toString();
    }

    /**
     * Deserializes an instance of this class from a String.
     *
     * @param str A string containing a serialized instance of this class
     * @return The deserialized instance of this class
     * @throws CredentialCreationException If deserialization fails
     */
    public static AuthenticationToken deserializeFromString(final String str) throws CredentialCreationException {
        final String[] fields = str.split(SEPARATOR, NUM_FIELDS_PER_LINE);
        if (fields.length < NUM_FIELDS_PER_LINE) {
            throw new AuthenticationTokenException(new UserIdentity("unknown"), str);
        }
        final UserIdentity userIdentity = UserIdentity.deserializeFromString(fields[1]);
        final Erasable hashedPassword;
        try {
            hashedPassword = new Erasable(decode(fields[0]));
        } catch (final NumberFormatException e) {
            throw new AuthenticationTokenException(userIdentity, str);
        }
        return new AuthenticationToken(userIdentity, hashedPassword);
    }
    
    /**
     * Encodes a byte array as a string containing a hexadecimal numeric value.
     *
     * @param bb A byte array
     * @return A String containing the hexadecimal representation of the byte array
     */
    private static String encode(final byte[] bb) {
        if (bb == null || bb.length == 0) {
            return "";
        }
        return new BigInteger(1, bb).toString(16);
    }

    /**
     * Decodes a hexadecimal string.
     *
     * @param str A hex string
     * @return A byte array containing the value of the hex string
     */
    private static byte[] decode(final String str) {
        if (str == null || str.length() == 0) {
            return new byte[0];
        }
        return new BigInteger(str, 16).toByteArray();
    }


    /**
     * Sets the hashed password.
     *
     * @param hashedPassword The hashed password
     */    
    private void setHashedPassword(final Erasable hashedPassword) {
        fHashedPassword = hashedPassword;
        final byte[] bb = fHashedPassword.get();
        if (bb.length > 0) {
            // Clear the top bit and set the next one in the first byte
            bb[0] &= 0x7f;
            bb[0] |= 0x40;
            fHashedPassword = new Erasable(bb);
        }
    }





    @Override
    public boolean equals(final Object obj) {
        if (obj == null || !(obj instanceof AuthenticationToken)) {
            return false;
        } else {
            final AuthenticationToken other = (AuthenticationToken)obj;
            return fUserIdentity.equals(other.fUserIdentity) && fHashedPassword.equals(other.fHashedPassword);
        }
    }

    @Override
    public int hashCode() {
        return fUserIdentity.hashCode() ^ fHashedPassword.hashCode();
    }


    private static final class AuthenticationTokenException extends CredentialCreationException {
        private final BaseMsgID fBaseMsgID;

        private AuthenticationTokenException(final UserIdentity userIdentity, final String str) {
            super(userIdentity);
            fBaseMsgID = new mjs.AuthenticationTokenError(str);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
}
