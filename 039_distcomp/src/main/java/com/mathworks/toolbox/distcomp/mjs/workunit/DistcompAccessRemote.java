/*
 * Remote form of DistcompAccess, adding only the java.rmi.Remote marker type.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import java.rmi.Remote;

public interface DistcompAccessRemote extends DistcompAccess, Remote {
}
