package com.mathworks.mlservices;

/*
 * Stand-in for the host's service interface com.mathworks.mlservices.MatlabDesktop (not in any
 * part), which the desktop implements. No member of it is called on the desktop's start path.
 */
public interface MatlabDesktop {
}
