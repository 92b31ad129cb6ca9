package com.mathworks.toolbox.distcomp.mjs.auth;

/**
 * Defines the methods that a trust module should provide to the client.
 */
public interface RemoteTrustModule
{
    /**
     * Provides evidence to the server that this client is trustworthy.
     *
     * @param input the input to produce evidence from
     * 
     * @return a piece of evidence that can be used to verify this client
     */
    public Object provideEvidence( Object input );
}
