/*
 * Exposes the metadata path under which per-file metadata is rooted.
 */
package com.mathworks.toolbox.slproject.project.metadata.util;

import com.mathworks.toolbox.slproject.project.metadata.MetadataPath;

public interface FileRootPathSpecification
{
    public MetadataPath getFilesRoot();
}
