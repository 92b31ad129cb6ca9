/*
 * Lifecycle states that a TestInfo records through its package-private setters.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

public enum TestStatus {
    PENDING,
    RUNNING,
    FINISHED;
}
