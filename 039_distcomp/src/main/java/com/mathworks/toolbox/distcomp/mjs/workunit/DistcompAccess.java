/*
 * Shared supertype for work-unit access that adds no members to Distcomp.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.Distcomp;

public interface DistcompAccess extends Distcomp  {
}
