/*
 * Remote-side view combining the simultaneous-tasks job access operations with remote job access.
 */
package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessRemote;

public interface SimultaneousTasksJobAccessRemote extends SimultaneousTasksJobAccess, JobAccessRemote {
}
