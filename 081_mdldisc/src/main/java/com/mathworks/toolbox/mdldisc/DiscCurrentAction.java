/*
 * Discretizes the tree's selected node with the window's current settings. It refuses nodes inside
 * a configurable subsystem or with no continuous blocks, and refuses the root unless putInto is
 * "hardcode". A node that is discretizable or configurable, or any node when putInto is "new", is
 * processed alone. Otherwise the settings go to each of its discretizable children, and those are
 * processed instead.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

class DiscCurrentAction extends DiscAction {
        MdlDiscWindow discTool = null;
        DynamicDiscNode ddn = null;
        public DiscCurrentAction() {
                super("DiscCurrent");
        }
        public void init(MdlDiscWindow discTool) {
                this.discTool = discTool;
        }
        public void actionPerformed(ActionEvent e) {
		// No-op until the tree is loaded, and while no node is selected.
		if (discTool.mdlDiscTree.isLoaded == false) return;
                ddn = (DynamicDiscNode)discTool.mdlDiscTree.getLastSelectedPathComponent();
		if (ddn == null) return;

		DiscControlParams dcp;

		if (ddn.isInConfigurable()) {
                	Util.showMsg(MdlDisc.getString("errblkinconf"), MdlDisc.getString("error.Dialog.Title"));
                        return;
                }

                if (!ddn.hasContinuous()) {
                        Util.showMsg(MdlDisc.getString("errundiscblk"), MdlDisc.getString("error.Dialog.Title"));
                	return;
                }

		dcp = discTool.getDiscControlParams();

		if (dcp == null) return;

		// The settings are attached before the root check, so a rejected root still keeps them on
		// its item.
		ddn.getDiscItem().setDiscControlParams(dcp);
		if (ddn.isRoot() && !dcp.putInto.equalsIgnoreCase("hardcode")) {
			Util.showErrMsg(MdlDisc.getString("errmdlconf"), discTool);
			return;
		}

		DynamicDiscNode[] nodes = null;

		if (ddn.isDiscretizable() || dcp.putInto.equalsIgnoreCase("new") || ddn.isConfigurable()) {
			ddn.getDiscItem().setDiscControlParams(dcp);
			nodes = new DynamicDiscNode[] { ddn };

			if (dcp.putInto.equalsIgnoreCase("new")) {
				// When output goes to a new model and no library is named ("none"), the current
				// directory must be writable; the check runs before restoreSubSystem.
				if (discTool.mdlDiscTree.libName.equalsIgnoreCase("none")) {
					if (!MdlDisc.checkWritable()) {
						Util.showMsg(MdlDisc.getString("errdirwritable"), MdlDisc.getString("error.Dialog.Title"));
						return;
					}
				}

				MdlDisc.restoreSubSystem(ddn);
			}
		}
		else {  // subsystem
			DynamicDiscNode d;
			// Each child gets the same parameter object, and the parent itself is not passed to
			// discretizeBlocks.
			nodes = ddn.getDiscretizableChildren();
			for (int i = 0; i < nodes.length; i++) {
				d = nodes[i];
				d.getDiscItem().setDiscControlParams(dcp);
			}
		}

                discTool.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                MdlDisc.discretizeBlocks(nodes, discTool.mdlDiscTree.getSysName(), discTool.mdlDiscTree.libName);
                discTool.mdlDiscTree.discListener.hiliteNode(ddn);
                discTool.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                DiscStatusTreeListener.updateDiscStatus(ddn);
		discTool.mdlDiscTree.repaint();
        } // actionPerformed
}
