/*
 * Result of the reachability check; it adds nothing to the base result.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

class PingToServerSocketHostResult extends Result {
}
