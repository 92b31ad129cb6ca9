/*
 * Classifies each test; TestInfo stores one category per test and prints it in its summary line.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.shared;

/**
 * Enumeration of possible test classifications
 */
public enum TestCategory {
    CLIENT_TEST,
    CLIENT_HOSTNAMES,
    MDCE_CONNECT,
    MDCE_HOSTNAME,
    MPI_HOSTNAME,
    INTERNODE_HOSTNAMES,
    PORTS_AVAILABLE,
    PORT_CONNECT,
    POOL2CLIENT,
    HIDDEN;
}
