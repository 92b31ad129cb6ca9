/*
 * Assembles a submenu from groups of actions and exposes it as a single explorer menu entry. A
 * builder holds the wrapping adapter, a map from section index to an ordered set of actions, and
 * the index that new actions go into; addItem and newSection return new builders, and build turns
 * the map into a ChildMenuProvider. That provider takes its metadata from the wrapping adapter,
 * combines the children's applicability and enabled checks with the adapter's own, and on each
 * request builds a JMenu listing, section by section, the children that apply to the selection.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.menu;

import com.mathworks.matlab.api.explorer.ActionComponentProvider;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuAction;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuChildMenuProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.project.ProjectFileSystem;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.util.Predicate;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class FileMenuChildMenuProviderBuilder<T extends FileMenuActionAdapter & FileMenuAction> {

  private final FileMenuActionAdapter fFileMenuActionAdapter;

  /**
   * Section index to actions, kept in insertion order, so sections appear in the order they were
   * started rather than by numeric value; each set drops an action equal to one already in that
   * section.
   */
  private final Map<Integer, Collection<T>> fSectionMap;

  /**
   * Index of the section addItem writes to; it starts at 0 unless given, and newSection moves it
   * up by one.
   */
  private final int fSection;


  public FileMenuChildMenuProviderBuilder (FileMenuActionAdapter aActionAdapter) {
    this (aActionAdapter, 0);
  }

  public FileMenuChildMenuProviderBuilder (FileMenuActionAdapter aActionAdapter, Integer aSection) {
    this (aActionAdapter, new LinkedHashMap<Integer, Collection<T>>(), aSection);
  }

  /**
   * Makes sure the current section has an entry, so addItem can always copy the set stored under
   * fSection; an empty section is kept and later yields no menu entries.
   */
  private FileMenuChildMenuProviderBuilder (FileMenuActionAdapter aActionAdapter,
                                            Map<Integer, Collection<T>> aSectionMap,
                                            Integer aSection) {
    fFileMenuActionAdapter = aActionAdapter;

    if (! aSectionMap.keySet().contains(aSection)) {
      aSectionMap.put (aSection, new LinkedHashSet<T>());
    }
    fSectionMap = aSectionMap;
    fSection = aSection;
  }

  /**
   * Copies the map and the current section's set before adding, so this builder's current section
   * is left unchanged; sets of other sections are shared between the old and new builders.
   * Example: a fresh builder holds {0:[]}, addItem(a) gives {0:[a]}, and newSection().addItem(b)
   * then gives {0:[a], 1:[b]}.
   */
  public FileMenuChildMenuProviderBuilder<T> addItem (T aItem) {

    final Map<Integer, Collection<T>> lNewSectionMap = new LinkedHashMap<Integer, Collection<T>>();
    lNewSectionMap.putAll(fSectionMap);

    final Collection<T> lItems = new LinkedHashSet<T>(lNewSectionMap.get(fSection));
    lItems.add(aItem);
    lNewSectionMap.put(fSection, lItems);

    return new FileMenuChildMenuProviderBuilder<T>(fFileMenuActionAdapter, lNewSectionMap, fSection);
  }

  /**
   * Hands over the same map object, so the empty set the constructor inserts for fSection + 1 also
   * shows up in this builder's map.
   */
  public FileMenuChildMenuProviderBuilder<T> newSection () {

    return new FileMenuChildMenuProviderBuilder<T>(fFileMenuActionAdapter, fSectionMap, fSection + 1);
  }

  public ChildMenuProvider build () {

    return new ChildMenuProvider(fSectionMap);
  }


  public class ChildMenuProvider implements FileMenuChildMenuProvider, FileMenuActionAdapter {

    /**
     * All children across all sections in one ordered set, used for the combined applicability and
     * enabled checks.
     */
    private final Collection<T> fValuesCollection = new LinkedHashSet<T>();

    private final Map<Integer, Collection<T>> fChildMenuSectionMap;


    ChildMenuProvider (Map<Integer, Collection<T>> aChildMenuSectionMap) {

      fChildMenuSectionMap = new LinkedHashMap<Integer, Collection<T>>();
      fChildMenuSectionMap.putAll(aChildMenuSectionMap);

      for (Collection<T> lItems : fSectionMap.values()) {

        fValuesCollection.addAll(lItems);
      }
    }

    @Override
    public String getKey () {

      return fFileMenuActionAdapter.getKey();
    }

    @Override
    public String getTitle () {

      return fFileMenuActionAdapter.getTitle();
    }

    @Override
    public ProjectManager getProjectManager () {

      return fFileMenuActionAdapter.getProjectManager();
    }

    @Override
    public ViewContext getViewContext () {

      return fFileMenuActionAdapter.getViewContext();
    }


    /**
     * Applies only when the wrapping adapter accepts the entry and at least one child does too;
     * with no children the result is false because the answers hold no TRUE.
     */
    @Override
    public boolean isApplicable (final FileSystemEntry aFileSystemEntry) {

      final Collection<Boolean> lApplicablesCollection = ListTransformer.transform(fValuesCollection, new SafeTransformer<T, Boolean>() {
        @Override
        public Boolean transform (T aItem) {

          return aItem.isApplicable(aFileSystemEntry);
        }
      });

      return (fFileMenuActionAdapter.isApplicable(aFileSystemEntry) && lApplicablesCollection.contains(Boolean.TRUE));
    }

    /**
     * Child predicates are created once here and reused on every check, while the adapter's own
     * enabled predicate is created again on each accept call. Example: with the adapter enabled
     * and children answering false and true, the submenu is enabled; with all children false, or
     * the adapter disabled, it is not.
     */
    @Override
    public Predicate<ActionInput> createEnabledCondition () {

      final Collection<Predicate<ActionInput>> lPredicateCollection = ListTransformer.transform(fValuesCollection, new SafeTransformer<T, Predicate<ActionInput>>() {
        @Override
        public Predicate<ActionInput> transform (T aItem) {

          return aItem.createEnabledCondition();
        }
      });

      return new Predicate<ActionInput>() {
        @Override
        public boolean accept (final ActionInput aActionInput) {

          final Collection<Boolean> lEnabledValuesCollection = ListTransformer.transform(lPredicateCollection, new SafeTransformer<Predicate<ActionInput>, Boolean>() {
            @Override
            public Boolean transform (Predicate<ActionInput> aPredicate) {

              return aPredicate.accept(aActionInput);
            }
          });

          return (fFileMenuActionAdapter.createEnabledCondition().accept(aActionInput) && lEnabledValuesCollection.contains(Boolean.TRUE));
        }
      };
    }

    @Override
    public Predicate<ActionInput> createVisibleOnContextMenuCondition () {

      return fFileMenuActionAdapter.createVisibleOnContextMenuCondition();
    }

    @Override
    public SelectionMode getSelectionMode () {

      return fFileMenuActionAdapter.getSelectionMode();
    }

    @Override
    public StatusRunnable<ActionInput> getStatusRunnable (FileMenuAction aFileMenuAction, ExceptionHandler aExceptionHandler) {

      return fFileMenuActionAdapter.getStatusRunnable(aFileMenuAction, aExceptionHandler);
    }

    @Override
    public ActionComponentProvider getActionComponentProvider () {

      return new ActionComponentProvider() {
        @Override
        public JComponent getComponent (ActionInput aActionInput) {

          final List<FileSystemEntry> lSelection = aActionInput.getSelection();
          // With nothing selected, the project root is used as the selection.
          if (lSelection.isEmpty()) {

            final ProjectManager lProjectManager = fFileMenuActionAdapter.getProjectManager();

            final ProjectFileSystem lProjectFileSystem = new ProjectFileSystem(lProjectManager, fFileMenuActionAdapter.getViewContext());
            try {

              final FileSystemEntry lProjectRootEntry = lProjectFileSystem.getEntry(new FileLocation(lProjectManager.getProjectRoot()));
              lSelection.add(lProjectRootEntry);
            }
            catch (IOException lException) {

              // If the root entry cannot be read, the error goes to the view context and the
              // selection stays empty, so each child maps to null in the filter below.
              fFileMenuActionAdapter.getViewContext().handle(new CoreProjectException(lException));            }
          }

          final JMenu lChildMenu = new MJMenu(getTitle());
          // Tracks whether a non-empty section has been added yet, so a separator goes only
          // between visible sections and never before the first or after the last. Example:
          // sections {0:[a], 1:[], 2:[c]} give a, separator, c.
          boolean lFirstSection = true;

          for (Integer lSectionKey : fChildMenuSectionMap.keySet()) {

            final Collection<T> lMenuItems = getApplicableMenuItems(fChildMenuSectionMap.get(lSectionKey), lSelection);
            if (! lMenuItems.isEmpty()) {

              if (! lFirstSection) {
                lChildMenu.addSeparator();
              }

              lFirstSection = false;

              for (final T lMenuItem : lMenuItems) {

                lChildMenu.add(createMenuItem (lMenuItem, aActionInput));
              }
            }
          }

          return lChildMenu;
        }
      };
    }
  }

  /**
   * Maps each action to itself when it applies to at least one entry of the selection and to null
   * otherwise, keeping the section's order.
   */
  private Collection<T> getApplicableMenuItems (Collection<T> aMenuItems, final Collection<FileSystemEntry> aSelection) {

    final Collection<T> lApplicableItems =
      ListTransformer.transform(aMenuItems, new SafeTransformer<T, T>() {
        @Override
        public T transform (T aItem) {

          for (final FileSystemEntry lSelected : aSelection) {

            if (aItem.isApplicable(lSelected)) {
              return aItem;
            }
          }
          return null;
        }
      });

    return lApplicableItems;
  }

  /**
   * Builds one Swing item per action: its name is the action key, its enabled state is evaluated
   * once against the input the submenu was built for, and a click runs the action's own runnable
   * with that same input, passing the action's view context as the exception handler.
   */
  private JMenuItem createMenuItem (final T aFileMenuAction, final ActionInput aActionInput) {

    final JMenuItem lActionMenuItem  = new MJMenuItem(aFileMenuAction.getTitle());
    lActionMenuItem.setName(aFileMenuAction.getKey());
    lActionMenuItem.setEnabled(aFileMenuAction.createEnabledCondition().accept(aActionInput));
    lActionMenuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed (ActionEvent e) {

        aFileMenuAction.getStatusRunnable(aFileMenuAction, aFileMenuAction.getViewContext()).run(aActionInput);
      }
    });

    return lActionMenuItem;
  }
}
