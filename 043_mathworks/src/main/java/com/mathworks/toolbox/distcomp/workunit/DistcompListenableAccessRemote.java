/*
 * Joins listenable access with remote access; adds no members.
 */
package com.mathworks.toolbox.distcomp.workunit;

public interface DistcompListenableAccessRemote extends DistcompListenableAccess, DistcompAccessRemote
{
}
