/*
 * Discretizes every node marked as preset, each with the settings stored on its own item. It first
 * checks all preset nodes and stops at the first problem: a preset ancestor, membership in a
 * configurable subsystem, or no continuous blocks. It then expands plain subsystems into their
 * discretizable children and restores subsystems bound for a new model. The collected list goes to
 * a single discretizeBlocks call. Afterwards the preset marks are cleared, and the root is
 * highlighted and its status refreshed.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Vector;

class DiscPresettedAction extends DiscAction {
        MdlDiscWindow discTool = null;
        public DiscPresettedAction() {
                super("DiscPresetted");
        }
        public void init(MdlDiscWindow discTool) {
                this.discTool = discTool;
        }
        public void actionPerformed(ActionEvent e) {
                if (discTool.mdlDiscTree.isLoaded == false) return;
		DynamicDiscNode rootNode = (DynamicDiscNode)discTool.mdlDiscTree.getModel().getRoot();
		DynamicDiscNode[] presettedNodes = rootNode.getPresetNodes();

		DynamicDiscNode presettedNode;

		// Null from getPresetNodes means no node is marked preset.
		if (presettedNodes == null) {
			Util.showMsg(MdlDisc.getString("errnoblkpreset"), MdlDisc.getString("error.Dialog.Title"));
			return;
		}

		for (int i = 0; i < presettedNodes.length; i ++) {
			presettedNode = presettedNodes[i];
			if (isParentPreset(presettedNode)) {
				Util.showMsg(MdlDisc.getString("errblkchildpreset"), MdlDisc.getString("error.Dialog.Title"));
				return;
			}

			if (presettedNode.isInConfigurable()) {
				Util.showMsg(MdlDisc.getString("errblkinconf"), MdlDisc.getString("error.Dialog.Title"));
				return;
			}

			if (!presettedNode.hasContinuous()) {
				 Util.showMsg(MdlDisc.getString("errblk") + " " + presettedNode.getName() + " " + MdlDisc.getString("errundisc"), MdlDisc.getString("error.Dialog.Title"));
				 return;
			}
		}

		DynamicDiscNode nd;
		Vector v = new Vector();

		for (int i = 0; i < presettedNodes.length; i++) {
			presettedNode = presettedNodes[i];
			// The same split as in DiscCurrentAction, but using each node's own parameters. A node
			// that is neither discretizable nor configurable, and not bound for a new model, is
			// treated as a subsystem whose discretizable children take its settings.
			if (!presettedNode.isDiscretizable() && !presettedNode.getDiscControlParams().putInto.equalsIgnoreCase("new") && !presettedNode.isConfigurable()) {
				DynamicDiscNode[] nodes;
                                DiscControlParams dcp = presettedNode.getDiscControlParams();
                                nodes = presettedNode.getDiscretizableChildren();
                                for (int j = 0; j < nodes.length; j++) {
                                        nd = nodes[j];
					nd.getDiscItem().setDiscControlParams(dcp);
					v.addElement(nd);
				}
			}
			else {
				v.addElement(presettedNode);
				if (presettedNode.getDiscControlParams().putInto.equalsIgnoreCase("new")) {
					if (discTool.mdlDiscTree.libName.equalsIgnoreCase("none")) {
						// A failed write check returns after earlier nodes may already have gone
						// through restoreSubSystem, and before discretizing or clearing any preset
						// mark.
						if (!MdlDisc.checkWritable()) {
							Util.showMsg(MdlDisc.getString("errdirwritable"), MdlDisc.getString("error.Dialog.Title"));
							return;
						}
					}

					MdlDisc.restoreSubSystem(presettedNode);
				}
			}
		}

		DynamicDiscNode[] nodes = new DynamicDiscNode[v.size()];
		v.copyInto(nodes);

                discTool.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                MdlDisc.discretizeBlocks(nodes, discTool.mdlDiscTree.getSysName(), discTool.mdlDiscTree.libName);


		// Preset marks are cleared only after a full run; every early return above leaves them
		// set.
		for (int i = 0; i < presettedNodes.length; i++) {
			presettedNodes[i].getDiscItem().isPreset = false;
		}

		// When row 0 is already selected, the root is highlighted directly, since selecting the
		// same row again fires no selection change in Swing.
		if (discTool.mdlDiscTree.isRowSelected(0)) {
			discTool.mdlDiscTree.discListener.hiliteNode((DynamicDiscNode)discTool.mdlDiscTree.getModel().getRoot());
		}
		else {
			discTool.mdlDiscTree.setSelectionRow(0);
		}
		discTool.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		DiscStatusTreeListener.updateDiscStatus((DynamicDiscNode)discTool.mdlDiscTree.getModel().getRoot());
		discTool.mdlDiscTree.repaint();
        }

	/**
	 * Walks from the node's parent up to the root, so the node's own preset mark does not count;
	 * returns true if any ancestor is preset.
	 */
	public boolean isParentPreset(DynamicDiscNode node) {
		DynamicDiscNode pNode = (DynamicDiscNode)node.getParent();

		while (pNode != null) {
			if (pNode.getDiscItem().isPreset) return true;
			pNode = (DynamicDiscNode)pNode.getParent();
		}

		return false;
	}
}
