/*
 * Replaces the window's model with one picked in a file dialog, unless its name matches the
 * current model ignoring case. The old model's windows are restored and the display reset before
 * new data is loaded into the tree, then the windows are laid out and the root selected.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;

class LoadModelAction extends DiscAction
{
    MdlDiscWindow discTool = null;

    public LoadModelAction()
    {
        super("LoadModel");
    }
    
    public void init(MdlDiscWindow discTool)
    {
        this.discTool = discTool;
    }
    
    public void actionPerformed(ActionEvent e)
    {
        String fqModel =Util.showFileDialog("Load model", discTool, "open");
        if (fqModel!=null)
        {
            String sysName = Util.getModelName(fqModel);
            if (!sysName.equalsIgnoreCase(discTool.mdlDiscTree.getSysName()))
            {
                // get the model cleaned up, layout windows, etc.
                MdlDisc.warnDirtyConf();
                
                // first fetch dirty bit -- is there anything configurable ? If yes -- mark dirty
                int saveModel = 0;
                // Dirty flag is 1 when any node of the current tree is configurable; it must be
                // read before resetDisplay and reload discard the old tree.
                if (discTool.mdlDiscTree.getSysName()!=null)
                    if (((DynamicDiscNode)discTool.mdlDiscTree.getModel().getRoot()).hasConfigurable())
                        saveModel = 1; // dirty
                
                discTool.layoutMgr.restoreModelWindows(saveModel);
                discTool.resetDisplay();
                MdlDisc.setMatlabCWD();
                discTool.discEngine.loadDiscData(sysName);
                // The listener forgets its stored nodes before reload, so no node from the old
                // tree is deselected afterwards.
                discTool.mdlDiscTree.discListener.reset();
                discTool.mdlDiscTree.reload(discTool.discEngine.discData);
                discTool.layoutMgr.layoutModelWindow();
                
                // Select root so that disc/configuration can take place
                discTool.mdlDiscTree.setSelectionRow(0);
            }
            else
                return;
        }
    }
}
