/*
 * Shows ExplorerTreeNode objects in an editable single-selection tree where each node supplies its
 * own label, icon path and editable flag. A selection listener records the last selected node, and
 * the renderer shades that node light grey whenever it is drawn unselected. Editing runs through
 * three cooperating pieces: the inner cell editor lets the node's editable flag decide and selects
 * all text, the tree editor records the edited row's path in lastEditedPath, and the editor
 * listener writes the final text back as that node's label. startEditingAtPath hands the real
 * start of editing to the utility's invokeInEventThread.
 */
package com.mathworks.toolbox.control.explorer;

import com.mathworks.common.icons.IconEnumerationUtils;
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
 * This is the EditableTreeManager ExplorerTree panel
 * This class maintains the reference to the ExplorerTree view.
 */

public class ExplorerTree extends MJTree
{
    private static final long serialVersionUID = 24362462L;
    // class variables
    private final ExplorerUtilities utils = ExplorerUtilities.getInstance();
    /**
     * Written by the selection listener and read by the renderer; it is only replaced when a new
     * lead path exists, so clearing the selection leaves the previous node here and still shaded.
     */
    private ExplorerTreeNode lastSelectedNode;
    /** The path of the node whose editor was most recently created. */
    private TreePath lastEditedPath;

    /** Constructs a new ExplorerTree component.
     */
    public
    ExplorerTree()
    {
        this.setName("CETM Tree");
        this.setEditable( true );
        this.setScrollsOnExpand( true );
        this.setLooseSelectionEnabled( false );
        // Interrupting an edit, for example by selecting another row, stops rather than cancels
        // it, so editingStopped runs and the typed text is kept as the label.
        this.setInvokesStopCellEditing( true );
        this.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );

        // add the custom tree renderer
        this.setCellRenderer( new MyTreeCellRenderer() );
        // The editor gets its own renderer instance, separate from the one painting rows;
        // MyTreeCellEditor refreshes it before each edit so the icon beside the text field matches
        // the edited node.
        this.setCellEditor( new MyTreeCellEditor(this, new MyTreeCellRenderer(), new MyCellEditor()) );
        this.getCellEditor().addCellEditorListener( new MyTreeCellEditorListener(this) );

        // add a tree selection listener
        this.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
               // Every path component is expected to be an ExplorerTreeNode; any other node type
               // would raise ClassCastException in this cast.
               TreePath path = e.getNewLeadSelectionPath();
               if (path != null)
                   lastSelectedNode = (ExplorerTreeNode)path.getLastPathComponent();
            }
            }
        );

    }

    public String 
    convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) 
    {
        // Values that are not ExplorerTreeNode show as empty text, and a node whose label is null
        // shows "(empty)".
        if (value != null && value instanceof ExplorerTreeNode) 
        {
            ExplorerTreeNode node = (ExplorerTreeNode) value;
            if (node.getLabel() != null)
                return node.getLabel();
            else
                return "(empty)";
        }
        return "";
    }

    /** This starts edit mode for the given TreePath. */
    public void
    startEditingAtPath( final TreePath path )
    {
        Runnable runnable = new Runnable(){
            public void run()
            {
                // ExplorerTree.super reaches JTree's own implementation; calling
                // startEditingAtPath without it would re-enter this override and schedule itself
                // again.
                ExplorerTree.super.startEditingAtPath( path );
            }
        };
        utils.invokeInEventThread( runnable );
    }

    // private classes
    /** This is the custom TreeCellRenderer for the ExplorerTree class. */
    private class MyTreeCellRenderer extends DefaultTreeCellRenderer
    {
        private static final long serialVersionUID = 24362462L;
        /**
         * Shared between getTreeCellRendererComponent and the icon getters: the getters return the
         * icon for whichever node was rendered most recently.
         */
        private String icon = "";
        private Color color = new Color(220, 220, 220);
        /** Constructor. Clears the non-selection background color.
          */
        public MyTreeCellRenderer() {
            // With the non-selection colour null, DefaultTreeCellRenderer paints unselected rows
            // in getBackground(), which is what lets the setBackground calls below shade the last
            // selected node.
            setBackgroundNonSelectionColor(null);
        }
        
        /* This overrides the default getTreeCellRendererComponent method and manually 
         * sets the icon image given the node's customIcon setting.
         */
        public Component
        getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                     boolean leaf, int row, boolean hasFocus)
        {
            if(value != null && value instanceof ExplorerTreeNode)
            {
                ExplorerTreeNode node = (ExplorerTreeNode) value;
                if(node.getIcon() != null) {
                    // The path is used only when getIcon is non-null; a node that has a path but
                    // no icon falls back to the default icons.
                    icon = node.getIconPath();
                } else {
                    icon = null;
                }
            }
            else
            {
                icon = null;
            }
            // The icon field must be set before this call, because DefaultTreeCellRenderer picks
            // the leaf, open or closed icon through the overridden getters during it.
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

            if (value != null && value instanceof ExplorerTreeNode) {
                ExplorerTreeNode node = (ExplorerTreeNode) value;
                // Selected rows keep the selection colour from super; unselected rows get either
                // the grey marker or the tree's own background.
                if (!selected) {
                    if (node.equals(lastSelectedNode)) {                    
                        this.setBackground(color);
                    } else {
                        setBackground(tree.getBackground());
                    }
                }
            }
            return this;
        }
        /* This method overrides DefaultTreeCellRenderer's getLeafIcon method.
         */
        public Icon
        getLeafIcon() {
            // A null or empty path falls back to the default leaf icon; the open and closed
            // getters below follow the same rule.
            return icon != null && !icon.equals("")? getImageIcon(icon) : super.getLeafIcon();
        }

        /* This method overrides DefaultTreeCellRenderer's getOpenIcon method.
         */
        public Icon
        getOpenIcon() {
            return icon != null && !icon.equals("")? getImageIcon(icon) : super.getOpenIcon();
        }

        /* This method overrides DefaultTreeCellRenderer's getClosedIcon method.
         */
        public Icon
        getClosedIcon() {
            return icon != null && !icon.equals("")? getImageIcon(icon) : super.getClosedIcon();
        }

        private Icon
        getImageIcon( String path )
        {    
            if (IconEnumerationUtils.isValidCommonKey(path))
            {
                return IconEnumerationUtils.findCommonIcon( path );                
            }                       
            // A string that is not a common icon key is loaded as an image file path, and a new
            // ImageIcon is created on every call.
            return new ImageIcon( path );
        }
    }

    /** custom editor */
    private class MyTreeCellEditor extends DefaultTreeCellEditor
    {
        MyTreeCellRenderer renderer;
        public MyTreeCellEditor( JTree tree, MyTreeCellRenderer renderer, MyCellEditor editor )
        {
            super( tree, renderer, editor );
            this.renderer = renderer;
        }
        public Component getTreeCellEditorComponent(JTree tree, Object value,
                            boolean isSelected, boolean expanded,
                            boolean leaf, int row)
        {
            // Rendering first sets the renderer's icon field for this node, which
            // DefaultTreeCellEditor then uses when it lays out the icon beside the text field.
            renderer.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, true);
            // Read later by MyTreeCellEditorListener to find the node that receives the text;
            // getPathForRow returns null for a row outside the tree.
            lastEditedPath = tree.getPathForRow( row );
            return super.getTreeCellEditorComponent( tree, value, isSelected, expanded, leaf, row );
        }
    }

    /** custom cell editor to allow edits for nodes that are editable only. */
    private class  MyCellEditor extends DefaultCellEditor
    {
        private static final long serialVersionUID = 24362462L;
        
        public MyCellEditor() {
            super( new JTextField() );
            ((JTextField) this.getComponent()).
                setBorder( BorderFactory.createLineBorder(Color.black, 1) );
        }

        public Component getTreeCellEditorComponent(JTree tree,
                 Object value, boolean isSelected, boolean expanded,
                 boolean leaf, int row)
         {            
              Component c = super.getTreeCellEditorComponent( tree, value, isSelected, expanded, leaf, row );
              if( c instanceof JTextField )
                  ((JTextField)c).selectAll();
              return c;
        }

        public boolean isCellEditable( EventObject event )
        {
            // This result is overwritten below: a mouse event uses the tree's node under the
            // pointer, any other or null event uses the selected path, the node's editable flag
            // alone decides, and no path means not editable.
            boolean result = super.isCellEditable( event );
            TreePath path = null;
            if( event != null && (event instanceof MouseEvent) )
                path = getPathForLocation( ((MouseEvent)event).getX(), ((MouseEvent)event).getY() );
            else
                path = getSelectionPath();
            
            // the node's own editable flag decides
            if( path != null )
            {
                ExplorerTreeNode node = (ExplorerTreeNode)path.getLastPathComponent();
                result = node.getEditable();
            }
            else
                result = false;
            
            return result;
        }
    }

    /** This is the listener for keeping track of when an edit has finished
     * and that the expression needs to be set.
     */
    private class MyTreeCellEditorListener implements CellEditorListener 
    {
        private ExplorerTree tree;

        public
        MyTreeCellEditorListener( ExplorerTree tree )
        {
            this.tree = tree;
        }
        
        public void 
        editingCanceled( ChangeEvent event )
        {
            // NULL - intentional
        }
        
        public void 
        editingStopped( ChangeEvent event )
        {
            // get the new text entered
            JTextField editor = (JTextField)((DefaultCellEditor)event.getSource()).getComponent();
            // The text goes to the node that was being edited. Nothing changes when that path is
            // unknown.
            TreePath tp = tree.lastEditedPath;
            if( tp != null )
            {
                ExplorerTreeNode node = (ExplorerTreeNode) tp.getLastPathComponent();
                // Any text is stored, including an empty string, which is not null and therefore
                // shows blank rather than "(empty)".
                node.setLabel( editor.getText() );
            }
        }
        
    }
}
