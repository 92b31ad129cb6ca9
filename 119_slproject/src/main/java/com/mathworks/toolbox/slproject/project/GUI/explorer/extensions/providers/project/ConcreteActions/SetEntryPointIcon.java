/*
 * Menu action that lets the user pick an icon and applies it to every selected entry-point file.
 * It is offered only for this project's own entry points. Run first resolves the selected files to
 * entry points, then shows the icon chooser, and then rewrites each resolved entry point's
 * definition with the chosen icon.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.EntryPointIconChooser;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.ProjectFileSystemEntryUtils;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuAction;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuActionProvider;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointUtils;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import javax.swing.Icon;

public class SetEntryPointIcon extends FileMenuActionProvider
{
  public static final String RESOURCE_ID = "explorer.menu.setEntryPointIcon";

  private final EntryPointIconChooser fEntryPointIconChooser;
  private final EntryPointManager fEntryPointManager;
  private final ProjectFileSystemEntryUtils fFileSystemEntryUtils;

  public SetEntryPointIcon(ProjectManagementSet projectManagementSet, ViewContext viewContext)
  {
    super(RESOURCE_ID, projectManagementSet, viewContext);
    // A single chooser is created per provider and is reused by each run.
    fEntryPointIconChooser = new EntryPointIconChooser(viewContext);
    ProjectManager projectManager = projectManagementSet.getProjectManager();
    fEntryPointManager = projectManager.getEntryPointManager();
    fFileSystemEntryUtils = new ProjectFileSystemEntryUtils(projectManager);
  }

  @Override
  public boolean isApplicable(FileSystemEntry entry)
  {
    // This is the same test as the group submenu but without the MATLAB Online check: files in a
    // referenced project give false even when their status is ENTRY_POINT.
    return !fFileSystemEntryUtils.isFileInReferencedProject(entry) &&
        fFileSystemEntryUtils.getFilesProjectStatus(entry).equals(ProjectNodeStatus.ENTRY_POINT);
  }

  @Override
  protected FileMenuAction createAction()
  {
    return new FileMenuAction()
    {
      public void run(final Collection<File> selectedFiles) throws ProjectException
      {
        // Entry points are resolved before the chooser opens, so the lookup reflects the state at
        // the moment the action starts.
        final Collection<EntryPoint> entryPoints = getSelectedEntryPoints(selectedFiles, fEntryPointManager);

        final Icon icon = fEntryPointIconChooser.selectIcon();
        // A null icon from the chooser ends the action with no entry point changed.
        if (icon == null) {
          return;
        }

        for (final EntryPoint entryPoint : entryPoints) {
          // Copying each entry point into a definition keeps its other settings and replaces only
          // the icon.
          fEntryPointManager.setEntryPoint(new EntryPointDefinition(entryPoint).setIcon(icon));
        }
      }

      public boolean accept(FileSystemEntry entry)
      {
        return true;
      }
    };
  }

  static Collection<EntryPoint> getSelectedEntryPoints(final Collection<File> selectedFiles,
                                                       final EntryPointManager entryPointManager)
      throws ProjectException
  {
    final Map<File, EntryPoint> entryPointLut =
        EntryPointUtils.createEntryPointFileLut(entryPointManager.getEntryPoints());

    // The map is built once from all entry points, and each selected file is then looked up in it.
    // A file that is not a key maps to null.
    return ListTransformer.transform(selectedFiles, new
        SafeTransformer<File, EntryPoint>()
        {
          public EntryPoint transform(File selectedFile)
          {
            return entryPointLut.get(selectedFile);
          }
        });
  }
}
