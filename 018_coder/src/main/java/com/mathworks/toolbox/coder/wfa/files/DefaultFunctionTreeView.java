/*
 * Shows the functions generated from the integration context's files as a Swing tree, either as a
 * flat list or with each function's specializations grouped under an unspecialized function node.
 * setFunctions stores the per-file function lists, then update rebuilds the specialization map and
 * the tree while trying to keep the selected function selected. setCollapseSpecializations
 * switches modes by swapping the tree model's node provider and node-to-file binder, and by
 * toggling the two context menu actions. The cell renderer reads build errors, the editor's dirty
 * state and the highlight colors set through messages on the control topic. Those messages are
 * handled on the Swing executor and share the highlighter field with the renderer.
 */
package com.mathworks.toolbox.coder.wfa.files;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.api.DirtyStateChangeListener;
import com.mathworks.toolbox.coder.app.ide.SelectionEvent;
import com.mathworks.toolbox.coder.app.ide.SelectionListener;
import com.mathworks.toolbox.coder.mb.MessageTopic;
import com.mathworks.toolbox.coder.mb.MessageTopics;
import com.mathworks.toolbox.coder.mb.impl.MessagingUtils;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.wfa.build.CodeGenerationUtils;
import com.mathworks.toolbox.coder.wfa.core.AnimationUtils;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.toolbox.coder.widgets.MatlabPrefWatcher;
import com.mathworks.util.Converter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>Swing Tree implementation of the {@link FunctionTreeView} interface.</p>
 *
 */
public final class DefaultFunctionTreeView extends AbstractFileSetView
                                           implements FunctionTreeView {
    /**
     * Other components send highlight commands on this topic; the view subscribes to it only when
     * the sidebar model has a message bus.
     */
    private static final MessageTopic<FunctionTreeControl> CONTROL_TOPIC =
        MessageTopics.newTopic("coder-function-tree-control", FunctionTreeControl.class);

    /**
     * Its model's node provider and node-to-file binder are replaced on every mode switch, so the
     * node structure depends on fCollapsed.
     */
    private final FileScopedTree fTree;
    /**
     * Besides drawing nodes, it holds the build errors passed to setErrors, which decide the
     * icons.
     */
    private final CallTreeFileSetView.FileScopedCellRendererPanel fRenderer;
    private final FileSetIntegrationContext fContext;
    
    /**
     * Node provider for the grouped mode: the internal root gets unspecialized functions and
     * specialization group keys, and each group key gets its specializations as children.
     */
    private final Converter<FileScopedNode, Collection<FileScopedNode>> fCollapseProvider;
    /**
     * Node provider for the flat mode: every function of every root file sits directly under the
     * internal root, and nodes below it have no children.
     */
    private final Converter<FileScopedNode, Collection<FileScopedNode>> fDumpProvider;
  
    /**
     * Both binders are built by the same factory, so a function node maps to a file in the same
     * way in either mode.
     */
    private final Converter<FileScopedNode, File> fCollapseBinder;
    private final Converter<FileScopedNode, File> fDumpBinder;

    //Map from a unspecialized function to the collection of all specializations of that function.
    private final Map<Function, Collection<Function>> fSpecializations;
    
    /** Collapsed / dump view context menu toggle. */
    private final FileScopedTree.ScopedAction fDumpAction;
    /**
     * Each action is enabled only in the mode it does not select, so the context menu offers just
     * the switch to the other mode.
     */
    private final FileScopedTree.ScopedAction fCollapseAction;
    
    //Map from a file to a collection of all functions generated from that file.
    private final Map<File, List<Function>> fFunctions;

    //Handles and maintains state when highlighting functions in the tree
    private BasicFunctionTreeHighlighter fHighlighter;

    /** Flag which is true when the view has all specializations collapsed. */
    private boolean fCollapsed;

    /**
     * The providers, binders and actions must exist before setCollapseSpecializations is called,
     * because it asserts on them and installs them into the tree model.
     */
    public DefaultFunctionTreeView(final FileSetIntegrationContext context) {
        fContext = context;
        fSpecializations = new HashMap<Function, Collection<Function>>();
        fFunctions = new HashMap<File, List<Function>>();

        // Create a subclass tree so we can override the viewName appropriately
        final FileScopedTreeModel model = new FileScopedTreeModel(context);
        // The anonymous subclass only changes the view name, which the tree uses to identify this
        // sidebar view.
        fTree = new FileScopedTree(context, model) {
            @Override
            public String getViewName() {
                return "wfa.sidebar.functionListView";
            }
        };
        
        fTree.addSelectionListener(new SelectionListener() {
            public void selectionChanged(final SelectionEvent event) {
                // Re-fires the tree's selection events with this view as the source, so listeners
                // of the view see this view rather than the inner tree.
                fireSelectionEvent(event.derive(DefaultFunctionTreeView.this));
            }
        });
        
        fDumpProvider   = createDumpedConverter();
        fCollapseProvider   = createCollapsedConverter();
        
        fDumpAction     = createDumpAction();
        fCollapseAction = createCollapseAction();

        fDumpBinder = createDumpedFileConverter();
        fCollapseBinder = createCollapsedFileConverter();
        
        // Starts in flat mode; this also installs the dump provider and binder and sets the
        // initial enabled state of both actions.
        setCollapseSpecializations(false);
        fTree.registerContextMenuAction(fDumpAction);
        fTree.registerContextMenuAction(fCollapseAction);

        // The renderer asks this lookup for a function's specializations. It returns the grouped
        // list only in collapsed mode and only for a key of fSpecializations; in flat mode every
        // call returns a fresh empty list.
        fRenderer = createRenderer(fContext, new Converter<Function, Collection<Function>>() {
            public Collection<Function> convert(final Function function) {
                return (fCollapsed && fSpecializations.containsKey(function)) ? 
                    fSpecializations.get(function) :
                    new LinkedList<Function>();
            }
        });
        
        fTree.setTreeCellRenderer(fRenderer);
        // A change in the editor's dirty state only triggers a repaint, so the renderer can add or
        // drop the "*" marker from isDirty.
        fContext.getEditorFacade().addDirtyStateChangeListener(new DirtyStateChangeListener() {
            public void dirtyStateChanged(final boolean isDirty) {
                fTree.getComponent().repaint();
            }
        });

        // Subscribing last means a handler only ever sees a tree and renderer that are already
        // built.
        registerControlMessageHandler();
    }

    /**
     * Handlers run through the Swing executor, which findFunction depends on because it asserts it
     * is on the event dispatch thread. Without a message bus no highlight messages are received.
     */
    private void registerControlMessageHandler() {
        if (fContext.getSidebarAppModel().getMessageBus() != null) {
            fContext.getSidebarAppModel().getMessageBus().newClient(MessagingUtils.SWING_EXECUTOR)
                    .subscribe(CONTROL_TOPIC, new FunctionTreeControl() {
                        public void highlightFunction(@NotNull final Function function,
                                                      @Nullable final Color color) {
                            // Ignore if the tree component is not valid.
                            if (!fTree.getComponent().isValid()) {
                                return;
                            }

                            //Set highlight
                            if (fHighlighter == null) {
                                fHighlighter = new BasicFunctionTreeHighlighter();
                            }

                            // A null color removes this function's highlight rather than storing
                            // null.
                            fHighlighter.setHighlight(function, color);

                            //Refresh the view
                            fTree.getComponent().repaint();
                        }

                        // The name is matched against specialization names in the given file; a
                        // name that cannot be resolved throws IllegalStateException out of the
                        // handler instead of being ignored.
                        public void highlightFunctionFromName(@NotNull final String name,
                                                              @NotNull final File file,
                                                              @Nullable final Color color) {
                            // Ignore if the tree component is not valid.
                            if (!fTree.getComponent().isValid()) {
                                return;
                            }

                            //Retrieve the function and send off for highlighting, if possible
                            highlightFunction(findFunctionOrError(name, file), color);
                        }

                        // Blends the color with the non-selected background by the given fraction
                        // and passes the result to highlightFunction. That method performs the
                        // validity check, so no separate check is needed here.
                        public void deriveFunctionHighlight(@NotNull final Function function,
                                                            final double fraction,
                                                            @Nullable final Color color) {
                            // Intercept and interpolate
                            highlightFunction(function,
                                              AnimationUtils.interpolateColor(MatlabPrefWatcher.getBackground(false),
                                                                              color, fraction));
                        }

                        // Like highlightFunctionFromName, resolution failure throws, but only
                        // after the validity check has passed.
                        public void deriveFunctionHighlightFromName(@NotNull final String name,
                                                                    @NotNull final File file,
                                                                    final double fraction,
                                                                    @Nullable final Color color) {
                            // Ignore if the tree component is not valid.
                            if (!fTree.getComponent().isValid()) {
                                return;
                            }

                            // Retrieve the function and send off for deriving, if possible
                            deriveFunctionHighlight(findFunctionOrError(name, file), fraction, color);
                        }

                        public void clearAllHighlights() {
                            // Dropping the whole highlighter clears every color at once; the
                            // renderer treats a null highlighter as no highlights.
                            fHighlighter = null;

                            //Refresh the view
                            fTree.getComponent().repaint();
                        }

                        @NotNull
                        private Function findFunctionOrError(@NotNull final String name,
                                                             @NotNull final File file) {
                            final Function function = findFunction(name, file);
                            if (function == null) {
                                // The message includes both the name and the file, because the
                                // same specialization name can occur in several files.
                                throw new IllegalStateException(
                                        String.format("Could not resolve function '%s' in %s.", name, file));
                            }
                            return function;
                        }
                    });
        }
    }

    /**
     * Tries the file as given first, and falls back to its canonical form only when that key is
     * absent. For example, a relative File that is not a key can still match a canonical key.
     * Within the file's list, the first function whose specialization name equals the name wins,
     * and an IOException from canonicalization yields null.
     */
    @Nullable
    private Function findFunction(@NotNull final String name, @NotNull File file) {
        MJUtilities.assertEventDispatchThread();
        if (!fFunctions.containsKey(file)) {
            try {
                file = file.getCanonicalFile();
            } catch (final IOException ex) {
                return null;
            }
        }

        if (fFunctions.containsKey(file)) {
            for (final Function function : fFunctions.get(file)) {
                if (function.getSpecializationName().equals(name)) {
                    return function;
                }
            }
        }
        return null;
    }

    //-----------------------------------------------------------------------------
    @Override
    public void setErrors(final Collection<BuildError> errors) {
        // Errors are kept only in the renderer; they affect icons and do not change the tree
        // structure.
        fRenderer.setBuildErrors(errors);
    }

    /**
     * The map entries are copied into fFunctions, but the lists are stored by reference. A null
     * map clears all functions, and update then rebuilds the specialization map and the tree.
     */
    public void setFunctions(@Nullable final Map<File, List<Function>> functions) {
        //Save the function details
        fFunctions.clear();
        if (functions != null) {
            fFunctions.putAll(functions);
        }

        update();
    }
    //-----------------------------------------------------------------------------

    private Converter<FileScopedNode, Collection<FileScopedNode>> createCollapsedConverter() {
        return new Converter<FileScopedNode, Collection<FileScopedNode>>() {
            public Collection<FileScopedNode> convert(final FileScopedNode parent) {

                final List<FileScopedNode> children = new LinkedList<FileScopedNode>();
                
                if (parent.getNodeType() == FileScopedNode.NodeType.INTERNAL_ROOT) {
                    // A copy of the key set, so removing handled keys does not alter
                    // fSpecializations itself.
                    final Set<Function> unhandled = new HashSet<Function>(fSpecializations.keySet());

                    for (File file : parent.getInternalRootContext().getFiles()) {
                        if (fFunctions.containsKey(file)) {
                            for (Function function : fFunctions.get(file)) {
                                if (!function.isSpecialized()) {
                                    children.add(new FileScopedNode(parent, function, file));
                                }
                            }

                            for (Iterator<Function> functionIt = unhandled.iterator(); functionIt.hasNext(); /* */) {
                                Function function = functionIt.next();
                                // Group keys are matched by the key's own file rather than by list
                                // membership, because keys are synthetic unspecialized functions
                                // built from a specialization's file and name.
                                if (function.getFile().equals(file)) {
                                    children.add(new FileScopedNode(parent, function, file));
                                    functionIt.remove();
                                }
                            }
                        }
                    }
                } else if (parent.getNodeType() == FileScopedNode.NodeType.VALUE_NODE) {
                    // Only an unspecialized node that is a group key gets children; a
                    // specialization node or an ungrouped function stays a leaf.
                    final Function function = (Function) parent.getValue();
                    if (!function.isSpecialized() && fSpecializations.containsKey(function)) {
                        for (Function specialization : fSpecializations.get(function)) {
                            children.add(new FileScopedNode(parent, specialization, specialization.getFile()));
                        }
                    }
                }

                // Both levels are sorted with the same comparator, so groups and their members
                // follow the source model's function order.
                Collections.sort(children, createDefaultComparator());
                return children;
            }
        };
    }

    private Converter<FileScopedNode, Collection<FileScopedNode>> createDumpedConverter() {
        return new Converter<FileScopedNode, Collection<FileScopedNode>>() {

            // Only the internal root gets children; every other node returns an empty list, which
            // keeps the flat mode one level deep.
            public Collection<FileScopedNode> convert(final FileScopedNode parent) {
                final List<FileScopedNode> children = new LinkedList<FileScopedNode>();
                
                if (parent.getNodeType() == FileScopedNode.NodeType.INTERNAL_ROOT) {
                    for (File file : parent.getInternalRootContext().getFiles()) {
                        if (fFunctions.containsKey(file)) {
                            for (Function function : fFunctions.get(file)) {
                                children.add(new FileScopedNode(parent, function, file));
                            }
                        }
                    }
                }

                Collections.sort(children, createDefaultComparator());
                return children;
            }
        };
    }
    
    /**
     * The grouped mode needs no different file binding, so it reuses the flat-mode binder.
     */
    private static Converter<FileScopedNode, File> createCollapsedFileConverter() {
        return createDumpedFileConverter();
    }    
    
    /**
     * A node maps to its file only when it holds an unspecialized entry-point function;
     * specializations, helpers and non-function nodes map to null.
     */
    private static Converter<FileScopedNode, File> createDumpedFileConverter() {
        return new Converter<FileScopedNode, File>() {
            public File convert(final FileScopedNode node) {
                // The null check on the value type guards the isValueType call for nodes that hold
                // no value.
                if (node.getValueType()!= null && node.isValueType(Function.class)) {
                    final Function function = (Function) node.getValue();
                    if (function.isEntryPointFunction() && !function.isSpecialized()) {
                        return function.getFile();
                    }
                }
                return null;
            }
        };
    } 

    /**
     * Both actions share the "functionTree" group key, which places them together in the context
     * menu.
     */
    private FileScopedTree.ScopedAction createCollapseAction() {
        return new FileScopedTree.ScopedAction(CoderResources.getString("wfa.sidebar.functionTree.showCollapsed")) {
            public void actionPerformed(ActionEvent ev) {
                setCollapseSpecializations(true);
            }

            public String getGroupKey() {
                return "functionTree";
            }
        };
    }

    private FileScopedTree.ScopedAction createDumpAction() {
        return new FileScopedTree.ScopedAction(CoderResources.getString("wfa.sidebar.functionTree.showFlat")) {
            public void actionPerformed(ActionEvent ev) {
                setCollapseSpecializations(false);
            }

            public String getGroupKey() {
                return "functionTree";
            }
        };
    }

    /**
     * Groups specialized functions under a key built by Function.unspecializedFunction from the
     * specialization's file and name. For example, two specializations of one function in a file
     * give one key whose list holds both, in the file's list order. Only files returned by
     * fContext.getFiles() are scanned, so functions stored for other files are left out of every
     * group.
     */
    private void regenerateSpecializationMap() {
        fSpecializations.clear();
        Map<File, List<Function>> functions = fFunctions;
        for (File file : fContext.getFiles()) {
            if (functions.containsKey(file)) {
                for (Function function : functions.get(file)) {
                    if (function.isSpecialized()) {
                        Function unspecialized1 = Function.unspecializedFunction(function.getFile(), function.getName());
                        Collection<Function> specsForUnspecialised = fSpecializations.get(unspecialized1);
                        if (specsForUnspecialised == null) {
                            specsForUnspecialised = new LinkedList<Function>();
                            fSpecializations.put(unspecialized1, specsForUnspecialised);
                        }
                        specsForUnspecialised.add(function);
                    }
                }
            }
        }
    }
    
    /**
     * Must run after the providers, binders and actions are set. It can be called again to
     * re-apply the current mode, which also regenerates the tree.
     */
    public void setCollapseSpecializations(final boolean collapse) {
        // Ensure all fields have been initialised before continuing.
        assert fCollapseBinder != null && fDumpBinder != null && fCollapseProvider != null && fDumpProvider != null;

        // Lock selection events during this mode switch.
        runSilently(new Runnable() {
            public void run() {
                // The selected file is read before the provider swap, because the regenerated tree
                // no longer holds the old nodes.
                final File selected = getSelectedFile();
                
                // Set/clear flag and swap model.
                fCollapsed = collapse;
                fTree.getTreeModel().setNodeProvider(collapse ? fCollapseProvider : fDumpProvider);
                 
                fTree.getTreeModel().setNodeToFileBinder(collapse ? fCollapseBinder : fDumpBinder);
                 
                // The flat mode is shown list-like because its nodes have no children below the
                // root.
                fTree.setListLike(!collapse);
                
                // Toggle action states.
                fDumpAction.setEnabled(collapse);
                fCollapseAction.setEnabled(!collapse);
                
                // Regenerate tree.
                fTree.update();
    
                // Restore the previously selected file.
                if (selected != null) {
                    select(selected);
                }
            }
        });
    }

    //-----------------------------------------------------------------------------
    public Function getSelectedFunction() {
        // Returns the node's value only for value nodes; root or file nodes, and an empty
        // selection, give null.
        FileScopedNode node = fTree.getSelectedNode();
        if (fTree.getSelectedNode() != null) {
            return (node.getNodeType() == FileScopedNode.NodeType.VALUE_NODE) ? (Function) node.getValue() : null;
        }
        return null;
    }

    public void clearSelection() {
        fTree.clearSelection();
    }

    /**
     * The selection is captured before the rebuild, and the function is reselected silently
     * afterwards so listeners see no selection change. Nothing is reselected when no function was
     * selected before.
     */
    public void update() {
        final Function selectedFunc = getSelectedFunction();
        final File file = getSelectedFile();

        regenerateSpecializationMap();
        fTree.update();

        if (selectedFunc != null) {
            runSilently(new Runnable() {
                public void run() {
                    if (selectedFunc != null) {
                        select(selectedFunc);
                    } else if (file != null) {
                        select(file);
                    }
                }
            });
        }
    }

    /**
     * When the file has functions, the first function in its stored list is selected instead of
     * the file node.
     */
    public boolean select(final File file) {
        if (fFunctions.containsKey(file)) {
            return fTree.select(fFunctions.get(file).iterator().next());
        }
        return fTree.select(file);
    }

    /**
     * Only the root's direct children are searched, so in grouped mode a specialization nested
     * under its group is not found and false is returned.
     */
    public boolean select(final Function function) {
        for (FileScopedNode child : fTree.getTreeModel().getNodeChildren(null)) {
            if (child.getNodeType() == FileScopedNode.NodeType.VALUE_NODE && child.getValue().equals(function)) {
                return fTree.select(child);
            }
        }
        return false;
    }

    public JComponent getComponent() {
        return fTree.getComponent();
    }

    @Nullable
    public File getSelectedFile() {
        return fTree.getSelectedFile();
    }

    public boolean isEnabled() {
        return fTree.isEnabled();
    }

    public void setEnabled(final boolean enabled) {
        fTree.setEnabled(enabled);
    }

    /**
     * A single label is reused for every row, and both icons are scaled for DPI once when the
     * renderer is created, not on each paint.
     */
    private CallTreeFileSetView.FileScopedCellRendererPanel createRenderer(final FileSetIntegrationContext context,
                                                       final Converter<Function, Collection<Function>> specializationLookup) {
        final JLabel label = new MJLabel();

        final Icon scaledIcon = GuiUtils.scaleForDPI(CoderResources.getIcon("project_function.png"));
        final Icon scaledObjIcon = GuiUtils.scaleForDPI(CoderResources.getIcon("project_class.png"));

        final CallTreeFileSetView.FileScopedCellRendererPanel renderer =
                new CallTreeFileSetView.FileScopedCellRendererPanel(context, specializationLookup) {
            // These two fields cache the specialization text color, which is recomputed only when
            // the foreground changes, such as between selected and unselected rows.
            private Color fLastForeground;
            private Color fSpecColor;

            @Override
            public Component getTreeCellRendererComponent(final JTree tree,
                                                          final Object value,
                                                          final boolean selected,
                                                          final boolean expanded,
                                                          final boolean leaf,
                                                          final int row,
                                                          final boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
                final FileScopedNode node = (FileScopedNode) value;
                // Non-value nodes keep the base panel's file set rendering, so the function label
                // is not updated for them.
                if (node.getNodeType() != FileScopedNode.NodeType.VALUE_NODE) {
                    // Non-value node, use file set view rendering
                    return this;
                }
                // Otherwise, render function tree text
                if (Utilities.areValuesDifferent(fLastForeground, getForeground()) ) {
                    fLastForeground = getForeground();
                    fSpecColor = GuiDefaults.calculateSpecialiazationColor(getBackground());
                }
                
                final Function function = (Function) node.getValue();
                // A "*" marks functions whose file has unsaved edits in the editor; otherwise no
                // marker is passed.
                final String dirtyIndicator = context.getEditorFacade().isDirty(function.getFile()) ? "*" : null;
                final String text = GuiDefaults.createSpecializationDisplayString(function, fLastForeground, fSpecColor, context.getSourceModel(), selected, true, dirtyIndicator);
                // Highlights are applied only to unselected rows, so the selection background
                // always takes precedence over a highlight color.
                if (!selected) {
                    final Color highlight =
                        fHighlighter != null ? fHighlighter.getHighlight(function) : null;
                    if (highlight != null) {
                        setBackground(highlight);
                    }
                }

                label.setText(text);
                label.setForeground(getForeground());
                
                final BuildErrorSeverity severity = getSeverity(function);

                // For leaves, the class or function icon is shown only while no function has
                // errors; once any function has errors, each leaf shows its severity icon or the
                // passed icon. Group nodes show the failed folder icon only for error severity.
                if ((leaf)) {
                    if (getNumberOfFunctionsWithErrors() == 0) {
                        label.setIcon(getModel().getClassInfo(function) != null ? scaledObjIcon : scaledIcon);
                    } else {
                        label.setIcon(severity != null ? severity.getIcon() : getPassedIcon());
                    }
                } else {
                    label.setIcon(severity != null && severity.isError() ? getFolderFailedIcon() : getFolderPassedIcon());
                }
                return this;
            }
        };
        // The label gets a name derived from the view name, so it can be looked up by name.
        label.setName(getViewName() + ".MainLabel");
        renderer.add(label, BorderLayout.CENTER);
        return renderer;
    }  
        
    // Create a default comparator.
    @NotNull
    private Comparator<FileScopedNode> createDefaultComparator() {
        final Collator collator = Collator.getInstance();
        final Comparator<Function> functionComparator = CodeGenerationUtils.createFunctionComparator(fContext.getSourceModel());
        return new Comparator<FileScopedNode>() {
            public int compare(final FileScopedNode nodeA, final FileScopedNode nodeB) {

                if (nodeA.getNodeType()==FileScopedNode.NodeType.INTERNAL_ROOT ) {
                    return -1;
                } else if (nodeB.getNodeType()==FileScopedNode.NodeType.INTERNAL_ROOT) {
                    return -1;
                }
                
                // PRIMARY strength makes the collator ignore case differences, so a file named
                // "Foo.m" and one named "foo.m" compare as equal.
                collator.setStrength(Collator.PRIMARY);
                int result = 0;
                
                // File nodes are compared using only the case insensitive file name
                if (nodeA.getNodeType() == FileScopedNode.NodeType.FILE_NODE || nodeB.getNodeType() == FileScopedNode.NodeType.FILE_NODE) {
                    result = collator.compare(nodeA.getAssociatedFile().getName(), nodeB.getAssociatedFile().getName());
                }
                // Function nodes are compared using the function comparator
                else if (nodeA.getNodeType() == FileScopedNode.NodeType.VALUE_NODE && nodeB.getNodeType() == FileScopedNode.NodeType.VALUE_NODE) {
                
                    // Mixed value types are not supported here: both nodes must hold Function
                    // values, which is checked only when assertions are enabled.
                    assert nodeA.isValueType(nodeB.getValueType()) && nodeA.isValueType(Function.class) : "Only Function value nodes are supported by this comparator";
                    result = functionComparator.compare((Function) nodeA.getValue(), (Function) nodeB.getValue());
                }
                return result;
            }
        };
    }
    
    /**
     * A basic {@link FunctionTreeHighlighter} which allows redefinition
     * of its internal state. 
     */
    private static class BasicFunctionTreeHighlighter implements FunctionTreeHighlighter {
        private final Map<Function, Color> fHighlights = new HashMap<Function, Color>();

        BasicFunctionTreeHighlighter() {
        }

        /**
         * A null color removes the entry, so getHighlight returns null for that function
         * afterwards.
         */
        void setHighlight(@NotNull final Function function, @Nullable final Color color) {
            if (color != null) {
                fHighlights.put(function, color);
            } else {
                fHighlights.remove(function);
            }
        }

        @Nullable
        public Color getHighlight(@NotNull final Function function) {
            return fHighlights.get(function);
        }
    }
}
