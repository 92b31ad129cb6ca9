/*
 * Shutdown variant of the remove action: it supplies SHUTDOWN as the type, so only files set up as
 * shutdown files are offered and removed, and its menu text is keyed by RESOURCE_ID.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;

public class RemoveShutdownFile extends RemoveInitializationFile
{
  public static final String RESOURCE_ID = "explorer.menu.removeShutdown";

  public RemoveShutdownFile(ProjectManager projectManager, ViewContext viewContext)
  {
    super(projectManager, viewContext, RESOURCE_ID);
  }

  protected EntryPointType getType()
  {
    return EntryPointType.SHUTDOWN;
  }
}
