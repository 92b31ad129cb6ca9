/*
 * Contract for any builder of a single toolstrip tab; build failures surface as ProjectException.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolstrip.ToolstripTab;

public interface ProjectToolStripFactory
{
   ToolstripTab produceTab() throws ProjectException;
}
