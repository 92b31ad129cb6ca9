/*
 * Action named ShowAll that can also act as an item listener; init keeps the owning window, and
 * actionPerformed is empty.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;
import java.awt.event.ItemListener;

class ShowAllAction extends DiscAction implements ItemListener
{
  MdlDiscWindow discTool = null;
  public ShowAllAction(){
    super("ShowAll");
  }

  public void init(MdlDiscWindow discTool){
    this.discTool = discTool;
  }

  public void actionPerformed(ActionEvent e) {

  }


}
