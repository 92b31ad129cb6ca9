/*
 * Supplies the part of a menu item that only forwards to a wrapped adapter: key, title,
 * applicability, enabled and context-menu visibility predicates, view context, project manager,
 * selection mode and the runnable that performs the action all come straight from it. Subclasses
 * pass the adapter to the constructor and add populateActionConfiguration, which decides how the
 * item is wired into an action configuration, as MenuClickItem and MenuChildMenuItem do.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.menu;

import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuAction;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.util.Predicate;

public abstract class AbstractMenuItem implements MenuItem {

  /**
   * Set once in the constructor; every overridden getter returns the adapter's answer unchanged,
   * so changing the adapter changes how the item behaves and is labelled.
   */
  private final FileMenuActionAdapter fFileMenuActionAdapter;

  protected AbstractMenuItem (FileMenuActionAdapter aActionAdapter) {

    fFileMenuActionAdapter = aActionAdapter;
  }

  @Override
  public String getKey() {
    return fFileMenuActionAdapter.getKey();
  }

  @Override
  public String getTitle() {
    return fFileMenuActionAdapter.getTitle();
  }

  @Override
  public boolean isApplicable(FileSystemEntry aEntry) {
    return fFileMenuActionAdapter.isApplicable(aEntry);
  }

  @Override
  public Predicate<ActionInput> createEnabledCondition() {
    return fFileMenuActionAdapter.createEnabledCondition();

  }

  @Override
  public Predicate<ActionInput> createVisibleOnContextMenuCondition() {
    return fFileMenuActionAdapter.createVisibleOnContextMenuCondition();
  }

  @Override
  public ViewContext getViewContext() {
    return fFileMenuActionAdapter.getViewContext();
  }

  @Override
  public ProjectManager getProjectManager() {
    return fFileMenuActionAdapter.getProjectManager();
  }

  @Override
  public SelectionMode getSelectionMode() {
    return fFileMenuActionAdapter.getSelectionMode();
  }

  @Override
  public StatusRunnable<ActionInput> getStatusRunnable(FileMenuAction aFileMenuAction, ExceptionHandler aExceptionHandler) {
    return fFileMenuActionAdapter.getStatusRunnable(aFileMenuAction, aExceptionHandler);
  }
}
