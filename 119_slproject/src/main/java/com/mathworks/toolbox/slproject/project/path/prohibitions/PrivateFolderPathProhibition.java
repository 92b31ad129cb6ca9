/*
 * Rejects a folder named exactly "private" (case-sensitive). The localized reason embeds the
 * shared addParentFolder text, not the folder name.
 */
package com.mathworks.toolbox.slproject.project.path.prohibitions;

import com.mathworks.toolbox.slproject.resources.SlProjectResources;

class PrivateFolderPathProhibition extends FileNameBasedPathProhibition
{
    @Override
    protected boolean isProhibited(final String fileName)
    {
        return fileName.equals("private");
    }

    @Override
    protected String getReason(final String fileName)
    {
        return SlProjectResources.getString("exception.path.invalidFolder.private", SlProjectResources.getString("exception.path.addParentFolder"));
    }
}
