/*
 * Joins listener registration with local data store queries and declares nothing new.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

public interface DistcompListenableAccessLocal extends DistcompListenableAccess, DistcompAccessLocal {
}
