package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.mjs.auth.Trustee;

/**
 * Local interface to a distcomp service. Distcomp services such as the job
 * manager need to implement this interface.
 * 
 */
public interface DistcompServiceLocal extends DistcompService, Trustee {
}
