/*
 * Menu item whose action opens a submenu: the adapter is both the metadata source passed to the
 * base class and the provider of the component, and populating a configuration registers that
 * provider for the adapter's selection mode.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.menu;

import com.mathworks.matlab.api.explorer.ActionComponentProvider;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuChildMenuProvider;

public class MenuChildMenuItem<T extends FileMenuActionAdapter & FileMenuChildMenuProvider> extends AbstractMenuItem {

  public MenuChildMenuItem (T aChildMenuBuilder) {
    super(aChildMenuBuilder);
    fMenuChildMenuBuilder = aChildMenuBuilder;
  }

  private final T fMenuChildMenuBuilder;

  @Override
  public void populateActionConfiguration (ActionConfiguration aActionConfiguration) {

    final ActionComponentProvider lMenuComponentProvider = fMenuChildMenuBuilder.getActionComponentProvider();
    aActionConfiguration.setMenuComponentProvider(fMenuChildMenuBuilder.getSelectionMode(), lMenuComponentProvider);
  }
}
