/*
 * Action registered under the name Restore; init keeps the owning window, and running the action
 * does nothing.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;

class RestoreAction extends DiscAction{
  MdlDiscWindow discTool = null;
  public RestoreAction(){
    super("Restore");
  }

  public void init(MdlDiscWindow discTool){
    this.discTool = discTool;
  }

  public void actionPerformed(ActionEvent e) {

  }
}
