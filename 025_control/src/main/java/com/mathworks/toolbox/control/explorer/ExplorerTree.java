/*
 * Shows ExplorerTreeNode items in a single-selection tree and lets a node be renamed in place only
 * when that node reports itself editable. The constructor wires one renderer for display, an
 * editor built from a second renderer plus a bordered text field, and a listener that writes the
 * edited text back to the node. A selection listener records the last selected node, which the
 * renderer shades grey whenever it is drawn unselected. The editor records the path it is editing,
 * and editingStopped later uses that path to choose the node that gets the new label.
 */
package com.mathworks.toolbox.control.explorer;

import com.mathworks.mwswing.MJTree;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This is the Explorer tree being used. All the trees in all Explorers will be
 * of this type and this must be used for the Explorer to work properly.
 *
 * @see DefaultTreePanel
 * @see javax.swing.JTree
 */
public class ExplorerTree extends MJTree {
        
    /**
     * An instance of the ExplorerUtilities class for doing fun stuff.
     */
    private final ExplorerUtilities utils = ExplorerUtilities.getInstance();
        
	/**
	* Instance variable for keeping track of the last selected node.
	*/
	private ExplorerTreeNode lastSelectedNode;
	/**
	 * The path of the node whose editor was most recently created.
	 */
	private TreePath lastEditedPath;
		
    /**
     * The default constructor which will create the tree with all the properties
     * turned on.
     * 
     */
    public ExplorerTree() {
        setEditable(true);
        setScrollsOnExpand(true);
        setLooseSelectionEnabled(false);
        // With this set, interrupting an edit (for example by changing the selection) stops it
        // rather than cancels it, so editingStopped fires and the typed text is kept.
        setInvokesStopCellEditing(true);
        // Single selection is required.
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        
        setCellRenderer(new MyTreeCellRenderer());
		// The editor gets its own renderer instance, so setting its icon state while editing
		// starts does not change the icon state of the renderer that paints the tree.
		setCellEditor(new MyTreeCellEditor(this,new MyTreeCellRenderer(),new MyCellEditor()));        
        getCellEditor().addCellEditorListener(new MyTreeCellEditorListener(this));		
			
		// Remember the last selected node so the renderer can keep it highlighted.
		addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent event) {
				// The new lead path is null when the selection is cleared; lastSelectedNode then
				// keeps its old value, so that node stays shaded.
				TreePath path = event.getNewLeadSelectionPath();
				if (path != null)	{
					lastSelectedNode = (ExplorerTreeNode)path.getLastPathComponent();
				}
			}
		});
    }
    
    // Display the node label rather than the string returned by node.toString()
    public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus){
        // Values that are not ExplorerTreeNode render as an empty string, and a node with a null
        // label shows "(empty)".
        if (value != null && value instanceof ExplorerTreeNode){
            ExplorerTreeNode node = (ExplorerTreeNode)value;
            String label = node.getLabel();
            if (label != null)
                return label;
            else
                return "(empty)";
        } else
            return "";
    }	
    public void startEditingAtPath(final TreePath treePath){
        Runnable task = new Runnable() {
            public void run(){
                ExplorerTree.super.startEditingAtPath(treePath);
            }
        };
        // The edit is started through the utilities helper's event-thread call rather than
        // directly on the calling thread.
        utils.invokeInEventThread(task);
    }
	
	/*
	* Inner classes
	*/
	private class MyTreeCellRenderer extends DefaultTreeCellRenderer {
		/**
		 * Holds the icon file path for the cell being rendered; an empty string means the default
		 * Swing icons are used.
		 */
		private String icon = "";
        private Color color = new Color(220,220,220);
		
		public MyTreeCellRenderer() {
			super();
            // A null non-selection colour makes painting fall back to getBackground(), so the
            // setBackground calls below decide the unselected row colour.
            setBackgroundNonSelectionColor(null);
		}
		
		public Component getTreeCellRendererComponent(JTree tree, Object val,
				boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			if (val != null && val instanceof ExplorerTreeNode){
				ExplorerTreeNode node = (ExplorerTreeNode)val;
                String nodeIcon = node.getIcon();
				if (nodeIcon != null) {
					// Only nodes whose getIcon is non-null get a custom icon, and that icon is
					// loaded from getIconPath.
					icon = node.getIconPath();
				} else {
					icon = "";
				}
			} else {
				icon = "";
			}
			
			// The icon field must be set before this call, because the superclass asks
			// getLeafIcon, getOpenIcon and getClosedIcon while it builds the cell.
			super.getTreeCellRendererComponent(tree,val,sel,expanded,leaf,row,hasFocus);
			if (val != null && val instanceof ExplorerTreeNode) {
				ExplorerTreeNode node = (ExplorerTreeNode)val;
				if (!sel) {
					// An unselected row is grey only if it holds the last selected node, for
					// example after the selection has been cleared; other rows take the tree's
					// background.
					if(node.equals(lastSelectedNode)) {
                        setBackground(color);
                    } else {
                        setBackground(tree.getBackground());
                    }
                    
				}
			}
			return this;
		}
		
		public Icon getLeafIcon() {
			if (!icon.equals("") ) {
				// A new ImageIcon is loaded from the path on every call.
				return new ImageIcon(icon);
			} else {
				return super.getLeafIcon();
			}
		}
		
		public Icon getOpenIcon() {
			if (!icon.equals("") ) {
				return new ImageIcon(icon);
			} else {
				return super.getOpenIcon();
			}
		}
		
		public Icon getClosedIcon() {
			if (!icon.equals("") ) {
				return new ImageIcon(icon);
			} else {
				return super.getClosedIcon();
			}
		}
    }
	
	private class MyTreeCellEditor extends DefaultTreeCellEditor {
		MyTreeCellRenderer renderer;
		
		public MyTreeCellEditor(JTree tree, MyTreeCellRenderer renderer,MyCellEditor editor){
			super(tree,renderer,editor);
			this.renderer=renderer;
		}
		
		public Component getTreeCellEditorComponent(
			   JTree tree, Object value, boolean isSelected,
			   boolean expanded, boolean leaf, int row) {
			// Running the renderer first sets its icon field for this node, so the icon and offset
			// the editor takes from the renderer match the node being edited.
			renderer.getTreeCellRendererComponent(tree,value,isSelected,expanded, leaf, row, true);
			// The path is recorded by row here so that editingStopped can update this node even if
			// the selection moves before editing ends.
			lastEditedPath = tree.getPathForRow(row);
			return super.getTreeCellEditorComponent(tree,value,isSelected,expanded, leaf,row);
		}
	}
	
	private class MyCellEditor extends DefaultCellEditor{
		public MyCellEditor(){
			super(new JTextField());
			((JTextField)editorComponent).setBorder(BorderFactory.createLineBorder(Color.black,1));
		}
		
		public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row){			
			Component comp = super.getTreeCellEditorComponent(tree,value,isSelected,expanded,leaf,row);
			if(comp instanceof JTextField){
				((JTextField)comp).selectAll();
			}
			return comp; 
		}
		
		public boolean isCellEditable(EventObject e){
			boolean editable=super.isCellEditable(e);
			TreePath path=null;
			// For a mouse event, the node under the pointer is checked; for any other event, or
			// none, the node checked is the current selection.
			if(e instanceof MouseEvent){
				MouseEvent mouseEvt=(MouseEvent)e;
				path=ExplorerTree.this.getPathForLocation(mouseEvt.getX(),mouseEvt.getY());
			}else{
				path=ExplorerTree.this.getSelectionPath();
			}
			
			if(path!=null){
				
				// The result comes from the node's own getEditable flag and overrides the
				// superclass's answer.
				editable=((ExplorerTreeNode)path.getLastPathComponent()).getEditable();
			}else{
				// With no node at the pointer and no selection, editing is refused.
				editable=false;
			}
			return editable;
		}
	}
	
	private class MyTreeCellEditorListener implements CellEditorListener {	
		private ExplorerTree tree;
		
		public MyTreeCellEditorListener(ExplorerTree  tree){
			this.tree = tree;
		}
		
		/**
		 * A cancelled edit leaves the node's label unchanged.
		 */
		public void editingCanceled(ChangeEvent e){
			
		}
		
		public void editingStopped(ChangeEvent e){
			// DefaultTreeCellEditor passes listener registration on to its inner MyCellEditor, so
			// the event source is that DefaultCellEditor and its component is the text field.
			DefaultCellEditor deditor = (DefaultCellEditor)e.getSource();
			JTextField field = (JTextField)(deditor.getComponent());
			// The text goes to the node that was being edited, even if the selection has moved.
			if(tree.lastEditedPath != null)
				((ExplorerTreeNode)tree.lastEditedPath.getLastPathComponent()).setLabel(field.getText());
		}
	}

}
