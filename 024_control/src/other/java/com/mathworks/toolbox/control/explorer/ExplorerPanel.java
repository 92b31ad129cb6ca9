/*
 * Lays out a tree on the left, a dialog area on the right and a status area below, using a
 * horizontal split pane nested in the top half of a vertical one. Tree selection events go
 * straight from the tree to the dialog panel, and the other methods forward to the tree panel,
 * dialog panel or status area. setStatusArea removes or restores the bottom pane and keeps the
 * vertical divider position across a hide and show.
 */
package com.mathworks.toolbox.control.explorer;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSplitPane;

import java.awt.BorderLayout;

import javax.swing.JComponent;

public class ExplorerPanel extends MJPanel 
	implements TreePanelInterface, DialogPanelInterface, 
		StatusAreaInterface
{
	private MJSplitPane	hSplit;
	private MJSplitPane	vSplit;

	private DefaultTreePanel		selector;
	private DefaultDialogPanel		displayer;
	private StatusArea	status;
	
	/**
	 * Vertical divider position used when the status area is shown; updated only when the status
	 * area is hidden.
	 */
	private int	vSplitLocation = 450;

	public ExplorerPanel(ExplorerTreeNode newSelector)
	{
		super(new BorderLayout());
		
		setFocusable(false);
		
		// Create widgets
		createWidgets(newSelector);
	}
	
	public ExplorerPanel(ExplorerTreeNode newSelector, boolean newStatus)
	{
		this(newSelector);
		setStatusArea(newStatus);
	}
	
	private void createWidgets(ExplorerTreeNode newSelector)
	{
		
		selector = new DefaultTreePanel(newSelector);
	
		displayer = new DefaultDialogPanel();
		
		// The dialog panel listens to the tree, so a selection updates the right side without
		// passing through this class.
		selector.getTree().addTreeSelectionListener(displayer);

		status = new StatusArea();
		
		hSplit = new MJSplitPane(MJSplitPane.HORIZONTAL_SPLIT, true, selector, displayer);
		hSplit.setDividerSize(6);
        hSplit.setDividerLocation(180);
        // A weight of .25 gives the tree a quarter of any extra width and the dialog area the
        // rest.
        hSplit.setResizeWeight(.25);

        vSplit = new MJSplitPane(MJSplitPane.VERTICAL_SPLIT, true, hSplit, status);
        vSplit.setDividerSize(6);
        vSplit.setDividerLocation(vSplitLocation);
        // A weight of .9 sends most extra height to the tree and dialog row rather than the status
        // area.
        vSplit.setResizeWeight(.9);
     
        add(vSplit, BorderLayout.CENTER);
		
	}
	
	public void setStatusArea(boolean newStatus)
	{
		if (newStatus)
		{
			vSplit.setBottomComponent(status);
			vSplit.setDividerLocation(vSplitLocation);
			vSplit.setDividerSize(6);
		}
		else
		{
			// The divider position is saved before the status area is removed, so a later show
			// puts it back where it was.
			vSplitLocation = vSplit.getDividerLocation();
			vSplit.remove(status);
			// A size of zero hides the divider bar, which is left with no bottom pane.
			vSplit.setDividerSize(0);
		}
	}
	
	public StatusArea getStatusArea()
	{
		return status;
	}
	
	public MJSplitPane getHorizontalSplit()
	{
		return hSplit;
	}

	public MJSplitPane getVerticalSplit()
	{
		return vSplit;
	}

	public DefaultTreePanel getSelector()
	{
		return selector;
	}

	public DefaultDialogPanel getDisplayer()
	{
		return displayer;
	}
	
	public ExplorerTree getExplorerTree(){
	    return selector.getExplorerTree();
	}
	
	/**
	 * Add source text to the current interface.
	 */
	public void postText(String newtext)
	{
		status.postText(newtext);
	}

	public void clearText()
	{
		status.clearText();
	}

	public void setSelected(ExplorerTreeNode newSel)
	{
		selector.setSelected(newSel);
	}

	public ExplorerTreeNode getSelected()
	{
		return selector.getSelected();
	}

	public void setRoot(ExplorerTreeNode newSel)
	{
		selector.setRoot(newSel);
	}

	public ExplorerTreeNode getRoot()
	{
		return selector.getRoot();
	}

	public void expandNode(ExplorerTreeNode node)
	{
		selector.expandNode(node);
	}

	public void collapseNode(ExplorerTreeNode node)
	{
		selector.collapseNode(node);
	}

	public void setDialog(JComponent dialog)
	{
		displayer.setDialog(dialog);
	}
}
