package com.mathworks.toolbox.slproject.extensions.batchjob.GUI.widgets.sections;

import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.widgets.jcombobox.items.ComboBoxHeader;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroup;
import com.mathworks.toolbox.slproject.project.references.FolderReference;

/**
 * Creates combo box headers for the entry point groups of a referenced project
 */
public class ReferencedProjectGroupHeaderTransformer implements SafeTransformer<EntryPointGroup,ComboBoxHeader>
{
  /**
   * Every header this transformer creates shares this project name and folder reference.
   */
  private final String fProjectName;
  private final FolderReference fFolderReference;

  public ReferencedProjectGroupHeaderTransformer(String projectName, FolderReference folderReference)
  {
    fProjectName = projectName;
    fFolderReference = folderReference;
  }

  /**
   * Produces one header per group. The header text is prefixed with the referenced project's name.
   */
  public ComboBoxHeader transform(EntryPointGroup entryPointGroup)
  {
    return new ReferencedProjectGroupHeader(fProjectName, fFolderReference, entryPointGroup);
  }

  /**
   * Header for an entry point group of a referenced project, carrying
   * the folder reference of that project.
   */
  public class ReferencedProjectGroupHeader extends ComboBoxHeader
  {
    private final FolderReference fFolderReference;

    private ReferencedProjectGroupHeader(String projectName, FolderReference referenceFolder, EntryPointGroup group)
    {
      // For example, project "Lib" and group "Tests" give the header text "Lib: Tests".
      super(String.format("%s: %s", projectName, group.getName()));
      fFolderReference = referenceFolder;
    }

    public FolderReference getFolderReference()
    {
      return fFolderReference;
    }
  }
}
