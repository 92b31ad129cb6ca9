/*
 * Builds a Session for a given encryption algorithm; SPFSessionFactory dispatches by algorithm.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto;

import com.mathworks.toolbox.distcomp.util.security.EncryptionAlgorithm;

public interface SessionFactory {
	
	Session createSession(final EncryptionAlgorithm pEncryptionAlgorithm);
	
}
