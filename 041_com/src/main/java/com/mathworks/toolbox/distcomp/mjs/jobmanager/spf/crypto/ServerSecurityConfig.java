package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto;

import com.mathworks.toolbox.distcomp.mjs.auth.modules.DatabaseDigestAlgorithm;
import com.mathworks.toolbox.distcomp.util.security.EncryptionAlgorithm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Represents the immutable security related configuration data of the server
 * components of SPF.
 *
 */
public final class ServerSecurityConfig {

    /**
     * Immutable result of negotiation, handed to the client.
     */
    private final List<DatabaseDigestAlgorithm> fChosenDigestAlgorithmChain;
    private final EncryptionAlgorithm fChosenEncryptionAlgorithm;
    private final byte[] fEncryptionKey;
    private final UUID fSessionID;

    ServerSecurityConfig(

    final List<DatabaseDigestAlgorithm> pChosenDigestAlgorithmChain,
            final EncryptionAlgorithm pChosenEncryptionAlgorithm,
            final byte[] pEncryptionKey, final UUID pSessionID

    ) {
        // Defensive copies: later changes to the caller's list or key array do not affect this
        // object. A null key throws NullPointerException.
        fChosenDigestAlgorithmChain = new ArrayList<DatabaseDigestAlgorithm>(
                pChosenDigestAlgorithmChain);
        fChosenEncryptionAlgorithm = pChosenEncryptionAlgorithm;
        fEncryptionKey = pEncryptionKey.clone();
        fSessionID = pSessionID;
    }

    /**
     *
     * @return an {@link List} of {@link DatabaseDigestAlgorithm}s chosen by the
     *         server to be performed in chain in descending order per
     *         {@linkplain SecurityConfig}.getSupportedDigestAlgorithms().
     */
    public List<DatabaseDigestAlgorithm> getChosenDigestAlgorithmChain() {
        // Each call wraps the private copy, so callers cannot modify the stored chain.
        return Collections.unmodifiableList(fChosenDigestAlgorithmChain);
    }

    /**
     *
     * @return the {@link EncryptionAlgorithm} chosen by the server.
     */
    public EncryptionAlgorithm getChosenEncryptionAlgorithm() {
        return fChosenEncryptionAlgorithm;
    }

    /**
     *
     * @return a copy of the serialized encryption key of the server session,
     *         used by the client to encrypt the payload to be received by the
     *         server.
     */
    public byte[] getEncryptionKey() {
        // Cloned on every call, so callers cannot alter the stored key.
        return fEncryptionKey.clone();
    }

    /**
     *
     * @return the UUID of the session associated with this
     *         {@link ServerSecurityConfig}.
     */
    public UUID getSessionID() {
        return fSessionID;
    }
}
