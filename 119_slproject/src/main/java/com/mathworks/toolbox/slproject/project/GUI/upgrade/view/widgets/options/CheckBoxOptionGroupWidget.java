/*
 * Shows the options of a CheckBoxOptionGroup as a check box tree under one select-all root,
 * wrapped in a scroll pane. The constructor builds the tree model from the group's items and
 * records maps between nodes, options and paths. It then ticks the boxes of options whose value is
 * true. getSelectedOptions reads the tick state back through the option-to-path map. Highlighting
 * a row tells registered listeners which option it holds. The class is marked for use on the Swing
 * event dispatch thread only.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.options;

import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;
import com.jidesoft.tree.FilterableTreeModel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.trees.CachedIconTreeNodeFactory;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.util.Converter;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

@ThreadCheck(access = OnlyEDT.class)
public class CheckBoxOptionGroupWidget implements ComponentBuilder, Disposable {
    private final JScrollPane fRoot;
    private final Collection<Listener> fListeners = new ArrayList<Listener>();
    private final CheckBoxTree fTree;
    private final CheckBoxOptionGroup fOptionGroup;
    /**
     * Maps each child node to its option, so a highlighted row can be turned back into an option;
     * the root has no entry.
     */
    private final Map<DefaultMutableTreeNode, CheckBoxOption> fNodeOptionMap = new HashMap<DefaultMutableTreeNode, CheckBoxOption>();
    /**
     * Path of each option's node, in the group's order; both tick-state methods look up options
     * here.
     */
    private final Map<CheckBoxOption, TreePath> fOptionPathMap = new LinkedHashMap<CheckBoxOption, TreePath>();

    public CheckBoxOptionGroupWidget(final CheckBoxOptionGroup optionGroup) {
        fOptionGroup = optionGroup;
        fTree = createOptionsTree(createModel());
        fTree.setBorder(new EmptyBorder(UpgradeWidgetUtils.BORDER_TOP, UpgradeWidgetUtils.BORDER, 0, UpgradeWidgetUtils.BORDER));
        fTree.setName(String.format("upgrade.widget.options.checkBoxSelection.%s", optionGroup.getName()));
        // Notify listeners about the option whose row was selected
        fTree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                final TreePath path = ((CheckBoxTree) e.getSource()).getSelectionPath();
                // The root is hidden and absent from fNodeOptionMap, so only option rows produce
                // an event.
                if (path != null) {
                    CheckBoxOption item = fNodeOptionMap.get((DefaultMutableTreeNode) path.getLastPathComponent());
                    if (item != null) {
                        fireCheckBoxOptionClickedEvent(item);
                    }
                }
            }
        });

        // Listeners are still empty here, so the row highlighted inside selectOptions notifies no
        // one.
        selectOptions();

        fRoot = new MJScrollPane(fTree);
        fRoot.getViewport().setOpaque(true);
        fRoot.setLayout(new ScrollPaneLayout());
        fRoot.setBorder(null);
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }

    @Override
    public void dispose() {
        fListeners.clear();
    }

    private void selectOptions() {
        final TreeSelectionModel treeSelectionModel = fTree.getCheckBoxTreeSelectionModel();
        treeSelectionModel.clearSelection();

        // Lookup works only if getChildItems returns the same option objects each call
        // (CheckForOptionGroup copies the list but not the items), since the map keys compare by
        // identity.
        for (CheckBoxOption option : fOptionGroup.getChildItems()) {
            if (option.getValue()) {
                treeSelectionModel.addSelectionPath(fOptionPathMap.get(option));
            }
        }
        // With the root hidden, row 0 is the first option rather than select-all.
        fTree.setSelectionRow(0);
        fTree.requestFocusInWindow();

    }

    public Collection<CheckBoxOption<?>> getSelectedOptions() {
        final Collection<CheckBoxOption<?>> result = new HashSet<CheckBoxOption<?>>();

        CheckBoxTreeSelectionModel treeSelectionModel = fTree.getCheckBoxTreeSelectionModel();

        for (Map.Entry<CheckBoxOption, TreePath> entry : fOptionPathMap.entrySet()) {

            // Passing true also counts an option as ticked when its ancestor, the select-all root,
            // is ticked. Unticked options are left out, and the HashSet does not keep the group's
            // order.
            if (treeSelectionModel.isPathSelected(entry.getValue(), true)) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    private FilterableTreeModel createModel() {
        final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(createRootNode());
        // all of the Check items that are supported

        for (CheckBoxOption item : fOptionGroup.getChildItems()) {
            final DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(item);
            // The node must be added before getPath, or the path would stop at the node and miss
            // the root.
            rootNode.add(treeNode);
            fNodeOptionMap.put(treeNode, item);
            fOptionPathMap.put(item, new TreePath(treeNode.getPath()));
        }

        final DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
        return new FilterableTreeModel(treeModel);
    }

    private CheckBoxTree createOptionsTree(final FilterableTreeModel model) {
        model.setFiltersApplied(true);

        final CheckBoxTree optionsTree = createCheckBoxTree(model);

        configureTreeLayout(optionsTree);

        return optionsTree;
    }

    private static void configureTreeLayout(JTree tree) {
        // A height of 0 lets the renderer size each row, replacing the fixed height set in
        // createCheckBoxTree.
        tree.setRowHeight(0);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(false);
        tree.putClientProperty("JTree.lineStyle", "None");
    }

    /**
     * Create a check box tree for the model with no icons
     */
    private static CheckBoxTree createCheckBoxTree(final TreeModel model) {
        final CheckBoxTree optionsTree = new CheckBoxTree(model);
        // Custom renderer strips the icons from the nodes
        final DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree jTree, Object o, boolean b, boolean b1, boolean b2, int i, boolean b3) {
                // Passing false for the selected flag draws every row unhighlighted.
                final Component renderer = super.getTreeCellRendererComponent(jTree, o, false, b1, b2, i, b3);
                setIcon(null);
                return renderer;
            }
        };
        optionsTree.setCellRenderer(renderer);
        // One font line plus the border spacing.
        optionsTree.setRowHeight(optionsTree.getFontMetrics(optionsTree.getFont()).getHeight() + UpgradeWidgetUtils.BORDER);

        return optionsTree;
    }

    // the root node of the tree, the select all option
    private TreeNode createRootNode() {
        // Gives no icon for any option, so the select-all node is text only.
        final Converter<CheckBoxOption, Icon> nullIconConverter = new Converter<CheckBoxOption, Icon>() {
            @Override
            public Icon convert(CheckBoxOption checkForOption) {
                return null;
            }
        };
        CachedIconTreeNodeFactory rootNodeFactory = new CachedIconTreeNodeFactory(getComponent(), nullIconConverter, ProjectExecutor.getInstance());
        return rootNodeFactory.create(UpgradeWidgetUtils.getUpgradeResource("project.options.check.selectAll"), (Icon) null);
    }

    public void addListener(Listener listener) {
        fListeners.add(listener);
    }

    private void fireCheckBoxOptionClickedEvent(CheckBoxOption<?> checkForOption) {
        for (Listener fListener : fListeners) {
            fListener.checkBoxOptionClicked(checkForOption);
        }
    }

    public interface Listener {
        void checkBoxOptionClicked(CheckBoxOption<?> checkForOption);
    }
}
