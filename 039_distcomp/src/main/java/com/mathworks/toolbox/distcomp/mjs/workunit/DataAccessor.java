package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.io.OutputStream;

/**
 * Reads a work unit's stored data, either whole as a byte array or written to a stream. Every
 * method takes the same access argument of type T.
 */
public interface DataAccessor<T> {
    /**
     * Do a credential check that must be done to read the data of the work unit
     * @param allowRemote
     * @throws MJSException
     */
    public void doCredentialCheck(T allowRemote) throws MJSException;

    /**
     * Return the size of the data stored in the work unit
     * @param allowRemote
     */
    public long getDataSize(T allowRemote);

    /**
     * Return a byte[] containing the raw data from the work unit
     * @param allowRemote
     * @throws MJSException
     */
    public byte[] getDataDirect(T allowRemote) throws MJSException;

    /**
     * Write the data stored in the work unit to the stream
     * @param allowRemote
     * @param out
     * @param bytesPerRead
     * @throws MJSException
     */
    public void getDataViaStream(T allowRemote, OutputStream out,
            long bytesPerRead) throws MJSException;
}
