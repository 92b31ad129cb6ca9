package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

/**
 * Returned from the LockDown test.
 */
class LockDownResult extends Result
{
}
