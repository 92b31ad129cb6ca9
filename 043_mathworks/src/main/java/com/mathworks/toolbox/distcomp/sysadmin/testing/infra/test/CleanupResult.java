package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

/**
 * Returned from the Cleanup test.
 */
class CleanupResult extends Result
{
}
