/*
 * Checks, through the command set, whether the named host answers a reachability probe within the
 * timeout.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

class PingToServerSocketHost extends RunnableTest {

	private String fHostname = null;
	
	public PingToServerSocketHost(String hostname) {
		fHostname = hostname;
	}
	
	protected PingToServerSocketHostResult createResult() {
		return new PingToServerSocketHostResult();
	}
	
	private static final int TIMEOUT_FOR_PING = 1100;
	protected void run() {
		PingToServerSocketHostResult result = createResult();
		try {
			if (getCommandSet().isReachable(fHostname, TIMEOUT_FOR_PING)) {
				result.setSuccess();
			} else {
				// An unreachable host only adds a warning; neither setSuccess nor setFailure is
				// called, so the result keeps its initial state.
				result.addWarning("Host " + fHostname + 
				                    " does not respond to java.net.InetAddress.isReachable().");
			}
		} catch (Exception e) {
			result.setFailure(e);
		} finally {
			setResult(result);
		}
	}

}
