/*
 * Stand-in for the host comparison tool's merge view (com.mathworks.comparisons.gui.hierarchical.HierarchicalUI),
 * as a plain panel: each side's heading and file over one tree a side (the merge's sources, then the
 * target), rows for the differences of the filtered merge comparison, coloured as the side customization
 * says, an unresolved conflict (the row's, or one within its sub-comparison) marked; a row selected in one tree is
 * selected in all; the trees repaint when a difference of the merge or of a row's sub-comparison changes.
 */
package com.mathworks.comparisons.gui.hierarchical;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.ComparisonUtils;
import com.mathworks.comparisons.compare.ConflictPredicate;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.MergeDiffResult;
import com.mathworks.comparisons.difference.ComparisonCollection;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceListener;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.gui.hierarchical.color.ColorHandlers;
import com.mathworks.comparisons.gui.hierarchical.find.LocationPath;
import com.mathworks.comparisons.gui.hierarchical.merge.MergeUISideCustomization;
import com.mathworks.comparisons.gui.hierarchical.three.ThreeWayGUIUtil;
import com.mathworks.comparisons.gui.hierarchical.three.ThreeWaySideHeadings;
import com.mathworks.comparisons.gui.hierarchical.util.UIServiceSet;
import com.mathworks.comparisons.gui.scrolling.LinkScrollBarsSetting;
import com.mathworks.comparisons.gui.util.DeferredChangeNotifier;
import com.mathworks.comparisons.gui.util.SettableDeferredChangeNotifier;
import com.mathworks.comparisons.merge.MergeDiffComparison;
import com.mathworks.comparisons.merge.MergeModeNotifier;
import com.mathworks.comparisons.scm.FileInformation;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.util.SettableChangeNotifier;
import com.mathworks.comparisons.util.threading.MoreFutures;
import com.mathworks.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

public class HierarchicalUI<S, D extends Difference<S>> implements Disposable {
    private final JPanel fPanel = new JPanel(new BorderLayout());
    private final List<JTree> fTrees = new ArrayList<>();
    private final MergeUISideCustomization<S, D> fSideCustomization;
    private final DeferredChangeNotifier<MergeDiffComparison<S, D>> fComparisonNotifier;
    private final DeferredChangeNotifier.Listener<MergeDiffComparison<S, D>> fListener = this::show;
    private final Icon fConflictIcon = ThreeWayGUIUtil.getConflictIcon();
    private volatile DiffResult<S, D> fResult;
    private volatile ConflictPredicate<D> fConflicts;
    private boolean fSelecting;
    private final List<Difference<?>> fWatched = new CopyOnWriteArrayList<>();
    private final DifferenceListener fRepaint = () -> SwingUtilities.invokeLater(this::repaint);

    public HierarchicalUI(LinkScrollBarsSetting linkScrollBarsSetting,
                          SettableChangeNotifier<LocationPath> currentLocationNotifier,
                          UIServiceSet uiServiceSet,
                          SettableDeferredChangeNotifier<MergeDiffComparison<S, D>> filteredComparisonNotifier,
                          SettableDeferredChangeNotifier<MergeDiffComparison<S, D>> baseComparisonNotifier,
                          MergeUISideCustomization<S, D> sideCustomization,
                          ComparisonCollection<FileInformation> fileInformation,
                          ThreeWaySideHeadings sideHeadings,
                          SettableChangeNotifier<? extends ComparisonCollection<? extends ComparisonSource>> sourceNotifier,
                          MergeModeNotifier mergeModeNotifier) {
        fSideCustomization = sideCustomization;
        fComparisonNotifier = filteredComparisonNotifier;
        JPanel sides = new JPanel(new GridLayout(1, 0));
        for (ComparisonSide side : sideCustomization.getSides()) {
            JTree tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));
            tree.setName(String.valueOf(side));
            tree.setRootVisible(false);
            tree.setShowsRootHandles(true);
            tree.setCellRenderer(new SideRenderer(side));
            tree.addTreeSelectionListener(event -> select(tree));
            fTrees.add(tree);
            FileInformation file = fileInformation == null ? null : fileInformation.get(side);
            JPanel column = new JPanel(new BorderLayout());
            column.add(new JLabel(sideHeadings.getHeading(side)
                    + (file == null || file.getFile() == null ? "" : ": " + file.getFile().getName())), BorderLayout.NORTH);
            column.add(new JScrollPane(tree), BorderLayout.CENTER);
            column.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            sides.add(column);
        }
        fPanel.add(sides, BorderLayout.CENTER);
        filteredComparisonNotifier.addListener(fListener);
        uiServiceSet.getDataModelDestructionNotifier().addListener(this::dispose);
        show(filteredComparisonNotifier.get());
    }

    public JComponent getComponent() {
        return fPanel;
    }

    @Override
    public void dispose() {
        fComparisonNotifier.removeListener(fListener);
        unwatch();
    }

    /** Each row is measured and drawn again (its mark may have changed). */
    private void repaint() {
        for (JTree tree : fTrees) {
            for (int row = 0; row < tree.getRowCount(); row++) {
                ((DefaultTreeModel) tree.getModel()).nodeChanged((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent());
            }
        }
    }

    private void watch(Iterable<? extends Difference<?>> differences) {
        for (Difference<?> difference : differences) {
            difference.addListener(fRepaint);
            fWatched.add(difference);
        }
    }

    private void unwatch() {
        fWatched.forEach(difference -> difference.removeListener(fRepaint));
        fWatched.clear();
    }

    /** Draws the comparison's differences once its result is there. */
    private void show(MergeDiffComparison<S, D> comparison) {
        if (comparison != null) {
            MoreFutures.onSuccess(comparison.getResult(), result -> SwingUtilities.invokeLater(() -> showResult(result)));
        }
    }

    private void showResult(DiffResult<S, D> result) {
        fResult = result;
        fConflicts = fSideCustomization.getConflictPredicateFactory().create(result.getDifferenceGraphModel());
        unwatch();
        watch(result.getDifferences());
        for (Comparison<?> sub : result.getSubComparisons().values()) {
            MoreFutures.onSuccess(sub.getResult(), subResult -> watch(((DiffResult<?, ?>) subResult).getDifferences()));
        }
        for (JTree tree : fTrees) {
            DefaultMutableTreeNode root = new DefaultMutableTreeNode();
            HierarchicalSideGraphModel<D> model = result.getDifferenceGraphModel();
            for (D difference : model.getRoots()) {
                root.add(node(model, difference));
            }
            tree.setModel(new DefaultTreeModel(root));
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
            }
        }
    }

    private DefaultMutableTreeNode node(HierarchicalSideGraphModel<D> model, D difference) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(difference);
        for (D child : model.getChildren(difference)) {
            node.add(node(model, child));
        }
        return node;
    }

    /** An open conflict of the row, or one within the row's sub-comparison. */
    private boolean isConflicted(D difference) {
        DiffResult<S, D> result = fResult;
        if (fConflicts.isConflicted(difference) && !(result instanceof MergeDiffResult
                && ((MergeDiffResult<S, D>) result).getMergeSet().getConflictDetector().isResolved(difference))) {
            return true;
        }
        Comparison<?> sub = result.getSubComparisons().get(difference);
        Object subResult = sub == null ? null : ComparisonUtils.getResultOrEmpty(sub);
        return subResult instanceof MergeDiffResult
                && ((MergeDiffResult<?, ?>) subResult).getMergeMetrics().countUnResolvedConflicts() > 0;
    }

    /** The row selected in one tree is selected in the others. */
    private void select(JTree source) {
        if (fSelecting) {
            return;
        }
        fSelecting = true;
        try {
            int[] rows = source.getSelectionRows();
            for (JTree tree : fTrees) {
                if (tree != source) {
                    tree.setSelectionRows(rows);
                }
            }
        } finally {
            fSelecting = false;
        }
    }

    /** A row shows the difference's item on the side, or nothing where the side lacks it. */
    private final class SideRenderer extends DefaultTreeCellRenderer {
        private final ComparisonSide fSide;
        private final ColorHandlers<S, D> fColors;

        SideRenderer(ComparisonSide side) {
            fSide = side;
            fColors = fSideCustomization.getColorHandlersFactory().create(side);
        }

        @Override
        @SuppressWarnings("unchecked")
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                      boolean leaf, int row, boolean focus) {
            Object item = ((DefaultMutableTreeNode) value).getUserObject();
            Object snippet = null;
            if (item instanceof Difference) {
                D difference = (D) item;
                snippet = fSide.equals(fSideCustomization.getTargetSide()) && difference instanceof Mergeable
                        ? ((Mergeable<S>) difference).getTargetSnippet() : difference.getSnippet(fSide);
            }
            super.getTreeCellRendererComponent(tree, snippet == null ? " " : snippet.toString(), selected, expanded,
                    leaf, row, focus);
            boolean conflicted = item instanceof Difference && isConflicted((D) item);
            setIcon(conflicted ? fConflictIcon : getIcon());
            setToolTipText(conflicted ? "Unresolved conflict" : null);
            if (item instanceof Difference && !selected) {
                Color color = fColors.getColorHandler().transform((D) item);
                setBackgroundNonSelectionColor(color);
                setOpaque(color != null);
                setBackground(color);
            }
            return this;
        }
    }
}
