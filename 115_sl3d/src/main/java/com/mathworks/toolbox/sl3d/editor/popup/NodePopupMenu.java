/*
 * Builds the context menu for a single node in the scene tree. Items are created first and added
 * at the end in a fixed order, with optional optimize, viewpoint or bind groups placed before Edit
 * Name. Most actions cast the item to TreeItemNode and call its MATLAB-side handler, so the item
 * must be a node. The Wrap By submenu is filled from the Group row of
 * SceneTree.GUI_NODES_STRUCTURE.
 */
package com.mathworks.toolbox.sl3d.editor.popup;

import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItem;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemMultipleNodesParent;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemNode;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemUSE;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.tree.TreePath;

/**
 * Popup menu for a single node
 * 
 *
 */
public class NodePopupMenu extends MJPopupMenu {
    
    protected SceneTree fTree;
    protected TreeItem fItem;
    
    /**
     * Both fields are set before the overridable setName and populate hooks run, because both
     * hooks read them.
     */
    public NodePopupMenu(SceneTree tree, TreeItem item) {
        fTree = tree;
        fItem = item;
        setName();
        populate();
    }
    
    protected void setName() {
        setName(fItem.getName() + "_NodePopupMenu");
    }
    
    protected void populate() {
        add(PopUpMenuUtils.createExpandSubTreeMenuItem(fTree, fItem));
        addSeparator();
        MJMenuItem editName = new MJMenuItem("Edit Name");
        editName.setName("EditName_MenuItem");
        // Edit Name is still added for USE items, but greyed out.
        editName.setEnabled(!(fItem instanceof TreeItemUSE));
        editName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fTree.startEditingAtPath(new TreePath(fItem.getPath()));
            }
        });
        
        MJMenuItem deleteNode = new MJMenuItem("Delete");
        deleteNode.setName("DeleteNode_MenuItem");
        deleteNode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((TreeItemNode)fItem).matlabDelete();
            }
        });
        
        MJMenuItem cut = new MJMenuItem("Cut");
        cut.setName("CutNode_MenuItem");
        cut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((TreeItemNode)fItem).matlabCut();
            }
        });
        
        MJMenuItem copy = new MJMenuItem("Copy");
        copy.setName("CopyNode_MenuItem");
        copy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((TreeItemNode)fItem).matlabCopy();
            }
        });
        
        MJMenu wrapBy = new MJMenu("Wrap By");
        wrapBy.setName("WrapBy_Menu");
        
        // Scans the rows of GUI_NODES_STRUCTURE for the one whose first entry is "Group". Column 0
        // is the row key, and the later columns are the wrapper type names offered.
        int rowIndex = 0;
        
        // Find the "Group" nodeType
        while (rowIndex < SceneTree.GUI_NODES_STRUCTURE.length) {
            if (SceneTree.GUI_NODES_STRUCTURE[rowIndex][0].equals("Group")) {
                break;
            }
            rowIndex++;
        }
        
        // Add node types
        final String wrapperType = null;
        for (int i=1; i<SceneTree.GUI_NODES_STRUCTURE[rowIndex].length; i++) {
            String nodeType = SceneTree.GUI_NODES_STRUCTURE[rowIndex][i];
            // A null entry in the row marks a group boundary and becomes a separator instead of an
            // item.
            if (nodeType == null) {
                wrapBy.addSeparator();
                continue;
            }
            // Each listener captures its own copy of the type, so a click wraps with the type
            // shown on that item.
            final String wrapperTypeLocal = nodeType;
            MJMenuItem wrappedNode = new MJMenuItem(nodeType);
            wrappedNode.setName("WrapBy_" + nodeType + "_MenuItem");
            wrappedNode.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A one-element list is built so the same list-based wrap handler used for
                    // multi-selection serves a single node.
                    ArrayList<TreeItemNode> nodes = new ArrayList<TreeItemNode>();
                    nodes.add((TreeItemNode)fItem);
                    ((TreeItemNode)fItem).matlabWrapNodesBy(wrapperTypeLocal, nodes);
                }
            });
            wrapBy.add(wrappedNode);
        }
        // Only enable when parent is SF/SFMFNode
        wrapBy.setEnabled( (fItem.getParent() instanceof TreeItemMultipleNodesParent) || 
                           (((TreeItem)fItem.getParent()).getType().equals("MFNode")) );
        
        // Optimize is offered only for IndexedFaceSet nodes outside any prototype.
        if (fItem.getParentProto() == null) {
            // Add the geometry optimization option if appropriate
            if (fItem.getType().equals("IndexedFaceSet")) {
                MJMenuItem optimize = new MJMenuItem("Optimize...");
                optimize.setName("Optimize_MenuItem");
                optimize.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        fItem.matlabOptimizeGeometries();
                    }
                });
                add(optimize);
                addSeparator();
            }
        }
        
        // Viewpoint actions apply only in the main world. The item's world ID must equal a
        // one-element array holding the tree's main world ID, compared with Arrays.equals.
        if (fItem.getType().equals("Viewpoint") && java.util.Arrays.equals(fItem.getWorldId(), new double[] {fTree.getMainWorldId()})) {
            MJMenuItem goTo = new MJMenuItem("Go to viewpoint");
            goTo.setName("GoToViewpoint_MenuItem");
            goTo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ((TreeItemNode)fItem).matlabGoToViewpoint(fItem.getName());
                }
            });
            
            MJMenuItem copyViewpoint = new MJMenuItem("Copy values from current camera");
            copyViewpoint.setName("CopyFromCurrentCam_MenuItem");
            copyViewpoint.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ((TreeItemNode)fItem).matlabCopyValsFromCam(fItem.getName());
                }
            });
            add(goTo);
            add(copyViewpoint);
            addSeparator();
        } else if (java.util.Arrays.equals(fItem.getWorldId(), new double[] {fTree.getMainWorldId()}) && (fItem.getType().equals("Background") || 
                   fItem.getType().equals("Fog") || fItem.getType().equals("NavigationInfo"))) {
            MJMenuItem bind = new MJMenuItem("Bind");
            bind.setName("Bind_MenuItem");
            // Bind is disabled when the node is already bound; the native check takes the first
            // world ID element, truncated to int, and the node name.
            bind.setEnabled(!((TreeItemNode)fItem).nativeIsNodeBound((int)fItem.getWorldId()[0], fItem.getName()));
            bind.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ((TreeItemNode)fItem).matlabSetBind(fItem.getName());
                }
            });
            add(bind);
            addSeparator();
        }
        
        // Final order: any optional group above, then Edit Name, Cut and Copy, Wrap By, and Delete
        // last, with each group split by separators.
        add(editName);
        addSeparator();
        add(cut);
        add(copy);
        addSeparator();
        add(wrapBy);
        addSeparator();
        add(deleteNode);
        
    }
}
