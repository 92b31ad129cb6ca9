package com.mathworks.toolbox.timeseries;

import com.mathworks.hg.peer.UITreeNode;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.MMouseEvent;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * uitreePopupListener is a MouseAdapter to listen for popup triggers events.
 * It displays a lazy-instantiated popup for a tree node in an MJtree 
 *
 */
public class uitreePopupListener extends MouseAdapter
{
   public MJPopupMenu rmenu;  	//the handle of the Java popup menu
   public MJTree fTree; 		//the handle of the Java tree component
   public UDDObject fTreeManager; //the tree manager that manages the tree
   
   /**
    * Constructor for uitreePOpupListener
    * @param tree that is created in the UI
    * @param m the UDDObject that represents the object that manages the tree
    */
   public uitreePopupListener(MJTree tree, UDDObject m)
   {
   	fTree = tree;
   	fTreeManager = m;
	// Constructing the listener is enough to enable popups, because it registers itself on the
	// tree.
	fTree.addMouseListener(this);
   }

   /**
    * Both press and release are checked, since which of them reports a popup trigger depends on
    * the platform.
    */
   public void mousePressed(final MouseEvent e) 
   {
      this.maybeShowPopup(e);
   }

   public void mouseReleased(final MouseEvent e) 
   {
   	this.maybeShowPopup(e);
   }
   
   private void openPopup(final TreePath path, final int x, final int y)
   {
	UITreeNode r = (UITreeNode) path.getLastPathComponent();
   	final UDDObject uddNode = (UDDObject) r.getValue();
   	
   	// The menu is read from a UDD property and may come from a MATLAB function, so this work waits
   	// for MATLAB to be idle. It is then shown on the event dispatch thread.
   	Matlab.whenMatlabIdle(new Runnable()
	{
		public void run()
		{			
			MJPopupMenu thisrmenu = (MJPopupMenu) uddNode.getPropertyValue("PopupMenu");
			// getPopupInterface is called only when the node has no PopupMenu yet. If it fails, no
			// menu is shown.
			if(thisrmenu == null) //lazy instantiate the popup menu
			{
				try
				{
					thisrmenu = (MJPopupMenu) Matlab.mtFeval("getPopupInterface", new Object[]{uddNode,fTreeManager}, 1);
				}
				catch(Exception ee)
				{
					return; //ignore exception, do not display popup
				}					
			}
			final MJPopupMenu thisrmenu1 = thisrmenu;
			// Show the popup on the event dispatch thread.
			SwingUtilities.invokeLater(new Runnable() 
			{
				public void run()
				{
					thisrmenu1.show(fTree, x, y);
				}
			});
		}
	});
   }
   
   private void maybeShowPopup(final MouseEvent e)
   {
	TreePath p;
	
	if(e instanceof MMouseEvent && ((MMouseEvent)e).isKeyTriggered() && 
				(fTree.getSelectionCount() > 0)) {
			// keyboard menu invocation so grab position of first selected node
			Rectangle rect = fTree.getPathBounds(fTree.getPathForRow(fTree.getMinSelectionRow()));
// For a keyboard request, the menu opens at the top-left corner of the first selected row.
p = fTree.getClosestPathForLocation(rect.x, rect.y);
if(p == null) return;
openPopup(p, rect.x, rect.y);
	} else if (e.isPopupTrigger())
	{
p = fTree.getClosestPathForLocation(e.getX(), e.getY());
if(p == null)
   return;
// The clicked node is selected first. The selection model may refuse it, and then no popup opens.
fTree.setSelectionPath(p);
if(!p.equals(fTree.getSelectionPath()))
   return;//return if the path was rejected
openPopup(p, e.getX(), e.getY());
	}
   }
}
