package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

/**
 * Returned from a ConnectToServerSocket test.
 */
class ConnectToServerSocketResult extends Result
{
}
