/*
 * Credentials that cannot be transferred and that turn a digest chainer and salt into a salted
 * chained authentication token.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.SaltedChainedAuthenticationToken;

public interface VerifyUserCredentials extends NontransferableCredentials {

    SaltedChainedAuthenticationToken digest(DigestChainer chainer, byte [] salt);
}
