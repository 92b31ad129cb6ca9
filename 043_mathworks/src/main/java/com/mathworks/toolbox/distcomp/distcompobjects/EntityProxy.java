package com.mathworks.toolbox.distcomp.distcompobjects;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * Superclass for entity proxies whose ID is derived from the MD5 digest
 * of a name.
 */

abstract class EntityProxy {
    
    private static PipedInputStream sIn  = null;
    private static PipedOutputStream sOut = null;
    private static MessageDigest sDigest = null;
    private static int sDigestLength;
    
    protected Uuid fUuid;
    
    protected EntityProxy(String name) {
        synchronized (EntityProxy.class) {
            try {
                sIn = new PipedInputStream();
                sOut = new PipedOutputStream(sIn);
                sDigest = MessageDigest.getInstance("MD5");
                sDigestLength = sDigest.getDigestLength();
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
            catch (NoSuchAlgorithmException nsae) {
                nsae.printStackTrace();
            }
            fUuid = computeUuid(name);
        }
    }
    
    /** Underlying object has an ID */
    public Object getID() {
        return fUuid;
    }
    
    /**
     * Build a Uuid from the digest of the input, or a zero Uuid if that fails
     */
    protected Uuid computeUuid(String input) {
        synchronized (EntityProxy.class) {
            byte[] digest = sDigest.digest(input.getBytes());
            sDigest.reset();
            try {
                sOut.write(digest, 0, sDigestLength);
                return UuidFactory.read(sIn);
            }
            catch (java.io.IOException ioe) {
                return UuidFactory.create(0,0);
            }
        }
    }
    
    @Override
    public int hashCode() {
        return fUuid.hashCode();
    }
    
}
