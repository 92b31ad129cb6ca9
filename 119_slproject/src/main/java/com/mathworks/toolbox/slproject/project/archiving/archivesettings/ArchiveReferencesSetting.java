/*
 * Holds the choice of whether project references go into an archive, and passes it to a
 * ProjectArchiver when update is called. The flag can change after construction, and update uses
 * whatever value is current then.
 */
package com.mathworks.toolbox.slproject.project.archiving.archivesettings;

import com.mathworks.toolbox.slproject.project.archiving.ProjectArchiveSetting;
import com.mathworks.toolbox.slproject.project.archiving.ProjectArchiver;

/**
 * ProjectArchiveSetting used to determine if project references should be archived.
 */
public class ArchiveReferencesSetting implements ProjectArchiveSetting
{
    /**
     * Volatile so that a value set on one thread is seen by update or the getter on another.
     */
    private volatile boolean fArchiveReferences;

    public ArchiveReferencesSetting(boolean archiveReferences)
    {
        fArchiveReferences = archiveReferences;
    }

    public void setArchiveReferences(boolean archive)
    {
        fArchiveReferences = archive;
    }

    public boolean areReferencesArchived()
    {
        return fArchiveReferences;
    }

    @Override
    public void update(ProjectArchiver archiver)
    {
        archiver.setArchiveReferences(fArchiveReferences);
    }
}
