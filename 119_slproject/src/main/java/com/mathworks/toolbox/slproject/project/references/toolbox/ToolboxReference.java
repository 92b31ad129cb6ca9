/*
 * Marker sub-interface of FolderReference for toolbox references; it adds no methods.
 */
package com.mathworks.toolbox.slproject.project.references.toolbox;

import com.mathworks.toolbox.slproject.project.references.FolderReference;

public interface ToolboxReference extends FolderReference
{

}
