/*
 * Removes the discretization of the selected tree node. It copies the window's current control
 * parameters onto the node with putInto forced to "delete", then runs the discretizer on that
 * single node. Afterwards it re-highlights the node and refreshes its status. A null parameter set
 * from the window cancels the action.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

class DeleteAction extends DiscAction {
	MdlDiscWindow discTool = null;
	DynamicDiscNode ddn = null;
	public DeleteAction() {
		super("Delete");
	}
	public void init(MdlDiscWindow discTool) {
		this.discTool = discTool;
	}
	public void actionPerformed(ActionEvent e) {
		// No-op until the tree is loaded, and while no node is selected.
		if (discTool.mdlDiscTree.isLoaded == false) return;
		ddn = (DynamicDiscNode)discTool.mdlDiscTree.getLastSelectedPathComponent();
		if (ddn == null) return;
		DiscControlParams dcp = discTool.getDiscControlParams();

		if (dcp == null) return;

		dcp.putInto = "delete";
		ddn.getDiscItem().setDiscControlParams(dcp);
		discTool.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		MdlDisc.discretizeBlocks(new DynamicDiscNode[] { ddn }, discTool.mdlDiscTree.getSysName(), discTool.mdlDiscTree.libName);
		discTool.mdlDiscTree.discListener.hiliteNode(ddn);
		discTool.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		DiscStatusTreeListener.updateDiscStatus(ddn);
	}
}
