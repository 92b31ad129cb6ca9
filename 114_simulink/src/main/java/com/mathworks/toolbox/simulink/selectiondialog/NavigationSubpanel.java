/*
 * A command panel that broadcasts state; its two constructors differ only in whether a layout
 * manager goes to the superclass.
 */
package com.mathworks.toolbox.simulink.selectiondialog;

import com.mathworks.toolbox.simulink.util.state.StateBroadcastingCmdPanel;

import java.awt.LayoutManager;

public class NavigationSubpanel extends StateBroadcastingCmdPanel {
   
   private NavigationListWidget fNavigationListWidget;

  public NavigationSubpanel() {
  }
   public NavigationSubpanel(LayoutManager manager) {
      super(manager);
   }
}
