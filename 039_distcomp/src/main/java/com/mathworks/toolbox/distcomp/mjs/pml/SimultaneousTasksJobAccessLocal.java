/*
 * Local-side view combining the simultaneous-tasks job access operations with local job access.
 */
package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessLocal;

public interface SimultaneousTasksJobAccessLocal extends SimultaneousTasksJobAccess, JobAccessLocal {
}
