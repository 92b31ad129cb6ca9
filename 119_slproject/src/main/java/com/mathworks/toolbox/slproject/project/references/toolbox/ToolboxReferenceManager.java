/*
 * Folder-reference manager fixed to ToolboxReference, adding nothing beyond
 * FolderReferenceManager.
 */
package com.mathworks.toolbox.slproject.project.references.toolbox;

import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;

public interface ToolboxReferenceManager extends FolderReferenceManager<ToolboxReference>
{
}
