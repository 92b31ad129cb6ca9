/*
 * Declares per-target data access: a credential check, a size query, and two ways to fetch the
 * data, either as a whole byte array or written to a caller-supplied stream using a given buffer
 * size.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.storage.CredentialStorageException;

import java.io.OutputStream;

public interface DataAccessor<T> {

    void doCredentialCheck(T iTarget) throws AuthorisationFailedException, CredentialStorageException;

    int getDataSize(T iTarget);

    byte[] getDataDirect(T iTarget) throws MJSException;

    void getDataViaStream(T iTarget, OutputStream iOutputStream, int bufferSize) throws MJSException;
}
