/*
 * Rejects any folder whose last name component begins with '+', with a localized reason naming the
 * folder plus the shared addParentFolder text.
 */
package com.mathworks.toolbox.slproject.project.path.prohibitions;

import com.mathworks.toolbox.slproject.resources.SlProjectResources;

class PackageFolderProhibition extends FileNameBasedPathProhibition
{
    @Override
    protected boolean isProhibited(final String fileName)
    {
        // Only the final name is checked: /a/+pkg/sub passes because its name is sub.
        return fileName.startsWith("+");
    }

    @Override
    protected String getReason(final String fileName)
    {
        return SlProjectResources.getString("exception.path.invalidFolder.packageFolder",
                                            fileName,
                                            SlProjectResources.getString("exception.path.addParentFolder"));
    }
}
