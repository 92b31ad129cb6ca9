/*
 * Manages a project's toolbox references on top of the generic folder-reference base. Stored
 * entries are turned back into references by a single reader for "Relative" entries, and they live
 * under the toolbox-references metadata path. Only files with the mltbx extension are accepted.
 * The overridden methods supply the storage location, the per-file validation and the duplicate
 * error; the metadata manager set is kept both by the base and here for the path lookup.
 */
package com.mathworks.toolbox.slproject.project.references.toolbox;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;
import com.mathworks.toolbox.slproject.project.metadata.ProjectMetadataManagerSet;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManagerBase;
import com.mathworks.toolbox.slproject.project.references.ReferenceReader;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.io.FilenameUtils;

public class ToolboxReferenceManagerBase extends FolderReferenceManagerBase<ToolboxReference> implements
    ToolboxReferenceManager
{
    private final ProjectMetadataManagerSet fProjectMetadataManagerSet;

    public ToolboxReferenceManagerBase(final ProjectMetadataManagerSet projectMetadataManagerSet, final File projectRoot)
    {
        super(projectMetadataManagerSet, generateReferenceReaders(projectRoot));
        this.fProjectMetadataManagerSet = projectMetadataManagerSet;
    }

    /**
     * Only the relative reader is registered, so no reader here accepts entries of any other type,
     * such as "Absolute".
     */
    private static Collection<ReferenceReader<ToolboxReference>> generateReferenceReaders(final File projectRoot)
    {
        return Collections.singleton((ReferenceReader<ToolboxReference>) new RelativeToolboxReferenceReader(
            projectRoot));
    }

    @Override
    protected MetadataPath getReferencesRootPath()
    {
        return fProjectMetadataManagerSet.getMetadataPathManager().getToolboxReferencesPath();
    }

    @Override
    protected void validateReference(File reference) throws ProjectException
    {
        // The extension check is case-sensitive and compares without the dot. For example,
        // "a.mltbx" passes, while "a.MLTBX" or "a.zip" throws.
        if (!FilenameUtils.getExtension(reference.getName()).equals("mltbx"))
            throw new CoreProjectException("exception.toolbox.reference");
    }

    @Override
    protected void throwDuplicateEntryException(File reference) throws ProjectException
    {
        // Always throws rather than returning, using a resource-keyed message.
        throw new CoreProjectException("exception.toolbox.reference.duplicate");
    }
}
