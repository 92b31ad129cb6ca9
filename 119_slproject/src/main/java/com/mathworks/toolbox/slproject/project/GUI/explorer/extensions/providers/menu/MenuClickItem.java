/*
 * Menu item whose action runs code when clicked: populating a configuration wraps the action and
 * its view context in a FileMenuActionRunner and registers it as the code for the action's
 * selection mode.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.menu;

import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuAction;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuActionRunner;

public class MenuClickItem<T extends FileMenuActionAdapter & FileMenuAction> extends AbstractMenuItem {

  private final T fFileMenuAction;

  public MenuClickItem (T aFileMenuAction) {

    super(aFileMenuAction);
    fFileMenuAction = aFileMenuAction;
  }

  @Override
  public void populateActionConfiguration (ActionConfiguration aActionConfiguration) {

    FileMenuActionRunner lRunner = new FileMenuActionRunner(fFileMenuAction, fFileMenuAction.getViewContext());
    aActionConfiguration.setCode(fFileMenuAction.getSelectionMode(), lRunner);
  }
}
