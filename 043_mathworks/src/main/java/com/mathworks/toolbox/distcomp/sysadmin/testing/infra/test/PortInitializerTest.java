/*
 * Provides the port fixed at construction to tests that consume a port; a null port is stored as
 * given.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Port;

public class PortInitializerTest extends InitializerTest 
	implements Port.Provider {

	private Integer fPort = null;
	
	public PortInitializerTest(Integer port) {
		fPort = port;
	}
	
	public Integer getPort() {
		return fPort;
	}
}
