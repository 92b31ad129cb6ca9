/*
 * Builds a submenu that moves the selected entry-point files into a chosen entry point group, or
 * out of any group. The submenu is returned at once holding only the no-group item. The groups are
 * then read and sorted on the project executor, and one item per group is added back on the Swing
 * event thread. Choosing an item runs setGroup on the executor, which rewrites each selected
 * file's entry point definition through the entry point manager.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions;

import com.mathworks.matlab.api.explorer.ActionComponentProvider;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.ProjectFileSystemEntryUtils;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuActionProvider;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroup;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointUtils;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.NullEntryPointGroup;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

public class SetEntryPointGroup implements ActionProvider
{
  public static final String RESOURCE_ID = "explorer.menu.setEntryPointGroup";

  private final EntryPointManager fEntryPointManager;
  private final ProjectFileSystemEntryUtils fFileSystemEntryUtils;
  private final ExceptionHandler fExceptionHandler;

  public SetEntryPointGroup(ProjectManager projectManager,
                            ExceptionHandler exceptionHandler)
  {
    fEntryPointManager = projectManager.getEntryPointManager();
    fFileSystemEntryUtils = new ProjectFileSystemEntryUtils(projectManager);
    fExceptionHandler = exceptionHandler;
  }

  @Override
  public boolean isApplicable(FileSystemEntry entry)
  {
    // On MATLAB Online the submenu is never offered, whatever the entry.
    if (MatlabPlatformUtil.isMatlabOnline()) {
      return false;
    }
    // Files in a referenced project give false even when their status is ENTRY_POINT, so only this
    // project's own entry points qualify.
    return !fFileSystemEntryUtils.isFileInReferencedProject(entry) &&
        fFileSystemEntryUtils.getFilesProjectStatus(entry).equals(ProjectNodeStatus.ENTRY_POINT);
  }

  @Override
  public void configureActions(ActionRegistry actionRegistry)
  {
    ActionDefinition actionDefinition = new ActionDefinition(
        getKey(),
        FileMenuActionProvider.MENU_SECTION,
        getTitle(),
        null);

    // The submenu is attached only for explicit multiple-file selection, and a new menu is built
    // each time the component is requested.
    actionRegistry.defineAction(actionDefinition).setMenuComponentProvider(
        SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION,
        new ActionComponentProvider()
        {
          @Override
          public JComponent getComponent(ActionInput actionInput)
          {
            final List<FileSystemEntry> entries = actionInput.getSelection();
            final JMenu menu = new MJMenu(getTitle());
            menu.setName(getKey());

            // This first item passes a null group to createMenuItem, so choosing it sets each
            // entry point's group to null; only its label comes from NullEntryPointGroup.
            final EntryPointGroup group = new NullEntryPointGroup();
            JMenuItem groupItem = createMenuItem(entries, null, group.getName());
            menu.add(groupItem);

            ProjectExecutor.getInstance().execute(new Runnable()
            {
              @Override
              public void run()
              {
                try {
                  // The groups are copied into a new list, so sorting does not reorder the
                  // collection returned by the manager.
                  final List<EntryPointGroup> groups = new LinkedList<EntryPointGroup>(fEntryPointManager.getEntryPointGroups());
                  Collections.sort(groups, new Comparator<EntryPointGroup>()
                  {
                    @Override
                    public int compare(EntryPointGroup first, EntryPointGroup second)
                    {
                      // String.compareTo orders by character code, so upper-case names sort first;
                      // for example "Zeta" comes before "alpha".
                      return first.getName().compareTo(second.getName());
                    }
                  });

                  // Items are added on the event thread because Swing components must be changed
                  // there. Until this runs, the menu shows only the no-group item.
                  SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                      // The separator is added only when at least one group follows it.
                      if ( !groups.isEmpty() ) {
                        menu.addSeparator();
                      }
                      for ( final EntryPointGroup entryPointGroup : groups ) {
                        JMenuItem item = createMenuItem(entries, entryPointGroup, entryPointGroup.getName());
                        menu.add(item);
                      }
                    }
                  });
                }
                catch (ProjectException e) {
                  // A failure while reading groups is logged, not shown to the user, and the menu
                  // keeps only the no-group item.
                  ProjectExceptionHandler.logException(e);
                }
              }
            });

            return menu;
          }
        }
    );
  }

  private static String getTitle()
  {
    return SlProjectResources.getString(getKey());
  }

  private static String getKey()
  {
    return RESOURCE_ID;
  }

  private JMenuItem createMenuItem (final Collection<FileSystemEntry> entries,
                                    final EntryPointGroup group,
                                    final String displayName)
  {
    MJMenuItem groupItem = new MJMenuItem(displayName);
    groupItem.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent ignore)
      {
        // The change runs on the project executor, not on the event thread that delivers the
        // click.
        ProjectExecutor.getInstance().execute(new Runnable()
        {
          @Override
          public void run()
          {
            try {
              setGroup(entries, group);
            }
            catch (ProjectException e) {
              // Failures here go to the handler passed to the constructor, unlike the logged
              // failures while loading groups.
              fExceptionHandler.handle(e);
            }
          }
        });
      }
    });
    groupItem.setName(displayName);
    return groupItem;

  }

  private void setGroup(Collection<FileSystemEntry> entries, EntryPointGroup group) throws ProjectException
  {
    final Map<File, EntryPoint> entryPointLut =
        EntryPointUtils.createEntryPointFileLut(fEntryPointManager.getEntryPoints());

    for (final FileSystemEntry entry : entries) {
      final File file = entry.getLocation().toFile();
      final EntryPoint entryPoint = entryPointLut.get(file);

      final EntryPointDefinition def;
      // An existing entry point is copied into the definition so that only its group changes; a
      // file with no entry point gets a fresh definition built from the file alone.
      if (entryPoint != null) {
        def = new EntryPointDefinition(entryPoint);
      } else {
        def = new EntryPointDefinition(file);
      }
      def.setGroup(group);
      // Each entry is written separately, so if one setEntryPoint throws, the entries before it
      // keep their new group and the rest are not processed.
      fEntryPointManager.setEntryPoint(def);
    }
  }
}
