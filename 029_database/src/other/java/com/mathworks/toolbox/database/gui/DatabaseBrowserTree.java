package com.mathworks.toolbox.database.gui;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.jmi.Callback;
import com.mathworks.mwswing.checkboxtree.CheckBoxTree;
import com.mathworks.mwswing.checkboxtree.CheckBoxTreeListener;
import com.mathworks.mwswing.checkboxtree.DefaultCheckBoxNode;
import com.mathworks.mwswing.checkboxtree.Selectable;
import com.mathworks.mwswing.checkboxtree.SelectionState;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * A check-box tree with a root, whose text is the table name, and child nodes. Checkbox changes
 * are forwarded as a Callback posting.
 */
public class DatabaseBrowserTree extends CheckBoxTree implements CheckBoxTreeListener {
    
    private boolean fEnabled = true;
    private ResourceBundle fBundle = XMLMessageSystem.getBundle("database:dbgui");
    // Use this member to receive callbacks
    private Callback fCallback = new Callback();
    
    public DatabaseBrowserTree(TreeModel model) {
        // Pass model and indicate that we want to use
        // checkbox widgets.
        super(model, true);
        
        // The renderer never shows selection or focus highlighting. Non-leaf nodes get the view
        // icon, leaves get none, and each cell is greyed out according to fEnabled.
        this.setCellRenderer(new DefaultTreeCellRenderer() {  
            public Component getTreeCellRendererComponent(JTree tree,
                    Object value, 
                    boolean sel, 
                    boolean expanded,
                    boolean leaf, 
                    int row, 
                    boolean hasFocus) 
            {  
                // Don't paint it selected
                Component c = super.getTreeCellRendererComponent(tree, value,
                        false, expanded, leaf, row,
                        false);   
                if (leaf) {                    
                    setIcon(null);
                } else {
                    setIcon(new ImageIcon(DatabaseBrowserTree.class.getResource(
                            "/com/mathworks/toolbox/database/resources/view_ts_16.png")));
                }
                                      
                // If it's a database table then set the enabled based on
                // the enabled property of the tree
                if (tree instanceof DatabaseBrowserTree) {
                    setEnabled(((DatabaseBrowserTree)tree).getEnabled());
                }
                
                return c;                  
            }
        });
        
        // Show the root handle  so the user can expand the root
        setShowsRootHandles(true);
        
        // Change the toggle click count so the user must click on 
        // the handle to expand the tree
        setToggleClickCount(0);
        
        // Tooltip to give user more information...
        setToolTipText(fBundle.getString("ClickToSelect"));
        
        // Remove all key mappings
        getInputMap().clear();
        getActionMap().clear();
        
        // Add as a listener to all check box tree gui events
        this.addCheckBoxListener(this);
           
    } //constructor 

    /**
     * fEnabled mirrors !readOnly and drives the renderer. The tooltip depends on the reason:
     * JoinToEnable, formatted with the root text as {0}, or SelectionsNotSupported.
     */
    public void setReadOnly(boolean readOnly, boolean fromCheckboxEnable) {
        super.setReadOnly(readOnly);
        
        fEnabled = !readOnly;
        
        if (readOnly) {
            if (fromCheckboxEnable) {
                setToolTipText(MessageFormat.format(fBundle.getString(
                    "JoinToEnable"), getModel().getRoot().toString()));
            } else {
                setToolTipText(fBundle.getString("SelectionsNotSupported"));
            } // if
        } else {
            // Tooltip to give user more information...
            setToolTipText(fBundle.getString("ClickToSelect"));
        }
    } //setReadOnly(boolean readOnly, boolean fromCheckboxEnable)

    private boolean getEnabled() {
        return fEnabled;
    } //getEnabled()

    public boolean isFEnabled() {
        return fEnabled;
    }

    
    public void setFEnabled(boolean fEnabled) {
       
    }
    
    // Called back when a checkbox has been selected/deselected
    public void itemsChanged(Set changedSet) {
        // nodes[i] and states[i] describe the same node, in the set's iteration order. States are
        // read when the callback is posted.
        Selectable[] changed = (Selectable[]) 
            changedSet.toArray(new Selectable[changedSet.size()]);
          
        DefaultCheckBoxNode[] nodes = new DefaultCheckBoxNode[changedSet.size()];
        SelectionState[] states = new SelectionState[changedSet.size()];
        
        for( int i=0; i< changed.length; i++ ) {
            DefaultCheckBoxNode node = (DefaultCheckBoxNode) changed[i];
            nodes[i] = node;
            states[i] = node.getSelectionState();
        }
        
        // Wrap the change data in a data-only
        // object and post the callback
        fCallback.postCallback(new Object[] { new CallbackData(
                                                        DatabaseBrowserTree.this, 
                                                        nodes, states) });
    }
    

    
    /**
     * Method to get the <code>Callback</code> object that can be used to
     * determine when a state change occurs at the gui level.
     * 
     * @return <code>Callback</code> to allow consumers to listen to the
     * callback
     */
    public Callback getCallback() {
        return fCallback;
    }
    
    
    /**
     * Holds the arrays passed in without copying them, and exposes them only through getters.
     */
    private static class CallbackData {
        
        private DatabaseBrowserTree fSource;
        private DefaultCheckBoxNode[] fNodes;
        private SelectionState[] fStates;
        
        protected CallbackData(DatabaseBrowserTree source, 
                               DefaultCheckBoxNode[] nodes,
                               SelectionState[] states) {
            
            fSource = source;
            fNodes = nodes;
            fStates = states;
        }
        
        public DatabaseBrowserTree getSource() {
            return fSource;
        }
        
        public DefaultCheckBoxNode[] getNodes() {
            return fNodes;
        }
        
        public SelectionState[] getStates() {
            return fStates;
        }
        
    } //class CallbackData
    
} //class DatabaseBrowserTree
