package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.MJTree;

import java.awt.BorderLayout;
import java.awt.Rectangle;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * HelpUtils class contains some simple utility methods used in the package.
 *
 */
public class HelpUtils extends com.mathworks.mlwidgets.help.HelpUtils {
    /**
     * Places a component in a frame for unit testing purposes.
     * If MATLAB is not initialized, an instance of MJStartup is created.
     *
     * @param comp AWT or JComponent to place in a frame
     *
     */
    static void placeComponentInFrame(MJPanel comp) { 
	// Running outside MATLAB (for example from a main method) needs MJStartup created first.
	if (!Matlab.isMatlabAvailable()) {
	    new MJStartup();
	}
	MJFrame frame = new MJFrame();
	frame.getContentPane().setLayout(new BorderLayout());	
	frame.getContentPane().add(comp, BorderLayout.CENTER);
	frame.setSize(800, 600);
	frame.setLocation(20, 40);
	frame.setVisible(true);
        // The frame title is the component's name, for example "Help Navigator".
        frame.setTitle(comp.getName());
        frame.setDefaultCloseOperation(MJFrame.DISPOSE_ON_CLOSE);
    }

    /**
     * Scrolls tree view to a specified node.
     *
     * @param tree MJTree to be scrolled
     * @param node to scroll to
     * @param height alignment height of the tree view
     */
    static boolean scrollToNode(MJTree tree,
				DefaultMutableTreeNode node,
				int height) {
	// Expands and selects the node. It then scrolls twice: first to its top-level ancestor's row,
	// stretched to the given height, so the ancestor stays in view; then to the node's own row so
	// the selection is visible. It always returns true.
	TreeNode[] path = node.getPath();
	TreePath tPath = new TreePath(path);
	tree.expandPath(tPath);
	tree.setSelectionPath(tPath);
	tree.setSelectionRow(tree.getRowForPath(tPath));
	// scroll a tree to selected path
	Rectangle pathRect = tree.getRowBounds(tree.getRowForPath(tPath));
	// If the node is the root (path length 1), the ancestor scroll uses the node's own row.
	Rectangle closeRect = pathRect;
        // Get the first node token in path after virtual root. It is going
        // to be visible after alignment of a closing node.
	if (path.length > 1) {
	    // path[0] is the root, so path[1] is the node's top-level ancestor.
	    DefaultMutableTreeNode closingNode =
                (DefaultMutableTreeNode)path[1];
	    TreePath closingPath = new TreePath(closingNode.getPath());
	    closeRect = tree.getRowBounds(tree.getRowForPath(closingPath));
	}
	if (closeRect != null) {
	    closeRect.x = 0;
	    // For example, a height of 300 makes the rectangle cover 300 pixels downward from the
	    // ancestor's row.
	    closeRect.height = height;
	    tree.scrollRectToVisible(closeRect);
        }
	// A row rectangle is null when the row cannot be located, and that scroll is then skipped.
	if (pathRect != null) {
	    pathRect.x = 0;
	    // make sure the selected item is visible
	    tree.scrollRectToVisible(pathRect);
	}
	return true;
    }

}
