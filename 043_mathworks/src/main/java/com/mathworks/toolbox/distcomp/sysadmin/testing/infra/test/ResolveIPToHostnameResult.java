package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

/**
 * The result of running a ResolveIPToHostname test.
 */
class ResolveIPToHostnameResult extends Result {
	// No additional attributes
}
