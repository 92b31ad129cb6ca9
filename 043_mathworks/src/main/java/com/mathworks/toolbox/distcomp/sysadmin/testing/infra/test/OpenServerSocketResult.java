/*
 * Result that holds the port the server socket actually bound to.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

class OpenServerSocketResult extends Result {

	private Integer fPort = null;

	public Integer getPort() {
		return fPort;
	}

	public void setPort(Integer port) {
		fPort = port;
	}
}
