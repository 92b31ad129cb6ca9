/*
 * A strategy interface that decides which ProjectChange value to record for a given kind of
 * change.
 */
package com.mathworks.toolbox.slproject.project.snapshot.comparison;

import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;

public interface ProjectChangeGenerator {
    /**
     * ChangePropertyRegistryUtil calls this once per change-type group and stores the result
     * against every path in that group.
     */
    ProjectChange generateFrom(ChangeType changeType);
}
