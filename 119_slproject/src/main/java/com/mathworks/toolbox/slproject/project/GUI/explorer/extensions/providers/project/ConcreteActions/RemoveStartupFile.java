/*
 * Startup variant of the remove action: it supplies STARTUP as the type, so only files set up as
 * startup files are offered and removed, and its menu text is keyed by RESOURCE_ID.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;

public class RemoveStartupFile extends RemoveInitializationFile
{
  public static final String RESOURCE_ID = "explorer.menu.removeStartup";

  public RemoveStartupFile(ProjectManager projectManager, ViewContext viewContext)
  {
    super(projectManager, viewContext, RESOURCE_ID);
  }

  protected EntryPointType getType()
  {
    return EntryPointType.STARTUP;
  }
}
