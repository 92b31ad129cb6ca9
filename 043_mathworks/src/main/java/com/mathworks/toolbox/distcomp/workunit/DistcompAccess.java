package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.Distcomp;

/**
 * Access interface for distcomp objects.
 */
public interface DistcompAccess extends Distcomp {

}
