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
 *  Base class of CETM Explorer tree.
 */
public class ExplorerTree extends MJTree {
    private static final long serialVersionUID = 24362462L;

    private final ExplorerUtilities utils = ExplorerUtilities.getInstance();

    // Last selected node; it is drawn with a highlight background
    // while it is not the selected node.
    private ExplorerTreeNode lastSelectedNode;
    // The path of the node whose editor was most recently created.
    private TreePath lastEditedPath;
    
    /**
     * Constructs the GUI
     */
    public ExplorerTree() {
        super();
        
        // Initialize the GUI
        setName("CETM Tree");
        // Editing is switched on for the whole tree, but MyCellEditor.isCellEditable still refuses
        // any node whose getEditable() is false.
        setEditable(true);
        setScrollsOnExpand(true);
        setLooseSelectionEnabled(false);
        // When editing is interrupted, for example by a selection change, the text is committed
        // through stopCellEditing rather than discarded, so editingStopped still updates the
        // label.
        setInvokesStopCellEditing(true);

        // Only allow one node to be selected at a time.
        final TreeSelectionModel selModel = this.getSelectionModel();
        selModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // Used to color the tree nodes
        setCellRenderer(new MyTreeCellRenderer());
        // The editor gets its own renderer instance so that rendering the edited cell does not
        // disturb the shared row renderer's state.
        setCellEditor(new MyTreeCellEditor(this, 
            new MyTreeCellRenderer(), new MyCellEditor()));
        getCellEditor().addCellEditorListener(new MyTreeCellEditorListener(this));

        // Listens for selection events on the nodes.
        this.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// The new lead path is null when the selection is cleared, and lastSelectedNode is
				// then kept, so the grey highlight stays on the node last selected.
				TreePath treepath = e.getNewLeadSelectionPath();
				if (treepath != null) {
					// Every node in this tree must be an ExplorerTreeNode, or this cast throws
					// ClassCastException.
					ExplorerTreeNode node = (ExplorerTreeNode)treepath.getLastPathComponent();
					lastSelectedNode = node;
				}
			}
        });    
    }
    
    /**
     * Gets the label text for the node.
     * @param value the node
     * @return the label text
     */
    public String convertValueToText(Object value, boolean selected, 
        	boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        // Values that are not ExplorerTreeNode show as empty text, and a node with a null label
        // shows "(empty)".
        if ((value != null) && (value instanceof ExplorerTreeNode)) {
        	ExplorerTreeNode node = (ExplorerTreeNode)value;
        	// The label is read from the node rather than from the user object.
        	if (node.getLabel() != null) {
        		return node.getLabel();
        	} else {
        		return "(empty)";
        	}
        }
        return "";
    }

    
    /**
     * Wrapper for super.startEditingAtPath in order to allow
     * executing the method in the event thread.
     * @param path
     */
    public void startEditingAtPath(final TreePath path)
    {
        // The superclass call is wrapped in a Runnable so that this method can be called from any
        // thread and still edit on the event thread.
        Runnable run = new Runnable() {
            public void run() {
            	ExplorerTree.super.startEditingAtPath(path);
            }
        };
        utils.invokeInEventThread(run);
    }
    
    /**
     * This class controls the appearance of the nodes in the tree.
     */
    private class MyTreeCellRenderer extends DefaultTreeCellRenderer {
        private static final long serialVersionUID = 24362462L;
        
        // Path for node's icon.
        private String icon = "";
        // Background color for the last selected node when it is not selected.
        private Color color = new Color(220, 220, 220);
    
        /**
         * Construct the renderer.
         */
        public MyTreeCellRenderer() {
            super();
            // With a null non-selection color, the unselected background is taken from
            // getBackground(), which getTreeCellRendererComponent sets on each call.
            setBackgroundNonSelectionColor(null);
        }
        
        
        /**
         * Called by the tree to get the appropriate component that can render
         * the given item.  We do extra custom formmating such as tree node
         * color and background selection color.
         * @param selected true if the node is highlighted.
         * @param expanded true if the node is expanded.
         * @param leaf true if the node is a leaf.
         * @param row an integer specifying the node's display row.
         * @return the component used to render the tree node.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        	
            // The icon field must be set before the superclass call, because the superclass
            // fetches getLeafIcon, getOpenIcon or getClosedIcon during that call.
            if (value != null && value instanceof ExplorerTreeNode) {
            	ExplorerTreeNode node = (ExplorerTreeNode)value;
            	
                if (node.getIcon() != null) {
                    // getIcon() is only the null check; the resolved path from getIconPath() is
                    // the one loaded.
                    this.icon = node.getIconPath();
                } else {
                    this.icon = "";
                }
            } else {
                this.icon = "";
            }

            super.getTreeCellRendererComponent(
            	tree, value, selected, expanded, leaf, row, hasFocus);

            if (value != null && value instanceof ExplorerTreeNode) {
            	ExplorerTreeNode node = (ExplorerTreeNode) value;

            	// Selected rows keep the superclass selection color and only unselected rows are
            	// recolored. equals is not overridden in ExplorerTreeNode, so this compares by
            	// identity.
            	if (!selected) {
	                if (node.equals(lastSelectedNode)) {
	                    setBackground(color);
	                } else {
	                    // The renderer is shared by all rows, so the background must be reset here
	                    // or the grey would spread to later rows.
	                    setBackground(tree.getBackground());
	                }
            	}
            }

            return this;
        }
         
        public Icon getLeafIcon() {
            // An empty path means the node has no icon of its own and the default look-and-feel
            // icon is used. Otherwise a new ImageIcon is built on every call.
            if (!this.icon.equals("")) {
                return new ImageIcon(this.icon);
            } else {
            	return super.getLeafIcon();
            }
        }

        public Icon getOpenIcon() {
            if (!this.icon.equals("")) {
                return new ImageIcon(this.icon);
            } else {
            	return super.getOpenIcon();
            }
        }

        public Icon getClosedIcon() {
            if (!this.icon.equals("")) {
                return new ImageIcon(this.icon);
            } else {
            	return super.getClosedIcon();
            }
        }
    }
    

    /**
     * Extends the default tree cell editor, in order to call
     * our custom renderer's method to get the renderer component, so that
     * we set background colors as expected.
     */
    private class MyTreeCellEditor extends DefaultTreeCellEditor {
    	
    	MyTreeCellRenderer renderer;
    	
    	/**
    	 * Constructs
    	 * @param tree the JTree
    	 * @param renderer the tree's renderer
    	 * @param editor the tree's editor widget
    	 */
    	public MyTreeCellEditor(JTree tree, 
    		MyTreeCellRenderer renderer, MyCellEditor editor) {
    		
    		super(tree, renderer, editor);
    		this.renderer = renderer;
    	}
    	
    	/**
    	 * Gets the renderer component from the tree's default renderer
    	 * and then returns the tree's component.
    	 * @param tree
    	 * @param value
    	 * @param isSelected
    	 * @param expanded
    	 * @param leaf
    	 * @param index
    	 * @return the editor component
    	 */
    	public Component getTreeCellEditorComponent(JTree tree, Object value, 
    		boolean isSelected, boolean expanded, boolean leaf, int index) {
    		
    		// Running the renderer first sets its icon field for this node, so the superclass
    		// editor shows the node's own icon beside the text field.
    		this.renderer.getTreeCellRendererComponent(tree, value, 
    			isSelected, expanded, leaf, index, true);
    		lastEditedPath = tree.getPathForRow(index);
    		
    		return super.getTreeCellEditorComponent(tree, value, 
    			isSelected, expanded, leaf, index);
    	}
    }

    
    /**
     * Implements the tree's editing cell.
     */
    private class MyCellEditor extends DefaultCellEditor {
        private static final long serialVersionUID = 24362462L;

        /**
         * Constructs the custom cell editor
         */
        public MyCellEditor() {
            super(new JTextField());
            ((JTextField)getComponent()).setBorder(
                BorderFactory.createLineBorder(Color.black, 1));
        }

        /**
         * Called to get the component that renders the editing widget for
         * the node. If the component is a text field, its text is selected.
         * @param value the tree node object
         * @param isSelected true if the node is highlighted
         * @param expanded true if the node is expanded
         * @param leaf true if the node is a leaf
         * @param row the node's vertical location in the tree 
         * @return the editor component
         */
        public Component getTreeCellEditorComponent(JTree tree, Object value, 
                boolean isSelected, boolean expanded, boolean leaf, int row) {

        	Component component = super.getTreeCellEditorComponent(
        		tree, value, isSelected, expanded, leaf, row);
        	
        	// Selecting all the text means typing replaces the whole label instead of inserting
        	// into it.
        	if(component instanceof JTextField){
        		((JTextField)component).selectAll();
        	}
        	return component;
        }
        
        /**
         * Called to see if the node can be edited.
         * @param eventObject the object that fired this event
         * @return true if this object is editable
         */
        public boolean isCellEditable(EventObject eventObject) 
        {
        	super.isCellEditable(eventObject);
        	boolean cellIsEditable = false;

            // Handle mouse vs. keyboard editing requests
            TreePath treePath = null;
            if (eventObject instanceof MouseEvent) {
                MouseEvent mouseEvent = (MouseEvent)eventObject;
                // A mouse request edits the row under the pointer, which may not be the selected
                // row. A point over no row gives null and is not editable.
                treePath = getPathForLocation( mouseEvent.getX(), mouseEvent.getY() );
            } else {
                treePath = getSelectionPath();
            }

            // Now determine whether the cell should be editable
            if (treePath != null) {
            	// Editability depends only on the node's own flag set at construction.
            	ExplorerTreeNode node = (ExplorerTreeNode)treePath.getLastPathComponent();
    	        cellIsEditable = node.getEditable();
            }
            return cellIsEditable;
        }
    }

    
    private class MyTreeCellEditorListener implements CellEditorListener {
        // Reference to enclosing class
        private ExplorerTree tree;

        public MyTreeCellEditorListener(ExplorerTree tree) {
        	super();
            this.tree = tree;
        }

        /**
         * Called when editing is cancelled. The node is left unchanged.
         */
        public void editingCanceled(ChangeEvent e){}

        /**
         * Called when editing has stopped.
         * @param e the change event
         */
        public void editingStopped(ChangeEvent e) {
            // Get the newText value.
            JTextField editorField = (JTextField)((DefaultCellEditor)e.getSource()).getComponent();
            
            // Get the edited node and update its label, even if the selection has moved.
            TreePath treePath = tree.lastEditedPath;
            if (treePath != null) {
            	ExplorerTreeNode node = (ExplorerTreeNode)treePath.getLastPathComponent();
                node.setLabel(editorField.getText());
            }
        }
    }
}
