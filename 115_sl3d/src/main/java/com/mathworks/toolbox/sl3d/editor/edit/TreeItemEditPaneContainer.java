/*
 * A plain MJPanel whose only setup is a BorderLayout for its contents.
 */
package com.mathworks.toolbox.sl3d.editor.edit;

import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;

@SuppressWarnings("serial")
public class TreeItemEditPaneContainer extends MJPanel{
	public TreeItemEditPaneContainer(){
		setLayout(new BorderLayout());
	}
}
