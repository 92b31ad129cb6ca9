/*
 * Builds the sidebar panel that switches between a plain file list and a function tree grouped by
 * file, and chooses which of the two is shown. createFlatMultiView wires a FileSetPanel and a
 * FunctionTreeView into a MultiFileSetView. It then listens to app model property changes and
 * inference model changes, so that the active view, the build errors held by the shared renderer
 * and the function tree follow the model. FunctionTreeView keeps a cache of specializations,
 * rebuilt on every update before the tree refreshes. It swaps between two node providers: one
 * lists every function flat, the other nests specializations under their unspecialized function.
 * The renderer from createRenderer draws each function node as a label with a name and a pass,
 * fail or severity icon.
 */
package com.mathworks.toolbox.coder.wfa.files;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionUtils;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.Converter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreeCellRenderer;

/**
 * Factory that creates a SidebarView panel that manages file tree versus list views.
 */
public final class FlatView {
    private FlatView() {}

    /**
     * Create a panel for viewing "flat" FileSets in a project.
     *
     * @param context The wizard context.
     * @return Returns a component that wraps the flat and tree-based display modes.
     */
    public static MultiFileSetView createFlatMultiView(final FileSetIntegrationContext context) {
        // Create subviews
        final Map<Function, Collection<Function>> specializations = new HashMap<Function, Collection<Function>>();
        // Returns a new LinkedList copy of the function's entry in specializations, so the
        // renderer can change the result without touching the map. A function with no entry yields
        // the shared immutable empty list.
        final Converter<Function, Collection<Function>> collapseProvider = new Converter<Function, Collection<Function>>() {
            @Override
            public Collection<Function> convert(final Function value) {
                return specializations.containsKey(value) ?
                    new LinkedList<Function>(specializations.get(value)) :
                    Collections.<Function>emptyList();
            }
        };
        // One renderer panel is used by the function tree and also by the errors listener below,
        // which pushes build errors into it so that icons follow the latest build.
        final CallTreeFileSetView.FileScopedCellRendererPanel panel = createRenderer(context, collapseProvider);
        final FileSetView fileView = new FileSetPanel(context);
        final FunctionTreeView functionView = new FunctionTreeView(context, panel) {
            @Override
            public void update() {
                super.update();
            }
        };
        final MultiFileSetView multiView = new MultiFileSetView(context, fileView, functionView) {
            @Override
            public void update() {
                super.update();

                // Only the context's files are counted, and a file missing from the source model's
                // map counts as zero. For example, files holding 3 and 0 functions give 3, so the
                // function tree is shown; with no functions at all the file list is shown. This
                // runs after the base update, so the view set here is the one left active.
                int totalFunctions = 0;
                final Map<File, List<Function>> functions =
                    context.getSourceModel().getFunctionsByFile();
                for (final File file : context.getFiles()) {
                    totalFunctions += functions.containsKey(file) ? functions.get(file).size() : 0;
                }

                // If we have functions, pick the tree view by default. Otherwise show
                // the file view.
                setActiveView(totalFunctions > 0 ? functionView : fileView);
            }
        };
        multiView.setDecorateSidebar(false);
        multiView.setNextEnabledView();

        // Register for model events.
        context.getApp().getModel()
            .addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    // A "built" event shows the function tree when the new value is TRUE and the
                    // file list for any other value, such as FALSE.
                    if (evt.getPropertyName().equals("built")) {
                        multiView.setActiveView(evt.getNewValue().equals(Boolean.TRUE) ?
                                                    functionView : fileView);
                    } else if (evt.getPropertyName().equals("errors")) {
                        // Errors reach the renderer before the tree refresh, so redrawn nodes use
                        // the new severities. A non-empty error collection also brings the
                        // function tree into view, while an empty one leaves the current view as
                        // it is.
                        panel.setBuildErrors(context.getApp().getModel().getErrors());
                        if (((Collection<?>)evt.getNewValue()).size() > 0) {
                            multiView.setActiveView(functionView);
                        }
                        functionView.update();
                    }
                }
            });
        context.getApp()
            .getModel()
            .getInferenceModel()
            .addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(final ChangeEvent e) {
                    // Any inference model change triggers a full rebuild of the specialization
                    // cache, followed by a tree refresh.
                    functionView.update();
                }
            });
        return multiView;
    }

    /**
     * Create a renderer for showing function nodes in the tree.
     *
     * @param context The wizard context for the view.
     * @param collapseProvider Provider for collapsing specializations.
     * @return A panel for rendering a function.
     */
    private static CallTreeFileSetView.FileScopedCellRendererPanel createRenderer(final FileSetIntegrationContext context,
                                                              final Converter<Function, Collection<Function>> collapseProvider) {
        // A single label is created per renderer and reused for every row. The value-node path
        // overwrites its text, foreground and icon on each call.
        final MJLabel label = new MJLabel();
        final Icon allPassedIcon = CoderResources.getIcon("project_function.png");
        final CallTreeFileSetView.FileScopedCellRendererPanel panel =
            new CallTreeFileSetView.FileScopedCellRendererPanel(context, collapseProvider) {
                @Override
                public Component getTreeCellRendererComponent(final JTree tree,
                                                              final Object nodeValue,
                                                              final boolean isSelected,
                                                              final boolean isExpanded,
                                                              final boolean isLeaf,
                                                              final int row,
                                                              final boolean hasFocus) {
                    // The base renderer runs first, so the foreground copied to the label below is
                    // the one the base call left on the panel.
                    super.getTreeCellRendererComponent(tree,
                                                       nodeValue,
                                                       isSelected,
                                                       isExpanded,
                                                       isLeaf,
                                                       row,
                                                       hasFocus);
                    // The cast assumes that every node in the tree is a FileScopedNode; only value
                    // nodes carry a Function.
                    final FileScopedNode node = (FileScopedNode)nodeValue;
                    if (node.getNodeType() != FileScopedNode.NodeType.VALUE_NODE) {
                        // No customization required for category nodes.
                        return this;
                    }

                    final Function function = (Function)node.getValue();
                    label.setForeground(getForeground());
                    // Specialized functions show the display string built by CallTreeFileSetView;
                    // unspecialized ones show their plain name.
                    label.setText(function.getSpecializationName() != null ?
                                      CallTreeFileSetView.createSpecializationDisplayString(function) :
                                      function.getName());
                    final BuildErrorSeverity severity = getSeverity(function);
                    // When no function has errors, every leaf gets the all-passed project icon.
                    // Otherwise a leaf with a severity gets that severity's icon, and one without
                    // gets the passed icon. Non-leaf nodes, such as functions with specializations
                    // under them in collapsed mode, get the failed folder icon only when their own
                    // severity is an error.
                    if (isLeaf) {
                        if (getNumberOfFunctionsWithErrors() == 0) {
                            label.setIcon(allPassedIcon);
                        } else {
                            label.setIcon(severity != null ? severity.getIcon() : getPassedIcon());
                        }
                    } else {
                        label.setIcon(severity != null && severity.isError() ? getFolderFailedIcon()
                                                                             : getFolderPassedIcon());
                    }
                    return this;
                }
            };
        // The label goes into the panel's center region; the panel itself is what the tree paints
        // for each row.
        panel.add(label, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Tree view of the context's functions under an internal root, shown either flat or with
     * specializations collapsed under their unspecialized function. Selecting a function scrolls
     * the editor to it.
     */
    private static class FunctionTreeView extends AbstractFileSetView {

        private final FileSetIntegrationContext fContext;
        /**
         * Maps a key built from a function's file and name to the specializations with that file
         * and name. It is rebuilt by regenerateSpecializationMap and read by the collapse
         * provider.
         */
        private final Map<Function, Collection<Function>> fSpecializations;
        private final FileScopedTree fTree;
        private final Converter<FileScopedNode, Collection<FileScopedNode>> fDumpProvider;
        private final Converter<FileScopedNode, Collection<FileScopedNode>> fCollapseProvider;
        private final JComponent fComponent;
        private final FileScopedTree.ScopedAction fDumpAction;
        private final FileScopedTree.ScopedAction fCollapseAction;

        FunctionTreeView(final FileSetIntegrationContext context, final TreeCellRenderer renderer) {
            fContext = context;
            fSpecializations = new HashMap<Function, Collection<Function>>();

            final FileScopedTreeModel model = new FileScopedTreeModel(context);
            fTree = new FileScopedTree(context, model, true);
            fComponent = fTree.getComponent();
            // Tree selection changes are re-fired as this view's change events, which also scroll
            // the editor (see fireChangeEvent).
            fTree.addSelectionListener(new ChangeListener() {
                @Override
                public void stateChanged(final ChangeEvent e) {
                    fireChangeEvent(new ChangeEvent(this));
                }
            });
            // Flat provider: the internal root gets one node per function in each of its files,
            // specializations included, in the source model's order. Every other node gets no
            // children, so the tree is one level deep under the root.
            fDumpProvider = new Converter<FileScopedNode, Collection<FileScopedNode>>() {
                @Override
                public Collection<FileScopedNode> convert(final FileScopedNode value) {
                    final Collection<FileScopedNode> children = new LinkedList<FileScopedNode>();
                    if (value.getNodeType() == FileScopedNode.NodeType.INTERNAL_ROOT) {
                        // Sub-categorize by file.
                        for (final File file : value.getInternalRootContext().getFiles()) {
                            final Map<File, List<Function>> functions =
                                fContext.getSourceModel().getFunctionsByFile();
                            if (functions.containsKey(file)) {
                                for (final Function function : functions.get(file)) {
                                    children.add(new FileScopedNode(value, function, file));
                                }
                            }
                        }
                    }
                    return children;
                }
            };
            // Collapsed provider: under the internal root only unspecialized functions are listed
            // per file, and each unspecialized value node that owns a group gets its
            // specializations as children. Any other node gets none.
            fCollapseProvider = new Converter<FileScopedNode, Collection<FileScopedNode>>() {
                @Override
                public Collection<FileScopedNode> convert(final FileScopedNode value) {
                    final Collection<FileScopedNode> children = new LinkedList<FileScopedNode>();
                    if (value.getNodeType() == FileScopedNode.NodeType.INTERNAL_ROOT) {
                        // Sub-categorize by file.
                        for (final File file : value.getInternalRootContext().getFiles()) {
                            final Map<File, List<Function>> functions =
                                fContext.getSourceModel().getFunctionsByFile();
                            if (functions.containsKey(file)) {
                                for (final Function function : functions.get(file)) {
                                    // Don't include specializations in this list.
                                    if (function.getSpecializationName() == null) {
                                        children.add(new FileScopedNode(value, function, file));
                                    }
                                }
                                // Specializations are grouped under their unspecialized function,
                                // so add each key once, under its own file, unless already listed.
                                for (final Function specialization : fSpecializations.keySet()) {
                                    // A group key with a matching file that is not itself in the
                                    // file's function list gets its own node, so its
                                    // specializations still have a parent. Keys already in the
                                    // list were added by the loop above.
                                    if (file.equals(specialization.getFile()) &&
                                        !functions.get(file).contains(specialization)) {
                                        children.add(new FileScopedNode(value, specialization, file));
                                    }
                                }
                            }
                        }
                    } else if (value.getNodeType() == FileScopedNode.NodeType.VALUE_NODE) {
                        // Do we have specializations for this node?
                        final Function function = (Function)value.getValue();
                        // Only unspecialized functions can own a group, so specialization nodes
                        // stay leaves. Each child takes its specialization's own file rather than
                        // the parent's file.
                        if (function.getSpecializationName() == null &&
                            fSpecializations.containsKey(function)) {
                            // If so, add each one under its own file.
                            for (final Function specialization : fSpecializations.get(function)) {
                                children.add(new FileScopedNode(value,
                                                                specialization,
                                                                specialization.getFile()));
                            }
                        }
                    }
                    return children;
                }
            };
            // The two context-menu actions share the group key functionTree and switch the node
            // provider. setCollapseSpecializations keeps exactly one of them enabled: the one that
            // leads away from the current mode.
            fDumpAction =
                new FileScopedTree.ScopedAction(CoderResources.getString("wfa.sidebar.functionTree.showFlat")) {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        setCollapseSpecializations(false);
                    }

                    @Override
                    public String getGroupKey() {
                        return "functionTree";
                    }
                };
            fCollapseAction =
                new FileScopedTree.ScopedAction(CoderResources.getString("wfa.sidebar.functionTree.showCollapsed")) {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        setCollapseSpecializations(true);
                    }

                    @Override
                    public String getGroupKey() {
                        return "functionTree";
                    }
                };
            // Starts in flat mode, which enables only the collapse action. This call must come
            // after both actions exist, because it sets their enabled state.
            setCollapseSpecializations(false);

            fTree.setTreeCellRenderer(renderer);
            fTree.registerContextMenuAction(fDumpAction);
            fTree.registerContextMenuAction(fCollapseAction);
        }

        @Override
        protected void fireChangeEvent(final ChangeEvent e) {
            super.fireChangeEvent(e);
            // After listeners run, a selected function is revealed in the editor. A selection that
            // is not a value node gives null, and nothing scrolls.
            final Function function = getSelectedFunction();
            if (function != null) {
                FunctionUtils.scrollToFunction(fContext.getIDEView().getEditorView(), function);
            }
        }

        /**
         * Rebuilds fSpecializations from scratch over the context's files only, and unspecialized
         * functions add nothing. For example, if file foo.m holds specializations A and B of f,
         * each gets the key Function(foo.m, f). The lookup goes through HashMap get, so A and B
         * share one list [A, B] when those keys compare equal.
         */
        private void regenerateSpecializationMap() {
            fSpecializations.clear();
            // regenerate specialization cache.
            final Map<File, List<Function>> allFunctions = fContext.getSourceModel().getFunctionsByFile();
            for (final File file : fContext.getFiles()) {
                if (allFunctions.containsKey(file)) {
                    for (final Function function : allFunctions.get(file)) {
                        if (function.getSpecializationName() != null) {
                            final Function key = new Function(function.getFile(), function.getName());
                            Collection<Function> specializations = fSpecializations.get(key);
                            if (specializations == null) {
                                specializations = new LinkedList<Function>();
                                fSpecializations.put(key, specializations);
                            }
                            specializations.add(function);
                        }
                    }
                }
            }
        }

        /**
         * Swapping the provider changes how the tree model builds children. The enabled flags make
         * the action for the current mode unavailable.
         */
        public void setCollapseSpecializations(final boolean collapse) {
            fTree.getTreeModel().setNodeProvider(collapse ? fCollapseProvider : fDumpProvider);
            fDumpAction.setEnabled(collapse);
            fCollapseAction.setEnabled(!collapse);
        }

        @Override
        public Function getSelectedFunction() {
            // Returns null both when nothing is selected and when the selection is not a value
            // node, such as the internal root.
            final FileScopedNode selectedNode = fTree.getSelectedNode();
            if (fTree.getSelectedNode() != null) {
                return selectedNode.getNodeType() == FileScopedNode.NodeType.VALUE_NODE ?
                    (Function)selectedNode.getValue() : null;
            }
            return null;
        }

        @Override
        public void clearSelection() {
            fTree.clearSelection();
        }

        @Override
        public void update() {
            // The cache is rebuilt before the tree refresh because the collapse provider reads it
            // while children are regenerated.
            regenerateSpecializationMap();
            fTree.update();
        }

        @Override
        public boolean select(final File file) {
            return fTree.select(file);
        }

        @Override
        public JComponent getComponent() {
            return fTree.getComponent();
        }

        @Override
        public File getSelectedFile() {
            return fTree.getSelectedFile();
        }

        @Override
        public int getFileCount() {
            // Counts every file in the context, not just the files that have functions in the
            // tree.
            return fContext.getFiles().size();
        }

        @Override
        public boolean isEnabled() {
            return fTree.isEnabled();
        }

        @Override
        public void setEnabled(final boolean enabled) {
            fTree.setEnabled(enabled);
        }
    }
}
