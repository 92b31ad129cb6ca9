/*
 * Opens a ReportDialog titled Report that shows the tree's report message for the window given to
 * init.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;

class ReportAction extends DiscAction
{
  MdlDiscWindow discTool = null;
  public ReportAction()
  {
    super("Report");
  }

  public void init(MdlDiscWindow mb)
  {
    this.discTool = mb;
  }

  public void actionPerformed(ActionEvent event)
  {
    new ReportDialog(discTool, "Report", discTool.mdlDiscTree.getReportMessage());
  }
}
