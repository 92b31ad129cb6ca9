/*
 * Joins listener registration with the RMI-remote access type and declares nothing new.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

public interface DistcompListenableAccessRemote extends DistcompListenableAccess, DistcompAccessRemote {
}
