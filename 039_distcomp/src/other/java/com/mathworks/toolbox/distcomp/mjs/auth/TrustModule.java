package com.mathworks.toolbox.distcomp.mjs.auth;

/**
 * Interface that should be included by objects involved in client-side trust handling.
 */
public interface TrustModule
{
    /**
     * Get the trust module that should be given to the server-side.
     * 
     * @return the trust module that should be given to the server-side.
     */
    public RemoteTrustModule getRemoteTrustModule();
    
    /**
     * Is the trustee trusted?
     * 
     * @param trustee the trustee to validate.
     * 
     * @return true if the trustee is trusted
     */
    public boolean isTrusted( Trustee trustee );
}
