/*
 * Rejects a folder named exactly "resources" (case-sensitive). The localized reason is a fixed
 * message that does not name the folder.
 */
package com.mathworks.toolbox.slproject.project.path.prohibitions;

import com.mathworks.toolbox.slproject.resources.SlProjectResources;

class ResourcesFolderPathProhibition extends FileNameBasedPathProhibition
{
    @Override
    protected boolean isProhibited(final String fileName)
    {
        return fileName.equals("resources");
    }

    @Override
    protected String getReason(final String fileName)
    {
        return SlProjectResources.getString("exception.path.invalidFolder.resources");
    }
}
