/*
 * Hashes Erasable text with the first digest algorithm from a preference list that the shared
 * CryptoModuleHelper supports. The constructor drops unsupported entries, and getDigestAlgorithm
 * checks support again on every call. As a result, createHash uses the first algorithm still
 * supported at that moment, or fails with an unchecked exception. On deserialization, readResolve
 * swaps a hasher with an empty list for a new SHA1-only one.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.DigestAlgorithm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

public final class SecureHasher implements CryptoModule.Hasher {

    private static final long serialVersionUID = -4594861299123074841L;

    private final List<DigestAlgorithm> fPreferredAlgorithms = new ArrayList<DigestAlgorithm>();

    public SecureHasher(DigestAlgorithm hashAlgorithm) {
        this(Collections.singletonList(hashAlgorithm));
    }

    /**
     * Order is kept: given [A, B, C] where only B and C are supported, the list becomes [B, C] and
     * B is used. An empty result fails here only when assertions are enabled, because the assert
     * below calls getDigestAlgorithm, which throws; otherwise the failure surfaces at the first
     * createHash.
     */
    public SecureHasher(List<DigestAlgorithm> hashAlgorithms) {
        for(DigestAlgorithm curr : hashAlgorithms) {
            if(implementsDigestAlgorithm(curr)) {
                fPreferredAlgorithms.add(curr);
            }
        }
        assert getDigestAlgorithm() != null;
    }

    @Override
    public Erasable createHash(Erasable text) {
        final Erasable result = new Erasable(CryptoModuleHelper.INSTANCE.hash(text, getDigestAlgorithm()));
        return result;
    }

    @Override
    public DigestAlgorithm getDigestAlgorithm() {

        for (DigestAlgorithm curr : fPreferredAlgorithms){
            if (implementsDigestAlgorithm(curr)){
                PackageInfo.LOGGER.log(Level.FINE,"Selecting hashing algorithm"+curr);
                return curr;
            }
        }
        // Reached when no stored algorithm is supported, including an empty list; being unchecked,
        // it passes through createHash to the caller.
        throw new NoSupportedDigestAlgorithmSpecifiedRuntimeException();
    }

    private static boolean implementsDigestAlgorithm(DigestAlgorithm curr) {
        return CryptoModuleHelper.INSTANCE.hasDigestForAlgorithm(curr);
    }

    private static final class NoSupportedDigestAlgorithmSpecifiedException extends CryptoException {

        private static final long serialVersionUID = 1L;

        NoSupportedDigestAlgorithmSpecifiedException() {
            super();
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new mjs.NoSupportedDigestAlgorithmSpecified();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.NoSupportedDigestAlgorithmSpecified();
        }


    }

    private static final class NoSupportedDigestAlgorithmSpecifiedRuntimeException extends RuntimeException {

        /** Default version */
        private static final long serialVersionUID = 1L;

        NoSupportedDigestAlgorithmSpecifiedRuntimeException() {
            // Reuses the checked exception's message so both report the same resource text.
            super (new NoSupportedDigestAlgorithmSpecifiedException().getMessage());
        }
    }

    // A deserialized hasher without usable algorithms falls back to SHA1.
    private Object readResolve() {
        if ((fPreferredAlgorithms == null) || fPreferredAlgorithms.isEmpty()){
            List<DigestAlgorithm> algorithmsList= new ArrayList<DigestAlgorithm>();
            algorithmsList.add(DigestAlgorithm.SHA1);
            // Built through the constructor, so SHA1 is itself filtered for support.
            return new SecureHasher(algorithmsList);
        } else {
            return this;
        }
    }


}
