package com.mathworks.toolbox.simulink.debugger;

import com.mathworks.mwt.table.SimpleTreeData;

/**
 * This class overrides SimpleTreeData to allow auto-expanding nodes
 */
class StackTreeData extends SimpleTreeData {
	private StackTree fStackTree;

	public StackTreeData(StackTree st) {
		super(st);
		fStackTree = st;
	}

	/**
	 * This overrides the base implementation so that the expansion is
	 * handled by the StackTree, which loads the children of the item.
	 */
	public void expandItem(int id) {

		// Expansion is redirected so the children are fetched first. The node opens through
		// expandItemNoUpdate once the reply arrives.
		fStackTree.expandItem(id);
	}

	/**
	 * Opens the node without fetching again; the observer calls this to avoid a request loop.
	 */
	public void expandItemNoUpdate(int id) {
		super.expandItem(id);
	}
}
