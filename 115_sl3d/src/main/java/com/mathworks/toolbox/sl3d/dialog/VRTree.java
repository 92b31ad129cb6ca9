package com.mathworks.toolbox.sl3d.dialog;

import com.mathworks.mwswing.MJTree;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * <p>This class provides a tree view for the VR dialog.</p>
 *
 * <p>The tree is built from contents represented in "world string" format,
 * read through a VRWorldStringIterator.</p>
 *
 * <p>The VRTree object also has an API to access a "checked fields" string, containing
 * the '#'-separated references of those fields which were selected via the tree's
 * checkbox elements.</p>
 */
class VRTree extends MJTree {

    /**DefaultTreeModel supplied by the tree.*/
    private DefaultTreeModel fTreeModel;
    /**Control of node type rendering.*/
    private boolean fShowNodeTypes= true;
    /**Control of field type rendering.*/
    private boolean fShowFieldTypes= true;

    /**List of items to be expanded.*/
    private ArrayList<VRTreeItem> fItemsToExpand = new ArrayList<VRTreeItem>();

    /**
     * Told when a checkbox toggles, so the dialog records that there are unapplied changes.
     */
    private VRDialog parentDlg = null;
    
    /**
     * <p>Provides for checkbox responsiveness to mouse clicks.  Note that 
     * there is only one instance of this class, which is added to the Tree
     * below.</p>
     */

    private class VRTreeMouseListener extends MouseAdapter {
    	/**
    	 * The row under the last left press; a click toggles only if it lands on this same
    	 * TreePath instance.
    	 */
    	TreePath pressedPath = null;
    
    	@Override
    	public void mouseClicked(MouseEvent mEvt) {
    		// A disabled tree ignores clicks, so the check states cannot change.
    		if (isEnabled()) {
	    		// Only left clicks toggle the checkbox.
	    		if( (mEvt.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
	    			TreePath path = getPathForLocation(mEvt.getX(), mEvt.getY());
	    			// Note that the equality test below is fast and reliable, but can
	    			// be fooled by scrolling, etc.
	    			if (path != null && path == pressedPath) {
	    				Object obj = path.getLastPathComponent();
	    				if (obj instanceof VRTreeItemCheckableField) {
	    					VRTreeItemCheckableField node = (VRTreeItemCheckableField) obj;
	    					node.toggleChecked();
	    					// nodeChanged repaints the row so the icon shows the new state.
	    					fTreeModel.nodeChanged(node);
	    					parentDlg.setUnappliedChanges(true);
	    				}
	    			}
	    			// Reset the pressedPath whether or not anything was toggled.
	    			pressedPath = null;
	    		}
    		}
    	}

        @Override
        public void mousePressed(MouseEvent mEvt) {
    		if (isEnabled()) {
        		if ( (mEvt.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
	    			// A press on one row and a release on another toggles nothing, because
	    			// mouseClicked compares against this path.
	    			pressedPath = getPathForLocation(mEvt.getX(), mEvt.getY());
	    	    }
    		}
    	}
    }
    
    // Designated builder -- builds the next item in the iterator, together with its
    // children, for the passed parent item and returns it.
    
    private VRTreeItem addTreeItem(VRTreeItem item, VRWorldStringIterator iter, String fieldsSuppliedByCheckedItems, boolean isSourceSide) {
        // item is null only on the first call, so the first entity must be one that never reads
        // item, such as ROOT.
        VRTreeItem addedItem= null; 
    	String nodeName= "", nodeType= "";
    	String fieldName= "", fieldType= "";

    	switch(iter.getEntity()) {

    	case VRWorldStringIterator.ENTITY_ROOT:
    		addedItem= new VRTreeItemNode("ROOT", null);
    		break;

    	case VRWorldStringIterator.ENTITY_NODE: // node, extract fields
    		nodeName= iter.getString();
    		nodeType= iter.getString();
    		if (nodeName.startsWith(",")) // Names starting with a comma are shown as unnamed.
        		nodeName= "";
    		addedItem= new VRTreeItemNode(nodeName, nodeType);
    		// Named nodes start tagged, and the loop below carries the tag up to every ancestor.
    		addedItem.setTagged( addedItem.isNamed() );
    		break;

    	case VRWorldStringIterator.ENTITY_EXPOSED_FIELD: // field with access type and value
    	case VRWorldStringIterator.ENTITY_FIELD:
    		// For field entities, a character and the value string come before the name and type;
    		// events start directly with the name.
    		iter.skipChar(); // Access type.

            iter.skipString(); // Field value string.
    		// fall through

    	case VRWorldStringIterator.ENTITY_EVENT_IN: // event, name and type follow
    	case VRWorldStringIterator.ENTITY_EVENT_OUT:
    		fieldName= iter.getString();
    		fieldType= iter.getString();
    		// The access token follows the type. For example, '4' on the source side gives a
    		// checkable field plus an "_abs" twin.
    		char access= iter.getEntity();
    		if (iter.getCheckable(isSourceSide, access) && item.isNamed()) { // Only fields of named nodes are checkable
                // The reference is the parent's bare name, a dot and the field name, for example
                // "Box" and "size" give "Box.size".
                String fieldRef = item.getLabel(false) + "." + fieldName;
    			addedItem= new VRTreeItemCheckableField(fieldName, fieldType, fieldRef, fieldsSuppliedByCheckedItems);
    			
    			// Additionally supporting "_abs" world coordinate fields.
    			if (isSourceSide && access == VRWorldStringIterator.FIELD_SINKSRC_SUPPORT_WORLD_COORDS) {
    				// The world coordinates field goes into the parent's pending Extensions group,
    				// not next to the field.
    				VRTreeItemCheckableField worldField = new VRTreeItemCheckableField(fieldName + VRWorldStringIterator.WORLD_COORDS_SUFFIX, fieldType, fieldRef + VRWorldStringIterator.WORLD_COORDS_SUFFIX, fieldsSuppliedByCheckedItems);
    				item.addToExtensionFields(worldField);
    				addToItemsToBeExpanded(item, worldField);
    			}
    			addToItemsToBeExpanded(item, addedItem);
    		}
    		else
    			addedItem= new VRTreeItemNoncheckableField(fieldName, fieldType);
    		break;

    	case VRWorldStringIterator.ENTITY_NODE_SET:
    		// No item is created, so the set's children are read straight into item.
    		addedItem= item;
    		break;

    	case VRWorldStringIterator.ENTITY_REF:
    		nodeName= iter.getString();
    		// The type is read only to move past it.
    		nodeType= iter.getString();
    		addedItem= new VRTreeItemUse(nodeName);
    		break;

    	case VRWorldStringIterator.ENTITY_ROUTE:
    		nodeName= iter.getString();
    		addedItem= new VRTreeItemRoute(nodeName);
    		break;

    	case VRWorldStringIterator.ENTITY_PROTO:
    		nodeName= iter.getString();
    		addedItem= new VRTreeItemProto(nodeName);
    		break;

    	case VRWorldStringIterator.ENTITY_EXPROTO:
    		nodeName= iter.getString();
    		addedItem= new VRTreeItemExternProto(nodeName);
    		break;

    	case VRWorldStringIterator.ERROR_MESSAGE:
    		// The message takes the rest of the string, so there is no terminal character to skip
    		// and no children to read.
    		addedItem= new VRTreeItemNoncheckableField(iter.getWholeString(), "");
    		return addedItem;

    	default:
    		break;
    	}

        // Descend into the children, requesting individual items from the
        // iterator, until the terminal character is reached.
        
       	while (!iter.isTerminal() ) {
       		VRTreeItem nextItem = addTreeItem(addedItem, iter, fieldsSuppliedByCheckedItems, isSourceSide);
            // A tagged child marks this item tagged and attaches any pending Extensions group
            // ahead of that child.
            if (nextItem.isTagged()) {
                addedItem.setTagged(true);
                addedItem.addExtensionFields();
            }
       		if (nextItem != addedItem)
       			addedItem.add(nextItem);
       		
            // If the whole string has been processed, exit the loop without trying to skip the terminal character.
       		if (iter.stringProcessed()) {
                // The pending extensions must be attached before this early return, or they would
                // be lost.
                addedItem.addExtensionFields();
       			return addedItem;
       		}
       	}

        // Any Extensions group created after the last tagged child ends up after all the children.
        addedItem.addExtensionFields();
        // This step should be the last thing we do, since it modifies the state of the iterator.
		iter.skipChar(); // Skip over terminal character
		return addedItem;
    }

    private void addToItemsToBeExpanded(VRTreeItem parent, VRTreeItem node) {
        // node must be a checkable field. Each parent is queued once, together with its Extensions
        // group, which must already exist, so the world field is added to it before this call.
        if (((VRTreeItemCheckableField) node).isChecked() && !fItemsToExpand.contains(parent)) {
            fItemsToExpand.add(parent);
            VRTreeItem extensionFields = parent.getExtensionItemsParent();
            if (extensionFields != null)
                fItemsToExpand.add(extensionFields);
        }
    }

    // Constructor -- all we can do here is initialize pretty much empty tree,
    // buildTree is where the real work is done.
    
    /** Constructs a VRTree using the dialog as its parent.*/
    public VRTree(VRDialog parent) {
    	// The placeholder root is not checkable, so the mouse listener never uses fTreeModel
    	// before buildTree sets it.
    	super(new DefaultTreeModel(new VRTreeItemNode("", "")));
    	setCellRenderer(new VRTreeCellRenderer());
    	getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    	addMouseListener(new VRTreeMouseListener());
        parentDlg = parent;
    }
    
    /**
     * <p>buildTree is the principle converter used to convert WorldString format to
     * MJTree node trees.</p>
     *
     * <p>Fields referenced in fieldsProvidedByCheckedItems are shown as checked, and
     * their parents are expanded.</p>
     */
    public void buildTree(VRWorldStringIterator iter, String fieldsProvidedByCheckedItems, boolean isSourceSide) {
        // Clearing the list keeps items from an earlier build from being expanded in the new
        // model.
        fItemsToExpand.clear();
    	fTreeModel= new DefaultTreeModel(addTreeItem(null, iter, fieldsProvidedByCheckedItems, isSourceSide));
    	// Expansion must follow setModel, because expandPath works on the current model.
    	VRTree.this.setModel(fTreeModel);
        for (int i = 0; i < fItemsToExpand.size(); i++) {
            VRTreeItem item = fItemsToExpand.get(i);
            expandPath(new TreePath(fTreeModel.getPathToRoot(item)));
        }
    }

    /** Returns the showNodeTypes property setting for the specified tree.*/
    public boolean getShowNodeTypes() { return fShowNodeTypes; }

    /** Sets the showNodeTypes property for the specified tree.*/
    public void setShowNodeTypes(boolean k) { if (k != getShowNodeTypes()) { fShowNodeTypes= k; updateUI(); } }

    /** Returns the showFieldTypes property setting for the specified tree.*/
    public boolean getShowFieldTypes() { return fShowFieldTypes; }

    /** Sets the showFieldTypes property for the specified tree.*/
    public void setShowFieldTypes(boolean k) { if (k != getShowFieldTypes()) { fShowFieldTypes= k; updateUI(); } }

    /** Returns a "checkedFields" String representing all checked fields in the tree.*/
    public String getCheckedFields() {
        VRTreeItem rootNode = (VRTreeItem) getModel().getRoot();
        return rootNode.getCheckedFields();
    }
}
