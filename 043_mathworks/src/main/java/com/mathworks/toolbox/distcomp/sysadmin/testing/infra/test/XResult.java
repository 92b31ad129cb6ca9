/*
 * Result subclass carrying one Z1Type output, which is null until setZ1 is called.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

/**
 * Test-specific extension of Result
 */
class XResult extends Result {
    public Z1Type getZ1() {
        return fOutput;
    }

    public void setZ1(Z1Type output) {
        fOutput = output;
    }

    private Z1Type fOutput = null;
}
