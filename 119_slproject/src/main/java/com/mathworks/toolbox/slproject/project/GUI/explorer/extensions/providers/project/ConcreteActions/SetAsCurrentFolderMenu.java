/*
 * Menu action that makes a selected folder the current folder, or the project root when nothing is
 * selected. The item is offered for folders and for a null entry, and it is enabled only for a
 * selection of zero or one entry. The action's run chooses the target folder from the selection.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions;

import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuAction;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuActionProvider;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.workingfolder.providers.ProjectStartUpFolderSet;
import com.mathworks.util.Predicate;

import java.io.File;
import java.util.Collection;
import java.util.List;

public class SetAsCurrentFolderMenu extends FileMenuActionProvider
{
  public static final String RESOURCE_ID = "explorer.menu.setAsCurrentFolder";

  private final File fRoot;
  
  public SetAsCurrentFolderMenu(ProjectManagementSet projectManagementSet, ViewContext viewContext)
  {
    super(RESOURCE_ID, projectManagementSet, viewContext);
    // The root is read once here and is used whenever run receives an empty selection.
    fRoot = projectManagementSet.getProjectManager().getProjectRoot();
  }

  @Override
  public boolean isApplicable(FileSystemEntry entry)
  {
    // A null entry counts as applicable, so the item can appear when no entry is selected.
    return entry == null || entry.isFolder();
  }


  protected Predicate<ActionInput> createEnabledCondition()
  {
      return new Predicate<ActionInput>()
      {
          public boolean accept(final ActionInput actionInput)
          {
              final List<FileSystemEntry> selection = actionInput.getSelection();
              // A null selection disables the item, and so does a selection of two or more
              // entries.
              return selection != null && selection.size() <= 1;
          }
      };
  }

    @Override
  protected FileMenuAction createAction()
  {
    return new FileMenuAction()
    {
      public void run(Collection<File> selectedFiles) throws Exception
      {
        File folder;
        if (selectedFiles.isEmpty()) {
          folder = fRoot;
        } else {
          folder = selectedFiles.iterator().next();
        }
        // A selected file that is not a directory, or a path that no longer exists, leaves the
        // current folder unchanged.
        if (folder.isDirectory()) {
          ProjectStartUpFolderSet.changeDirectory(folder);
        }
      }

      public boolean accept(FileSystemEntry entry)
      {
        return true;
      }
    };
  }
}
