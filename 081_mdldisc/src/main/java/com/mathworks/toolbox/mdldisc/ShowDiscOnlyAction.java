/*
 * Action named ShowDiscOnly that can also serve as an item listener; init keeps the owning window,
 * and actionPerformed does nothing.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;
import java.awt.event.ItemListener;

class ShowDiscOnlyAction extends DiscAction implements ItemListener
{
  MdlDiscWindow discTool = null;
  public ShowDiscOnlyAction(){
    super("ShowDiscOnly");
  }

  public void init(MdlDiscWindow discTool){
    this.discTool = discTool;
  }

  public void actionPerformed(ActionEvent e) {

  }

}
