/*
 * Action named SortByName that can be attached as an action or item listener; init stores the
 * owning window, and both handlers are empty.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SortByNameAction extends DiscAction implements ItemListener
{
  MdlDiscWindow discTool = null;
  public SortByNameAction(){
    super("SortByName");
  }

  public void init(MdlDiscWindow discTool){
    this.discTool = discTool;
  }

  public void actionPerformed(ActionEvent e) {

  }

  public void itemStateChanged(ItemEvent e) {
  }
}
