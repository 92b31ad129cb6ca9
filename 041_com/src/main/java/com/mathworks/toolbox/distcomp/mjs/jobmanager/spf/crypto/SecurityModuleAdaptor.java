/*
 * Turns session open and close requests, carried as input payloads, into output payloads.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto;

import com.mathworks.toolbox.distcomp.spf.InputPayload;
import com.mathworks.toolbox.distcomp.spf.OutputPayload;

public interface SecurityModuleAdaptor {

	public OutputPayload createSession(final InputPayload pInputPayload);

	public OutputPayload closeSession(InputPayload pInputPayload);

}
