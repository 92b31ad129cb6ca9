package com.mathworks.toolbox.distcomp.auth;

/**
 * Interface for classes which are TrustModules which have been sent up to
 * workers to provide trust evidence.
 */
public interface RemoteTrustModule {

    /**
     * Returns evidence required to prove a trusted connection to a Trustee with the
     * given evidence.
     *
     * @param trusteeEvidence The evidence object passed in by some Trustee.
     * @return the evidence object to give back to the Trustee.
     */
    public Object provideEvidence(final Object trusteeEvidence);

    /**
     * Used to send encrypted credentials from this RemoteTrustModule.
     *
     * @return An Encryptor which can encrypt stuff but cannot decrypt it.
     */
    CryptoModule.Encryptor getEncryptor();
}
