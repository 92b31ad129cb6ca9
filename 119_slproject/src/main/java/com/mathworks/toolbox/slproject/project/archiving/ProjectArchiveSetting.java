package com.mathworks.toolbox.slproject.project.archiving;

/**
 * A setting that {@link ProjectExport} applies to the {@link ProjectArchiver} before it archives.
 */
public interface ProjectArchiveSetting {
    void update(ProjectArchiver archiver);
}
