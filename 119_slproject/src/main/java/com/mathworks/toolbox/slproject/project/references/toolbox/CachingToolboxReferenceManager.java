/*
 * Places the generic caching folder-reference manager around a ToolboxReferenceManager delegate,
 * so the result can be used wherever a ToolboxReferenceManager is expected.
 */
package com.mathworks.toolbox.slproject.project.references.toolbox;

import com.mathworks.toolbox.slproject.project.references.CachingFolderReferenceManager;

public class CachingToolboxReferenceManager extends CachingFolderReferenceManager<ToolboxReference> implements
    ToolboxReferenceManager
{
    public CachingToolboxReferenceManager(final ToolboxReferenceManager delegate)
    {
        super(delegate);
    }
}
