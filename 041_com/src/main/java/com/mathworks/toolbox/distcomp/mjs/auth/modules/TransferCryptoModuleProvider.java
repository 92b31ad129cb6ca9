/*
 * Builds a key-pair crypto module for a given protocol version, using a key pair fetched once at
 * construction and shared by every module it returns.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;

import java.security.KeyPair;

public final class TransferCryptoModuleProvider implements CryptoModuleProvider {

    private final KeyPair fKeyPair;

    public TransferCryptoModuleProvider(KeyPairProvider keyPairProvider) throws CryptoException {
        fKeyPair = keyPairProvider.getKeyPair();
    }

    @Override
    public CryptoModule getModule(int protocolVersion) throws CryptoException {
        // Version 33 and above get the bootstrap module; 32 or lower gets CryptoModuleKeyPairImpl.
        if (protocolVersion >= 33) {
                return new CryptoModuleKeyPairBootstrap(fKeyPair);
            } else {
                return new CryptoModuleKeyPairImpl(fKeyPair);
            }
        }
    }
