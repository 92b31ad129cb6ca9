package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.service.DistcompServiceRemote;

/**
 * The remote interface for a Worker
 * 
 */
public interface WorkerRemote extends Worker, DistcompServiceRemote {
}
