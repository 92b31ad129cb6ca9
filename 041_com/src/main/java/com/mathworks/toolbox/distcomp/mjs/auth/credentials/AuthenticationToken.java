/*
 * Holds a user identity, a hashed password and the digest algorithm behind it, and converts them
 * into three other forms: a transfer form via prepare, a salted chain via digest, and a one-line
 * text form via serializeToString and deserializeFromString. Each constructor sends the incoming
 * hash through formatHashedPassword, so the stored bytes are the transformed form rather than the
 * caller's hash. The text form joins the hex of the stored bytes, the serialized identity and the
 * algorithm name with '='. Parsing splits it into at most three fields and uses SHA1 when the
 * third field is absent.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.DigestChainer;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.VerifyUserCredentials;
import com.mathworks.toolbox.distcomp.util.security.NativeHasher;

import java.math.BigInteger;

/**
 * Represents a scheme for encapsulating a user name, password, and encryption method.
 */
public final class AuthenticationToken implements VerifyUserCredentials
{
    /**
     * Shared token for the identity 'nobody', built through the one-argument constructor, so it
     * carries SHA1 and a default Erasable passed through formatHashedPassword.
     */
    public static final AuthenticationToken EMPTY = new AuthenticationToken(new UserIdentity("nobody"));
    private static final String SEPARATOR = "=";
    /**
     * Limit for String.split, so the third field keeps any later '=' characters: 'a=b=c=d' gives
     * the tokens a, b and 'c=d'.
     */
    private static final int NUM_FIELDS_PER_LINE = 3;

    private final UserIdentity fUserIdentity;
    /**
     * Holds the result of formatHashedPassword; getHashedPassword, both prepare methods,
     * serializeToString, equals and hashCode all read this form.
     */
    private final Erasable fFormattedHashedPassword;
    private final DigestAlgorithm fDigestAlgorithm;

    /**
     * Constructs an authentication token for an empty password.
     */
    public AuthenticationToken(UserIdentity userIdentity)
    {
        this(userIdentity, new Erasable(), DigestAlgorithm.SHA1);
    }

    /**
     * Constructs an authentication token from the specified hashed password.
     */
    public AuthenticationToken(UserIdentity userIdentity, Erasable hashedPassword, DigestAlgorithm algorithm)
    {
        fUserIdentity = userIdentity;
        fFormattedHashedPassword = formatHashedPassword(hashedPassword);
        fDigestAlgorithm = algorithm;
    }

    @Override
    public UserIdentity getUserIdentity()
    {
        return fUserIdentity;
    }

    /**
     * Gets the underlying hashed password bytes.
     *
     * @return The underlying hashed password
     */
    public byte[] getHashedPassword()
    {
        return fFormattedHashedPassword.get();
    }

    public DigestAlgorithm getDigestAlgorithm()
    {
        return fDigestAlgorithm;
    }

    @Override
    public EncryptedAuthenticationToken prepare(boolean shouldEncrypt,
                                                byte[] sessionSalt,
                                                CryptoModule.Encryptor encryptionModule)
            throws CredentialCreationException
    {
        // An empty stored hash is not encrypted even when encryption is requested; like
        // shouldEncrypt false, it takes the unencrypted prepare(). The session salt is used for
        // encryption and is also stored in the result, which is flagged as encrypted.
        if (shouldEncrypt && fFormattedHashedPassword.get().length != 0) {
            try {
                EncryptedObject encryptedToken = encryptionModule.encryptWithSalt(fFormattedHashedPassword, sessionSalt);
                return new EncryptedAuthenticationToken(fUserIdentity, encryptedToken, fDigestAlgorithm, sessionSalt, true);
            } catch (CryptoException e) {
                // Any CryptoException surfaces as a CredentialCreationException subtype that
                // carries the user identity.
                throw new EncryptFailedException(fUserIdentity, e);
            }
        } else {
            return prepare();
        }
    }

    @Override
    public void erase()
    {
        fFormattedHashedPassword.erase();
    }

    @Override
    public String toString()
    {
        return "AuthenticationToken{" + fUserIdentity + "}";
    }

    /**
     * Unencrypted transfer form: the stored bytes are wrapped as they are, with an empty salt and
     * the encrypted flag false.
     */
    public EncryptedAuthenticationToken prepare()
    {
        return new EncryptedAuthenticationToken(fUserIdentity, fFormattedHashedPassword, fDigestAlgorithm);
    }

    public String serializeToString()
    {
        // Empty stored bytes encode to an empty first field, so the line starts with '='.
        return encode(fFormattedHashedPassword.get()) + SEPARATOR + fUserIdentity.serializeToString() + SEPARATOR + fDigestAlgorithm.name();
    }

    public static AuthenticationToken deserializeFromString(String s) throws CredentialCreationException
    {
        final String[] tokens = s.split(SEPARATOR, NUM_FIELDS_PER_LINE);
        // Fewer than two fields means the string has no '='; the identity cannot be read yet, so
        // the exception uses a placeholder identity.
        if (tokens.length < 2) {
            throw new AuthenticationTokenException(new UserIdentity("unknown"), s);
        }
        // valueOf throws IllegalArgumentException for a name that matches no constant; the catch
        // below does not handle it, so it reaches the caller.
        final DigestAlgorithm algorithm = (tokens.length > 2) ? DigestAlgorithm.valueOf(tokens[2]) : DigestAlgorithm.SHA1;

        try {
            return new AuthenticationToken(
                    UserIdentity.deserializeFromString(tokens[1]),
                    new Erasable(decode(tokens[0])),
                    algorithm
            );
        } catch (NumberFormatException e) {
            // NumberFormatException comes from decode when the first field is not hex, for example
            // 'zz=...'.
            throw new AuthenticationTokenException(UserIdentity.deserializeFromString(tokens[1]), s);
        }
    }

    private static String encode(final byte[] bytes)
    {
        // Unsigned big-endian hex, two digits per byte, e.g. bytes {0x0a, 0xff} give "0aff".
        if ((bytes == null) || (bytes.length == 0)) {
            return "";
        }
        // Signum 1 reads the bytes as a positive number, so a leading 0x80 byte is not taken as a
        // sign. toString drops leading zero digits and the loop restores them: bytes {0x00, 0x0a}
        // give "a", which is padded to "000a".
        final String hex = (new BigInteger(1, bytes)).toString(16);
        final StringBuilder sb = new StringBuilder();
        for (int i = hex.length(); i < bytes.length * 2; i++) {
            sb.append('0');
        }
        return sb.append(hex).toString();
    }

    private static byte[] decode(final String hexString)
    {
        if ((hexString == null) || hexString.isEmpty()) {
            return new byte[0];
        }
        // toByteArray can add a leading sign byte or drop leading zero bytes; copying the last n
        // bytes right-aligned into an array sized from the hex length undoes both. "80" gives raw
        // {0x00, 0x80}, so n is 1 and the result is {0x80}. "000a" gives raw {0x0a}, so the result
        // is {0x00, 0x0a}.
        final byte[] raw = new BigInteger(hexString, 16).toByteArray();
        // (length + 1) / 2 rounds up, so the odd-length "abc" yields the two bytes {0x0a, 0xbc}.
        final byte[] bytes = new byte[(hexString.length() + 1) / 2];
        final int n = Math.min(raw.length, bytes.length);
        System.arraycopy(raw, raw.length - n, bytes, bytes.length - n, n);
        return bytes;
    }

    public static Erasable formatHashedPassword(Erasable hashedPassword)
    {
        // Returns a new Erasable that wraps the transformed bytes; the argument itself is not
        // erased here.
        return new Erasable(NativeHasher.applyBitManipulation(hashedPassword.get()));
    }
    
    @Override
    public boolean equals(final Object o)
    {
        if ((o != null) && (o instanceof AuthenticationToken)) {
            final AuthenticationToken oobject = (AuthenticationToken)o;
            
            // Compares the stored (transformed) bytes through Erasable.equals, along with identity
            // and algorithm; hashCode XORs the same three fields, so equal tokens hash alike.
            return fUserIdentity.equals(oobject.fUserIdentity)
                    && fFormattedHashedPassword.equals(oobject.fFormattedHashedPassword)
                    && fDigestAlgorithm.equals(oobject.fDigestAlgorithm);
        }
        
        return false;
    }

    @Override
    public int hashCode()
    {
        return fUserIdentity.hashCode() ^ fFormattedHashedPassword.hashCode() ^ fDigestAlgorithm.hashCode();
    }

    @Override
    public SaltedChainedAuthenticationToken digest(DigestChainer chainer, byte[] finalChainSalt)
    {
        return chainer.createChain(this, finalChainSalt);
    }

    private static final class AuthenticationTokenException extends CredentialCreationException
    {
        private static final long serialVersionUID = 1L;
        private final BaseMsgID fBaseMsgID;

        private AuthenticationTokenException(UserIdentity userIdentity, String tokenString)
        {
            super(userIdentity);
            // The message holds the whole string that failed to parse; both message getters return
            // this same id.
            fBaseMsgID = new mjs.AuthenticationTokenError(tokenString);
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }
}
