/*
 * Checks the tree's current selection against a set of rules and hands the accepted nodes to
 * MdlDisc.discretizeBlocks. Any broken rule ends the action with an error dialog. The first pass
 * only validates, so no item is changed while a node can still be rejected. The second pass writes
 * the control parameters and collects the nodes. Afterwards the root is reselected or
 * re-highlighted, the status counts are refreshed and the tree repaints. init must run before the
 * first action, because every step reads discTool.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.tree.TreePath;

class DiscSelectedAction extends DiscAction {

    /**
     * Owning window, set by init; its mdlDiscTree supplies the selection, the loaded flag and the
     * library name.
     */
    MdlDiscWindow discTool = null;

    public DiscSelectedAction() {
        super("DiscSelected");
    }

    public void init(MdlDiscWindow discTool) {
        this.discTool = discTool;
    }

    public void actionPerformed(ActionEvent evt) {

        // Nothing to act on until the tree has been populated from model data.
        if (!discTool.mdlDiscTree.isLoaded)
            return;

        // since multiple selection allowed on tree

        TreePath paths[] = discTool.mdlDiscTree.getSelectionPaths();

        // JTree returns null rather than an empty array when nothing is selected.
        if (paths == null)
            return;

        DynamicDiscNode nodes[] = new DynamicDiscNode[paths.length];

        // hasContBlks is set for any node that is not configurable, so together with hasConfBlks
        // it detects a mix of configurable and other nodes.
        boolean hasContBlks = false;
        boolean hasConfBlks = false;
        int confBlks = 0;

        DiscControlParams currParams = discTool.getDiscControlParams();

        if (currParams == null)
            return;

        for (int i = 0; i < paths.length; i++) {

            nodes[i] = (DynamicDiscNode) paths[i].getLastPathComponent();

            // A node selected together with one of its ancestors is rejected, so no node is chosen
            // both directly and through a parent.
            if (isParentSelected(paths[i])) {
                String str = MdlDisc.getString("errblkchild");
                Util.showMsg(str, MdlDisc.getString("error.Dialog.Title"));
                return;
            }

            if (nodes[i].isInConfigurable()) {
                String str = MdlDisc.getString("errblkinconf");
                Util.showMsg(str, MdlDisc.getString("error.Dialog.Title"));
                return;
            }

            if (!nodes[i].hasContinuous()) {
                String str = MdlDisc.getString("errblk") + " " + nodes[i].getName()
                        + " " + MdlDisc.getString("errundisc"); // no continuous states
                Util.showMsg(str, MdlDisc.getString("error.Dialog.Title"));
                return;
            }

            // Configurable nodes go one at a time: the action stops when the loop reaches a second
            // configurable node, even if plain nodes were selected before it.
            if (nodes[i].isConfigurable()) {

                confBlks++;
                hasConfBlks = true;

                if (confBlks > 1) {

                    String str = MdlDisc.getString("errconfonebyone");

                    Util.showMsg(str, MdlDisc.getString("error.Dialog.Title"));

                    return;
                }
            } else
                hasContBlks = true;

            // In "new" mode the directory and node type are checked here, before any item is
            // changed. A library name of "none" requires a writable directory before a new
            // subsystem is made, and only a subsystem or a block diagram is accepted.
            if (currParams.putInto.equalsIgnoreCase("new")) {

                if (discTool.mdlDiscTree.libName.equalsIgnoreCase("none")
                        && !MdlDisc.checkWritable()) {
                    String str = MdlDisc.getString("errdirwritable");
                    Util.showMsg(str, MdlDisc.getString("error.Dialog.Title"));
                    return;
                }

                if (!nodes[i].getType().equalsIgnoreCase("subsystem")
                        && !nodes[i].getType().equalsIgnoreCase("block_diagram")) {
                    String str = MdlDisc.getString("errsubsysconf");
                    Util.showMsg(str, MdlDisc.getString("error.Dialog.Title"));
                    return;
                }
            }

        }

        // Checked after the loop because the mix is only known once every node has been seen.
        if (hasConfBlks == true && hasContBlks == true) {

            String str = MdlDisc.getString("errconfother");

            Util.showMsg(str, MdlDisc.getString("error.Dialog.Title"));

            return;

        }

        Vector vec = new Vector();

        for (int i = 0; i < paths.length; i++) {

            /*
             * May have non-discretizable blocks selected, in that case ignore them, and
             * process their discretizable children
             */

            if (!nodes[i].isDiscretizable()
                    && !currParams.putInto.equalsIgnoreCase("new")
                    && !nodes[i].isConfigurable()) {

                // A selected node that cannot itself be processed is replaced by its discretizable
                // children, and each child gets the same control parameters.
                DynamicDiscNode childs[] = nodes[i].getDiscretizableChildren();

                for (int j = 0; j < childs.length; j++) {

                    childs[j].getDiscItem().setDiscControlParams(currParams);

                    vec.addElement(childs[j]);

                }
            }

            else {

                nodes[i].getDiscItem().setDiscControlParams(currParams);

                vec.addElement(nodes[i]);

                // In new mode each accepted node has already been checked to be a subsystem or
                // block diagram before restoreSubSystem is called on it.
                if (currParams.putInto.equalsIgnoreCase("new")) {

                    MdlDisc.restoreSubSystem(nodes[i]);

                }
            }

        }

        DynamicDiscNode discNodes[] = new DynamicDiscNode[vec.size()];

        vec.copyInto(discNodes);

        discTool.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        MdlDisc.discretizeBlocks(discNodes, discTool.mdlDiscTree.getSysName(),
                discTool.mdlDiscTree.libName);

        // When row 0 is already selected, the root is highlighted through the listener directly;
        // otherwise selecting row 0 lets the selection listeners react.
        if (discTool.mdlDiscTree.isRowSelected(0))
            discTool.mdlDiscTree.discListener
                    .hiliteNode((DynamicDiscNode) discTool.mdlDiscTree.getModel().getRoot());
        else
            discTool.mdlDiscTree.setSelectionRow(0);

        discTool.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        // update counts
        DiscStatusTreeListener
                .updateDiscStatus((DynamicDiscNode) discTool.mdlDiscTree.getModel().getRoot());

        discTool.mdlDiscTree.repaint();

    }

    /**
     * Walks from the path's parent up to the root and returns true as soon as any ancestor path is
     * also selected; a path with no parent gives false.
     */
    public boolean isParentSelected(TreePath path) {

        TreePath pPath = path.getParentPath();

        while (pPath != null) {

            if (discTool.mdlDiscTree.isPathSelected(pPath))
                return true;

            pPath = pPath.getParentPath();

        }

        return false;

    }

}
