package com.mathworks.toolbox.distcomp.mjs.auth;

/**
 * Implementations are picked per security level by SecurityModuleProvider.createTrustModule.
 */
public interface TrustModule {
    /**
     * @return the appropriate trust module remotable interface
     */
    RemoteTrustModule getRemoteTrustModule();
    
    /**
     * If the connection can be considered trusted
     */
    boolean isTrusted(Trustee trustee);

    /**
     * Creates a salt of the given length
     */
    byte[] createSalt(int length);
}
