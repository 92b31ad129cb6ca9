/*
 * Callback that receives the service update from a finished closure computation.
 */
package com.mathworks.toolbox.distcomp.sysadmin.services.infra;

public interface ServiceUpdateObserver 
{
	void updateCompleted(ServiceUpdate serviceInfo);
}
