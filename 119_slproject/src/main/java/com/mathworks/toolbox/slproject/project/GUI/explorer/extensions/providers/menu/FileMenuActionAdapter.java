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

/**
 * Everything a project explorer menu entry needs to describe itself and run its action. The view
 * context also serves as the exception handler: it is passed where an ExceptionHandler is
 * expected. isApplicable can be called with null when nothing is selected.
 */
public interface FileMenuActionAdapter {

  /**
   * Unique key associated with the item.
   */
  String getKey();


  /**
   * Title to be displayed on the context menu.
   */
  String getTitle();

  /**
   * Manager for the opened Project.
   */
  ProjectManager getProjectManager();

  /**
   * ExceptionHandler for the menu item.
   */
  ViewContext getViewContext();

  /**
   * Evaluates whether to add this menu item depending on the underlying file
   * type.
   */
  boolean isApplicable(FileSystemEntry aEntry);

  /**
   * A predicate that determines if the item should be enabled for a given
   * input.
   */
  Predicate<ActionInput> createEnabledCondition();

  /**
   * A predicate that determines if the item will be visible on the ContextMenu for the Project-Explorer.
   */
  Predicate<ActionInput> createVisibleOnContextMenuCondition();

  /**
   * The selection mode in which the command is valid.
   */
  SelectionMode getSelectionMode();

  /**
   * An instance of {@link StatusRunnable} that executes the action that's
   * invoked via the {@link FileMenuAction}'s keyboard shortcut or context menu
   * item.
   */
  StatusRunnable<ActionInput> getStatusRunnable(FileMenuAction aFileMenuAction, ExceptionHandler aExceptionHandler);
}
