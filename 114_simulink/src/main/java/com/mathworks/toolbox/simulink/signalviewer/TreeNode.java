package com.mathworks.toolbox.simulink.signalviewer;

/**
 * The record that the signal viewer's tree keeps for an item that can have children: the block
 * handle the item stands for, and the state of the request for its children.
 */
class TreeNode {
	double  fd_BlockHandle;
	boolean fb_WaitingForChildren = false;
	boolean fb_RequestCancelled = false;

	TreeNode(double blockHandle) {
		fd_BlockHandle = blockHandle;
	}
}
