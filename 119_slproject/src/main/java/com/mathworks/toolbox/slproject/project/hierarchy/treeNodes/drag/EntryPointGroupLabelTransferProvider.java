/*
 * Turns selected entry point groups in the project tree into transfer data for drag and drop.
 * provide extracts the EntryPointGroup values from the nodes and, if there are any, combines two
 * transferables. One is a plain-text comment line listing the group names, built by writeCode. The
 * other is a private Transferable that hands back the groups themselves under DATA_FLAVOUR. A
 * selection with no groups yields null, so no transfer is offered.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.drag;

import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNodeUtil;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.HierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroup;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class EntryPointGroupLabelTransferProvider implements HierarchicalNodeTransferableProvider<ProjectException> {

    /**
     * Flavor whose representation class is EntryPointGroup; the inner transferable advertises only
     * this flavor.
     */
    public static final DataFlavor DATA_FLAVOUR = new DataFlavor(EntryPointGroup.class, "Project Shortcut Group");

    public EntryPointGroupLabelTransferProvider() {
    }

    @Override
    public Transferable provide(Collection<HierarchicalNode<?, ProjectException>> nodes) {
        Collection<EntryPointGroup> groups = HierarchicalNodeUtil.extractData(nodes, EntryPointGroup.class);
        if (groups.isEmpty()) {
            return null;
        }
        return MJTransferable.getCombinedTransferable(new Transferable[]{new StringSelection(writeCode(groups)), new EntryPointGroupTransferable(groups)});
    }

    public static String writeCode(Iterable<EntryPointGroup> groups) {
        StringBuilder builder = new StringBuilder();
        builder.append("% Shortcuts groups: ");
        for (EntryPointGroup group : groups) {
            builder.append(group.getName()).append(" ");
        }
        // Drops the trailing space left after the last name, so groups A and B give "% Shortcuts
        // groups: A B" followed by a newline. With no groups it removes the space after the colon
        // instead.
        builder.deleteCharAt(builder.length() - 1);
        builder.append("\n");
        return builder.toString();
    }

    private static class EntryPointGroupTransferable implements Transferable {

        private final Collection<EntryPointGroup> fGroups;

        private EntryPointGroupTransferable(Collection<EntryPointGroup> group) {
            this.fGroups = group;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[]{DATA_FLAVOUR};
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor dataFlavor) {
            // Matches by representation class only, so any flavor built on EntryPointGroup is
            // accepted, not just DATA_FLAVOUR.
            return dataFlavor.getRepresentationClass().equals(EntryPointGroup.class);
        }

        @Override
        public Object getTransferData(DataFlavor dataFlavor) throws UnsupportedFlavorException, IOException {
            // Does not check the requested flavor and returns a new ArrayList built from the held
            // groups on each call.
            return new ArrayList<EntryPointGroup>(fGroups);
        }
    }
}
