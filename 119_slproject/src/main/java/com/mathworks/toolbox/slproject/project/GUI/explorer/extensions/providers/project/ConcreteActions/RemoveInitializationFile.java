/*
 * Removes selected files from the project's startup or shutdown list through a command
 * specification, with each concrete subclass choosing the list by returning an EntryPointType from
 * getType. The menu item appears only for an entry whose file already has that type, and run drops
 * only the selected files of that type.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.specification.EntryPointCommandSpecification;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuAction;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.managers.ListenerLocalizedProjectManager;

import java.io.File;
import java.util.Collection;

public abstract class RemoveInitializationFile extends AbstractProjectFileSystemEntryMenuItem
  implements FileMenuAction
{
  RemoveInitializationFile(ProjectManager projectManager,
                           ViewContext viewContext,
                           String resourceID)
  {
    super(resourceID, projectManager, viewContext);
  }

  public void run(Collection<File> selection) throws ProjectException
  {
    final EntryPointCommandSpecification commandSpec =
        EntryPointCommandSpecification.newInstance(
            new ListenerLocalizedProjectManager(fProjectManager), fViewContext);
    // update is called before any removeCommand, and apply is called only once after the loop, so
    // every removal for the selection goes through a single apply.
    commandSpec.update();

    // remove selected entry point types
    final EntryPointType type = getType();
    for (final File file : selection) {
      // Files of another type, or with no type, are skipped without error.
      if (isType(type, file)) {
        commandSpec.removeCommand(file);
      }
    }

    commandSpec.apply();
  }

  protected abstract EntryPointType getType();
    
  private boolean isType(final EntryPointType type, final File file)
  {
    return AddInitializationFile.hasEntryPointType(type, file, fProjectManager);
  }

  @Override
  public boolean isApplicable(FileSystemEntry entry)
  {
      // A null entry gives false instead of reaching getLocation.
      return entry != null &&
             isType(getType(), entry.getLocation().toFile());
  }
}
