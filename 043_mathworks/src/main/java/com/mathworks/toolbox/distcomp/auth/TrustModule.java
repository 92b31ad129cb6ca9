package com.mathworks.toolbox.distcomp.auth;

/**
 * Interface for classes which manage trust relationships with RemoteTrustModules
 * sent up to workers.
 */
public interface TrustModule {
    
    /**
     * Returns a RemoteTrustModule which can be sent up to workers and used
     * for communication.
     *
     * @return A RemoteTrustModule which represents us.
     */
    RemoteTrustModule getRemoteTrustModule();

    /**
     * Checks the trust relationship between ourselves and a worker.
     *
     * @param pWorker The worker we're checking.
     * @return Whether the passed in worker is trusted by us.
     */
    boolean isTrusted(final RemoteTrustModule pWorker);
}
