/*
 * Action constructed with the name Prefs that holds the MdlDiscWindow given to init.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;

class PrefsAction extends DiscAction
{
  MdlDiscWindow discTool = null;
  public PrefsAction()
  {
    super("Prefs");
  }

  public void init(MdlDiscWindow mb)
  {
    this.discTool = mb;
  }

  public void actionPerformed(ActionEvent event)
  {
  }
}
