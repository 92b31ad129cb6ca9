/*
 * Fills five status labels for the tree. Index 0 holds the tree's continuous-block total, and
 * index 1 the root's discretized count. Indexes 2 and 3 hold the chosen node's continuous and
 * discretized counts, and index 4 its display message. Index 0 is written only by valueChanged.
 * The static updateDiscStatus refreshes indexes 1 to 4 without a listener instance, and it does
 * nothing until a listener has been constructed.
 */
package com.mathworks.toolbox.mdldisc;

import javax.swing.JLabel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class DiscStatusTreeListener implements TreeSelectionListener {

    /**
     * Shared by all instances; each new listener replaces it, and it must have at least five
     * entries.
     */
    static JLabel[] statusLabels = null;

    public DiscStatusTreeListener(JLabel[] sLabels) {

        statusLabels = sLabels;

    }

    public void valueChanged(TreeSelectionEvent tse) {

        DiscTree tree = (DiscTree) tse.getSource();

        if (!tree.isLoaded)
            return;

        DynamicDiscNode node = (DynamicDiscNode) tse.getPath().getLastPathComponent();

        int totalContiCount = tree.totalCBlocks;

        statusLabels[0].setText(String.valueOf(totalContiCount));

        updateDiscStatus(node);

    }

    public static void updateDiscStatus(DynamicDiscNode node) {

        if (statusLabels == null)
            return;

        int totalDiscCount = ((DynamicDiscNode) node.getRoot()).getNumberOfDiscretizedBlocks();

        int numContBlocks = node.getNumberOfContinuousBlocks();

        int numDiscBlocks = node.getNumberOfDiscretizedBlocks();

        String str = node.getDispMessage();

        statusLabels[1].setText(String.valueOf(totalDiscCount));
        statusLabels[2].setText(String.valueOf(numContBlocks));
        statusLabels[3].setText(String.valueOf(numDiscBlocks));
        statusLabels[4].setText(str);

    }

}
