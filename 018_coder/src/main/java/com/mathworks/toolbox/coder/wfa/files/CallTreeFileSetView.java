/*
 * Presents a call tree in a Swing tree in the sidebar: in the normal view the top level lists
 * files of entry-point functions and their children are call sites, while an optional call
 * hierarchy view, opened for one function, sits under a closable banner. A CallTreeDisplayMode
 * object, rebuilt on every update, tells the expansion provider and the renderer whether a call
 * site stands for its target or its enclosing caller. One reused renderer draws each row as a
 * function label plus a right-aligned line-number label. It decorates the row with a build-error
 * severity resolved over the function's transitive callees and turns the hovered row's labels into
 * hyperlinks. Mouse handlers on the tree record the hovered row and route clicks to the labels,
 * and selection changes go out as call-site, function or file events in that order of preference.
 */
package com.mathworks.toolbox.coder.wfa.files;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.ColorPrefs;
import com.mathworks.toolbox.coder.app.GlassPaneManager;
import com.mathworks.toolbox.coder.app.ide.CallSiteSelectionEvent;
import com.mathworks.toolbox.coder.app.ide.FileSelectionEvent;
import com.mathworks.toolbox.coder.app.ide.FunctionSelectionEvent;
import com.mathworks.toolbox.coder.app.ide.LegacyEditorFacade;
import com.mathworks.toolbox.coder.app.ide.SelectionEvent;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.CallTree;
import com.mathworks.toolbox.coder.model.CallTree.CallSite;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.toolbox.coder.widgets.MatlabPrefWatcher;
import com.mathworks.toolbox.coder.widgets.RowSpanningTreeUI;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.grouptable.ExpansionContext;
import com.mathworks.widgets.grouptable.ExpansionProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import sun.swing.DefaultLookup;

/**
 * Extends FileScopedTree; the select, update and getSelectedFunction overrides below try call
 * sites first and fall back to the inherited file-based behaviour.
 */
public final class CallTreeFileSetView extends FileScopedTree
{
        /**
         * Resource key for the tree's title, passed to the superclass constructor.
         */
        private static final String CALL_TREE_LABEL = "wfa.sidebar.inputCallTreeViewLabel";   // NON-NLS: resource

        /**
         * Base color for line-number text; the renderer adapts it to the current background
         * through GuiUtils.deriveFromBackground and recomputes it only when the foreground
         * changes.
         */
        private static final Color LINE_NUMBER_COLOR = new Color(0, 112, 45);

        private final FileSetIntegrationContext fContext;
        private final CallTreeCellRenderer fRenderer;
        /**
         * Banner with a close hyperlink, set as the scroll pane's column header only while a call
         * hierarchy is open; clicking the link calls closeCallHierarchy.
         */
        private final JComponent fCloseHiearchyComponent;
        private final GlassPaneManager fGlassPane;

        /**
         * Replaced by setNodeProvider on every update with a hierarchy or normal mode; the
         * renderer, the click actions and getSelectedCallSite read it, so it has to be set before
         * the first paint, which the constructor ensures.
         */
        private CallTreeDisplayMode fMode;
        /**
         * Copied into each new display mode, so a change takes effect only through update.
         */
        private boolean fIgnoreSpecializations;
        /**
         * Source of the normal view's nodes; while null, the severity converter and the root
         * override nodes produce nothing.
         */
        private CallTree fCallTree;
        /**
         * Set by a click on a row's main label to the hovered call's target and cleared on every
         * mouse move; while set, getSelectedFunction returns it, and in normal mode
         * getSelectedCallSite returns null.
         */
        private Function fSelectedFunctionOverride;
        /**
         * Non-null exactly while a call hierarchy is shown; it decides the display mode and which
         * arrow heads CallTreeUI draws.
         */
        private HierarchyContext fHierarchyContext;
        /**
         * Caret listener added to the editor's syntax pane by Repainter; kept here so later load
         * callbacks do not add a second one.
         */
        private CaretListener fCaretListener;
        /**
         * Optional supplier of the files whose entry points form the normal view's top level; see
         * setRootSource.
         */
        private ReturnRunnable<Set<File>> fRootSource;
        /**
         * Cache of found call-site paths; null until the first search and dropped whenever a new
         * call tree is set, because the paths hold nodes of the old tree.
         */
        private Map<CallSite, TreePath> fStoredPaths;

        public CallTreeFileSetView(@NotNull final GlassPaneManager glassPaneManager,
                                   @NotNull final FileSetIntegrationContext context)
        {
            super(context, new FileScopedTreeModel(context, null, true), CoderResources.getString(CALL_TREE_LABEL));
            fGlassPane = glassPaneManager;
            fContext = context;

            // Builds the initial node provider while fCallTree is still null; this also sets fMode
            // before the renderer, whose click action and painting read fMode, is created.
            setNodeProvider();

            // The renderer resolves severities through this converter, which walks every function
            // transitively called in the current fCallTree.
            fRenderer = new CallTreeCellRenderer(context, createCallTreeConverter());
            // Repaints the tree when the editor loads content, because call-site line numbers are
            // read from the editor's text pane.
            context.getEditorFacade().addLoadCallback(new Repainter(this));
            getTree().addTreeSelectionListener(new TreeSelectionListener()
            {
                @Override
                public void valueChanged(final TreeSelectionEvent treeSelectionEvent)
                {
                    // Only selections of nodes directly under the root, a path of the root plus
                    // one node, fire from here; rows deeper down fire from the renderer's label
                    // click actions.
                    if (treeSelectionEvent.getPath().getPathCount() == 2) {
                        fireSelectionEvent();
                    }
                }
            });

            setTreeCellRenderer(fRenderer);

            // Three columns with the link centred between two growing gaps, and thin rows above
            // and below it.
            fCloseHiearchyComponent = new MJPanel(new FormLayout("2dlu:grow,d,2dlu:grow", "1dlu,p,1dlu"));
            fCloseHiearchyComponent.setBackground(GuiDefaults.MESSAGE_BAR_BLUE);
            fCloseHiearchyComponent.add(new HyperlinkTextLabel(
                    CoderResources.getString("wfa.editor.callHierarchy.closeText"),
                    new HyperlinkTextLabel.HyperlinkHandler()
                    {
                        @Override
                        public void processHyperlink(final String s)
                        {
                            closeCallHierarchy();
                        }
                    }).getComponent(), new CellConstraints(2, 2));
            fCloseHiearchyComponent.setBorder(BorderFactory.createLineBorder(GuiDefaults.CODER_BORDER_COLOR));
        }

        /**
         * Leaves the current selection alone when it already belongs to the given file, so a
         * selected call-site row of that file is not replaced by the file's own row, and reports
         * true as if the selection had been made.
         */
        @Override
        public boolean select(final File file)
        {
            final FileScopedNode selectedNode = getSelectedNode();
            if (selectedNode != null && selectedNode.getAssociatedFile() != null &&
                    selectedNode.getAssociatedFile().equals(file)) {
                return true;
            }
            return super.select(file);
        }

        @Override
        public void select(final SelectionEvent selectionEvent)
        {
            // Call-site events are matched by searching the tree; a call site not found there
            // leaves the selection unchanged. Other events use the inherited file and function
            // selection.
            if (selectionEvent.getCallSite() != null) {
                final TreePath forward = findCallSiteTreePath(selectionEvent.getCallSite());
                if (forward != null) {
                    getTree().setSelectionPath(forward);
                }
            }
            else {
                super.select(selectionEvent);
            }
        }

        /**
         * Finds the path from the root to the node holding the given call site and caches each
         * path found; a miss is not cached, so it is searched again on every call. The call that
         * creates the empty cache searches directly.
         */
        @Nullable
        private TreePath findCallSiteTreePath(final CallSite searchValue)
        {
            if (fStoredPaths == null) {
                fStoredPaths = new HashMap<>(30);
            }
            else if (fStoredPaths.containsKey(searchValue)) {
                return fStoredPaths.get(searchValue);
            }

            final FileScopedNode rootNode = getTreeModel().getRoot();
            // The search starts with an empty path list; doSearch appends the root and then each
            // node on the way down.
            final List<Object> forwardPath = doSearch(searchValue, rootNode, new LinkedList<Object>());
            if (forwardPath != null) {
                final TreePath path = new TreePath(forwardPath.toArray());
                fStoredPaths.put(searchValue, path);
                return path;
            }
            return null;
        }

        /**
         * Depth-first search that checks all immediate children of a node before descending into
         * its non-leaf children in order, giving each branch its own copy of the path so a failed
         * branch leaves no nodes behind. For example, with root, file A and call site X under A,
         * the root's children hold no X, so A is searched with [root], finds X and returns [root,
         * A, X]. Returns null when no value node equals the call site.
         */
        @Nullable
        private List<Object> doSearch(final CallSite searchValue, final FileScopedNode root, final List<Object> list)
        {
            list.add(root);

            final List<FileScopedNode> childNodes = new LinkedList<>();
            for (final FileScopedNode child : getTreeModel().getNodeChildren(root)) {
                // Only value nodes can hold a call site, and equals decides the match, so of
                // several equal call sites the first one met in this order is returned.
                if (child.getNodeType() == FileScopedNode.NodeType.VALUE_NODE && searchValue.equals(child.getValue())) {
                    list.add(child);
                    return list;
                }
                else if (!getTreeModel().isLeaf(child)) {
                    // Leaves are not kept, since they have no children to search.
                    childNodes.add(child);
                }
            }

            // If the call site was not found in the immediate children, search the sub-trees
            for (final FileScopedNode child : childNodes) {
                final List<Object> result;
                if ((result = doSearch(searchValue, child, new LinkedList<>(list))) != null) {
                    return result;
                }
            }
            return null;
        }

        @Override
        protected void installDefaultContextMenuActions()
        {
            // Nothing extra is added to this views context menu
        }

        @Override
        public String getViewName()
        {
            return "wfa.sidebar.callTreeView";  // NON-NLS: message key
        }

        /**
         * Stores the flag and rebuilds the provider, since the flag is copied into each new
         * display mode.
         */
        public void setIgnoreSpecializations(final boolean ignoreSpecializations)
        {
            fIgnoreSpecializations = ignoreSpecializations;
            update();
        }

        /**
         * Replaces the per-function severities in the renderer, then refreshes the tree so the
         * icons are drawn again.
         */
        public void setErrors(final Collection<BuildError> errors)
        {
            fRenderer.setBuildErrors(errors);
            update();
        }

        /**
         * Order matters: cached paths refer to nodes of the previous tree, an open hierarchy
         * belongs to the previous tree, and the renderer's cached line numbers are keyed by old
         * call sites; update then rebuilds the nodes from the new tree, which may be null.
         */
        public void setCallTree(@Nullable CallTree callTree)
        {
            fCallTree = callTree;
            fStoredPaths = null;
            closeCallHierarchy();
            fRenderer.reset();
            update();
        }

        public CallSite getSelectedCallSite()
        {
            // No call site is returned while a function override is respected and active
            if (fMode.isRespectFunctionOverride() && fSelectedFunctionOverride != null) {
                return null;
            }

            // Returns the call site of the selected row, or null when the row holds a function or
            // a file; isValueType guards the cast.
            final FileScopedNode selectedNode = getSelectedNode();
            if (selectedNode != null && selectedNode.isValueType(CallSite.class)) {
                return (CallSite) selectedNode.getValue();
            }
            else {
                return null;
            }
        }

        /**
         * Sets the source that is used to find which file nodes should be considered
         * to be within scope of the Call Tree View.
         *
         * @param callback the new source to use, or {@code null} to use the sidebar's
         * entry point files
         */
        public void setRootSource(@Nullable final ReturnRunnable<Set<File>> callback)
        {
            // Takes effect the next time the normal mode builds its root nodes, that is on the
            // next update; no update is run here.
            fRootSource = callback;
        }

        /**
         * Rebuilds the node provider, which also picks fMode, then resets expansion: when the call
         * tree has 100 or more call sites only the root is expanded, otherwise two levels are.
         */
        @Override
        public void update()
        {
            runSilently(new Runnable()
            {
                @Override
                public void run()
                {
                    setNodeProvider();
                    if (fCallTree != null && fCallTree.getAllCallSites().size() >= 100) {
                        expandRoot(); // disabling expansion for large trees
                    }
                    else {
                        expandToSecondLevel();
                    }
                }
            });
        }

        /**
         * Replaces any open hierarchy with the one CallTree.getCallHierarchy returns for the call
         * site's target, shows the close banner above the tree and rebuilds the nodes. The call
         * site's enclosing function, target and position are kept in the HierarchyContext;
         * setCallTree must have been called first.
         */
        public void showCallHierarchy(final CallSite callSite)
        {
            assert fCallTree != null : "A call should first be made to setCallTree before using this method";
            closeCallHierarchy();
            fHierarchyContext = new HierarchyContext(fCallTree.getCallHierarchy(callSite.getTarget()), callSite);
            getScrollPane().setColumnHeaderView(fCloseHiearchyComponent);
            update();
        }

        public void showCallHierarchy(final Function function)
        {
            // A synthetic call site at position -1, with the function as both enclosing function
            // and target, lets a bare function open its hierarchy.
            final CallSite callSite = new CallSite(-1, function, function);
            showCallHierarchy(callSite);
        }

        /**
         * Does nothing when no hierarchy is open; otherwise removes the banner and rebuilds the
         * normal view.
         */
        public void closeCallHierarchy()
        {
            if (fHierarchyContext != null) {
                getScrollPane().setColumnHeaderView(null);
                fHierarchyContext = null;
                update();
            }
        }

        /**
         * Prefers the override set by a label click, then the function the superclass finds for
         * the selected node, then the selected call site's target, and finally the entry point of
         * the selected node's file.
         */
        @Override
        public Function getSelectedFunction()
        {
            if (fSelectedFunctionOverride != null) {
                return fSelectedFunctionOverride;
            }

            if (getSelectedNode() == null) {
                return null;
            }

            final Function function = super.getSelectedFunction();
            if (function != null) {
                return function;
            }

            return resolveFunctionToFocus(getSelectedCallSite(), getSelectedNode());
        }

        /**
         * Fires at most one event for the current selection: a call-site event when a call site is
         * selected and no active override hides it, else a function event when that function's
         * file is among the context's files, else a file event when the selected file is among
         * them; otherwise nothing is fired.
         */
        private void fireSelectionEvent()
        {
            if (getSelectedCallSite() != null) {
                fireSelectionEvent(new CallSiteSelectionEvent(CallTreeFileSetView.this, getSelectedCallSite()));
            }
            else {
                final Function selectedFunction = getSelectedFunction();
                if (getSelectedFunction() != null && fContext.getFiles().contains(selectedFunction.getFile())) {
                    fireSelectionEvent(new FunctionSelectionEvent(CallTreeFileSetView.this, selectedFunction));
                }
                else if (fContext.getFiles().contains(getSelectedFile())) {
                    fireSelectionEvent(new FileSelectionEvent(CallTreeFileSetView.this, getSelectedFile()));
                }
            }
        }

        /**
         * The selection event is managed separately as call sites are possible.
         */
        @Override
        protected void fireSelectionEvent(final Function selectedFunction)
        {
            // See fireSelectionEvent()
        }

        @Override
        protected void fireSelectionEvent(final File selectedFile)
        {
            // See fireSelectionEvent()
        }

        @Nullable
        @Override
        protected RowSpanningTreeUI createTreeUI()
        {
            // Arrow heads 5 pixels long and spread 2 pixels to each side of the line; see
            // CallTreeUI.
            return new CallTreeUI(5, 2);
        }

        /**
         * Picks the hierarchy mode and the hierarchy tree while a hierarchy is open and the normal
         * mode with fCallTree otherwise, storing the new mode in fMode.
         */
        private void setNodeProvider()
        {
            if (fHierarchyContext != null) {
                fMode = new HierarchyDisplayMode(fIgnoreSpecializations);
                setNodeProvider(fHierarchyContext.getCallHierarchy(), fMode);
            }
            else {
                fMode = new NormalDisplayMode(fIgnoreSpecializations);
                setNodeProvider(fCallTree, fMode);
            }
        }

        /**
         * Wraps the call-tree expansion provider so the tree model gets a converter that returns
         * sorted child lists.
         */
        private void setNodeProvider(final CallTree callTree, final CallTreeDisplayMode mode)
        {
            getTreeModel().setNodeProvider(
                    createExpansionProviderConverter(
                            FileSetExpansionProviders.createCallTreeExpansionProvider(callTree, mode)));
        }

        /**
         * Builds the converter the renderer uses to find every function reachable from a given
         * one: a breadth-first walk over fCallTree.getFunctionsInvoked, where the set both
         * collects results and stops revisits, so recursion ends the walk. For example, if A calls
         * B and B calls C and A, converting A yields {B, C, A}; the start function appears only
         * when it is reached again. With no call tree the set is empty.
         */
        private Converter<Function, Collection<Function>> createCallTreeConverter()
        {
            return new Converter<Function, Collection<Function>>()
            {
                @Override
                public Collection<Function> convert(final Function function)
                {
                    final Collection<Function> functions = new HashSet<>();
                    if (fCallTree != null) {
                        final Queue<Function> queue = new LinkedList<>();
                        queue.offer(function);

                        while (!queue.isEmpty()) {
                            final Function f = queue.poll();
                            for (Function invoked : fCallTree.getFunctionsInvoked(f)) {
                                // add returns false for a function already seen, which keeps
                                // cycles from being queued again.
                                if (functions.add(invoked)) {
                                    queue.add(invoked);
                                }
                            }
                        }
                    }
                    return functions;
                }
            };
        }

        /**
         * A call site focuses on its target; without one, the entry point of the node's file is
         * used, which may be null.
         */
        private Function resolveFunctionToFocus(final CallSite callSite, @NotNull final FileScopedNode focusedNode)
        {
            if (callSite != null) {
                return callSite.getTarget();
            }
            return fContext.getSourceModel().getEntryPointFunction(focusedNode.getAssociatedFile());
        }

        /**
         * Adapts the supplied {@code ExpansionProvider<FileScopedNode>} to a
         * {@code Converter<FileScopedNode, Collection<FileScopedNode>}.
         *
         * @param provider the ExpansionProvider to expose to FileScopedTree
         * @return the Converter that was created by wrapping the provider
         */
        public static Converter<FileScopedNode, Collection<FileScopedNode>> createExpansionProviderConverter(
                final ExpansionProvider<FileScopedNode> provider)
        {
            // Each conversion opens a fresh expansion context and returns whatever children the
            // receiver has been given by the time getChildrenAsynchronously returns; a null
            // context yields an empty list.
            return new Converter<FileScopedNode, Collection<FileScopedNode>>()
            {
                @Override
                public Collection<FileScopedNode> convert(final FileScopedNode input)
                {
                    final ExpansionContext<FileScopedNode> expansionContext = provider.openContext(input);
                    final List<FileScopedNode> children = new ArrayList<>();
                    if (expansionContext != null) {
                        expansionContext.getChildrenAsynchronously(new AsyncReceiver<FileScopedNode>()
                        {
                            @Override
                            public boolean receive(final FileScopedNode node)
                            {
                                children.add(node);
                                return true;
                            }
                        });
                    }

                    // The children may be returned by the ExpansionContext in a random order---sort
                    if (input.getNodeType() == FileScopedNode.NodeType.INTERNAL_ROOT) {
                        // Top-level file nodes are ordered by file name and call sites under a
                        // file by their source position; children of other nodes keep the order
                        // they were received in.
                        Collections.sort(children, createFilenameComparator());
                    }
                    else if (input.getNodeType() == FileScopedNode.NodeType.FILE_NODE) {
                        Collections.sort(children, createCallSiteNodeComparator());
                    }

                    return children;
                }
            };
        }

        /**
         * Compares file names only, not full paths, so files with the same name in different
         * folders compare equal.
         */
        private static Comparator<FileScopedNode> createFilenameComparator()
        {
            return new Comparator<FileScopedNode>()
            {
                public int compare(final FileScopedNode node, final FileScopedNode node1)
                {
                    return node.getAssociatedFile().getName().compareTo(node1.getAssociatedFile().getName());
                }
            };
        }

        /**
         * Orders two call-site nodes by position; any pair that is not two call sites compares
         * equal, and since Collections.sort is stable such nodes keep their received order
         * relative to each other.
         */
        private static Comparator<FileScopedNode> createCallSiteNodeComparator()
        {
            return new Comparator<FileScopedNode>()
            {
                public int compare(final FileScopedNode node,
                                   final FileScopedNode node1)
                {
                    if (node.isValueType(CallSite.class) && node1.isValueType(CallSite.class)) {
                        final int pos1 = ((CallSite) node.getValue()).getPosition();
                        final int pos2 = ((CallSite) node1.getValue()).getPosition();
                        // Comparing the boxed values, rather than subtracting, cannot overflow for
                        // positions far apart.
                        return Integer.valueOf(pos1).compareTo(pos2);
                    }
                    return 0;
                }
            };
        }

        /**
         * The convenience parent class for panel cell renderers. Provides access to the error model and icons
         * utilized in the tree.
         */
        public static class FileScopedCellRendererPanel extends MJPanel
                implements TreeCellRenderer
        {
            private final FileSetIntegrationContext fContext;
            private final UnifiedModel fModel;
            private final Icon fPassedIcon;
            private final Icon fFailedIcon;
            private final Icon fFolderPassedIcon;
            private final Icon fFolderFailedIcon;
            /**
             * Severity recorded per function directly from the build errors; its size is the count
             * of functions with errors.
             */
            private final Map<Function, BuildErrorSeverity> fSeverities;
            /**
             * Cache of getSeverity results, null results included, cleared together with
             * fSeverities whenever new errors are set.
             */
            private final Map<Function, BuildErrorSeverity> fResolvedSeverities;
            /**
             * Maps a function to every function it calls directly or indirectly; used to carry
             * callee severities up to callers.
             */
            private final Converter<Function, Collection<Function>> fHiearchyResolver;
            /**
             * Supplies look-and-feel defaults, such as the closed-folder icon, through
             * getDefaultsSource.
             */
            private final DefaultTreeCellRenderer fDefaultsSource;

            public FileScopedCellRendererPanel(final FileSetIntegrationContext context,
                                               final Converter<Function, Collection<Function>> hierarchyResolver)
            {
                super(new BorderLayout());
                fModel = context.getSourceModel();
                fContext = context;
                fSeverities = new HashMap<>();
                fResolvedSeverities = new HashMap<>();
                fHiearchyResolver = hierarchyResolver;
                fPassedIcon = GuiUtils.scaleForDPI(CoderResources.getIcon("calltree.statusPassed.png"));
                fFailedIcon = GuiUtils.scaleForDPI(CoderResources.getIcon("calltree.statusFailed.png"));
                fFolderFailedIcon = GuiUtils.scaleForDPI(CoderResources.getIcon("calltree.folderFailed.png"));
                fFolderPassedIcon = GuiUtils.scaleForDPI(CoderResources.getIcon("calltree.folderPassed.png"));
                fDefaultsSource = new DefaultTreeCellRenderer();
                // Starts with both severity maps empty.
                setBuildErrors(new LinkedList<BuildError>());
            }

            /**
             * @return the default renderer that will provide some of the default icons
             */
            protected DefaultTreeCellRenderer getDefaultsSource()
            {
                return fDefaultsSource;
            }

            /**
             * Provide the errors that are to be decorated. Any other errors in the model
             * will be ignored.
             *
             * @param buildErrors the errors to decorate
             */
            public void setBuildErrors(final Collection<BuildError> buildErrors)
            {
                // Both maps are cleared first because resolved severities are derived from the
                // direct ones and would otherwise go stale.
                fSeverities.clear();
                fResolvedSeverities.clear();
                // Keeps one severity per function; for a function that already has an entry, the
                // check below decides whether the new error's severity replaces it.
                for (final BuildError buildError : buildErrors) {
                    final Function function = buildError.getFunction();
                    if (fSeverities.containsKey(function)) {
                        final BuildErrorSeverity existing = fSeverities.get(function);
                        if (existing != null && buildError.getSeverity().compareTo(existing) != 1) {
                            continue;
                        }
                    }
                    fSeverities.put(function, buildError.getSeverity());
                }
            }

            /**
             * @return the context this renderer was given
             */
            public FileSetIntegrationContext getContext()
            {
                return fContext;
            }

            /**
             * @return the unified model of the sidebar
             */
            public UnifiedModel getModel()
            {
                return fModel;
            }

            /**
             * Finds the severity for the given function, taking into account all of the paths that flow through it.
             *
             * @param function the function to get the associated severity for
             * @return the most severe error in any call tree possible (direct or indirect)
             */
            public BuildErrorSeverity getSeverity(final Function function)
            {
                // Uses containsKey so that a cached null, meaning no severity was found, is not
                // computed again. On a miss it starts from the function's own severity, checks the
                // severity of each function the resolver reports as reachable, replacing the kept
                // value when the comparison favours the callee's, and caches the result.
                BuildErrorSeverity resolved = fResolvedSeverities.get(function);
                if (!fResolvedSeverities.containsKey(function)) {
                    final Collection<Function> functions = fHiearchyResolver.convert(function);
                    if (functions != null) {
                        resolved = fSeverities.get(function);
                        for (Function f : functions) {
                            final BuildErrorSeverity severity = fSeverities.get(f);
                            if (severity != null && (resolved == null || severity.compareTo(resolved) == 1)) {
                                resolved = severity;
                            }
                        }
                    }
                    fResolvedSeverities.put(function, resolved);
                }
                return resolved;
            }

            /**
             * @return the number of functions that have errors
             */
            public int getNumberOfFunctionsWithErrors()
            {
                return fSeverities.size();
            }

            @Override
            public Component getTreeCellRendererComponent(final JTree tree, Object value, final boolean selected,
                                                          final boolean expanded, final boolean leaf,
                                                          final int row, final boolean hasFocus)
            {
                // Applies the look and feel's tree renderer margins, looked up through this
                // component's ui, as an empty border when they are defined; colors and font come
                // from MatlabPrefWatcher for selected or unselected rows.
                final Insets margins = DefaultLookup.getInsets(this, ui, "Tree.rendererMargins");
                if (margins != null) {
                    setBorder(new EmptyBorder(margins.top, margins.left, margins.bottom, margins.right));
                }
                setBackground(MatlabPrefWatcher.getBackground(selected));
                setForeground(MatlabPrefWatcher.getForeground(selected));
                setFont(MatlabPrefWatcher.getTextFont());
                return this;
            }

            /**
             * @return the icon used to indicate that a File/Function passed
             */
            public Icon getPassedIcon()
            {
                return fPassedIcon;
            }

            /**
             * @return the icon used to indicate that a File/Function failed
             */
            public Icon getFailedIcon()
            {
                return fFailedIcon;
            }

            /**
             * @return the icon used to indicate that a folder includes failures
             */
            public Icon getFolderFailedIcon()
            {
                return fFolderFailedIcon;
            }

            /**
             * @return the icon used to indicate that a folder passed
             */
            public Icon getFolderPassedIcon()
            {
                return fFolderPassedIcon;
            }
        }

        /**
         * The cell renderer implementation that instantiates two sub-labels that can appear on the same tree row.
         */
        private class CallTreeCellRenderer extends FileScopedCellRendererPanel
        {
            private final SimpleHyperlinkLabel fMainLabel;
            private final SimpleHyperlinkLabel fPositionLabel;
            /**
             * Line numbers computed from the editor for call sites without their own, kept so rows
             * still show them when the editor shows another file; cleared by reset when a new call
             * tree is set.
             */
            private final Map<CallSite, Integer> fPositionCache;
            /**
             * Row under the mouse, or -1; set by handleMouseMovement and compared with each
             * painted row.
             */
            private int fHoverRow;
            /**
             * Mouse point inside the hovered row, or null when no row is hovered.
             */
            private Point fMousePoint;
            /**
             * Foreground the derived colors were last computed for; the two colors below are
             * refreshed only when it changes.
             */
            private Color fLastForeground;
            private Color fLastLineColor;
            private Color fLastSpecColor;
            /**
             * Call site of the hovered row, written while that row is painted and read by the main
             * label's click action; null when the hovered row is not a call site.
             */
            private CallSite fHoverSite;

            CallTreeCellRenderer(final FileSetIntegrationContext context,
                                 final Converter<Function, Collection<Function>> hierarchyResolver)
            {
                super(context, hierarchyResolver);
                // Main label click: in normal mode it sets the override to the hovered call's
                // target and fires only when there is one; in hierarchy mode the override is still
                // set, but the event fires in every case.
                fMainLabel = new SimpleHyperlinkLabel(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        fSelectedFunctionOverride = fHoverSite != null ? fHoverSite.getTarget() : null;
                        if (!fMode.isRespectFunctionOverride() || fSelectedFunctionOverride != null) {
                            fireSelectionEvent();
                        }
                    }
                });
                fMainLabel.setName(getViewName() + ".MainLabel");
                // Position label click fires the event for the current selection without touching
                // the override.
                fPositionLabel = new SimpleHyperlinkLabel(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        fireSelectionEvent();
                    }
                });
                fPositionLabel.setName(getViewName() + ".PositionLabel");
                fPositionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                fPositionLabel.setBorder(new EmptyBorder(0, 0, 0, 3));
                fPositionCache = new HashMap<>();
                this.add(fMainLabel, BorderLayout.CENTER);
                this.add(fPositionLabel, BorderLayout.EAST);

                // A tree cell renderer only paints and receives no mouse events of its own, so
                // these tree listeners track hover and route clicks to the labels' actions.
                getTree().addMouseMotionListener(new MouseAdapter()
                {
                    @Override
                    public void mouseMoved(final MouseEvent e)
                    {
                        handleMouseMovement(e);
                    }
                });

                getTree().addMouseListener(new MouseAdapter()
                {
                    @Override
                    public void mouseClicked(final MouseEvent e)
                    {
                        handleClick(e);
                    }

                    @Override
                    public void mouseEntered(final MouseEvent e)
                    {
                        handleMouseMovement(e);
                    }

                    @Override
                    public void mouseExited(final MouseEvent e)
                    {
                        handleMouseMovement(e);
                    }
                });
            }

            /**
             * Clears the override and hover state, then marks the closest row as hovered only if
             * the mouse lies in that row widened to the right edge of the visible area, so the
             * line-number column at the far right counts too. For example, row bounds at x 20 with
             * width 100 (right edge 120) and a visible right edge at 300 become width 280, ending
             * at 300. The repaint lets the renderer redraw the hyperlink look.
             */
            private void handleMouseMovement(final MouseEvent e)
            {
                fSelectedFunctionOverride = null;
                fMousePoint = null;
                fHoverRow = -1;

                Cursor cursor = Cursor.getDefaultCursor();
                // getClosestRowForLocation returns a row even for points outside every row, hence
                // the bounds check below.
                int hoverRow = getTree().getClosestRowForLocation(e.getX(), e.getY());
                if (hoverRow >= 0) {
                    Rectangle bounds = getTree().getRowBounds(hoverRow);
                    Rectangle vis = getTree().getVisibleRect();
                    bounds.setSize((int) (bounds.width + vis.getMaxX() - bounds.getMaxX()),
                            bounds.height);
                    if (bounds.contains(e.getPoint())) {
                        fHoverRow = hoverRow;
                        fMousePoint = e.getPoint();

                        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
                    }
                }
                getTree().setCursor(cursor);
                getTree().repaint();
            }

            /**
             * A click right of the row's reported bounds goes to the position label, any other
             * click to the main label.
             */
            private void handleClick(final MouseEvent e)
            {
                if (isOverPosLabel()) {
                    fPositionLabel.fire();
                }
                else {
                    fMainLabel.fire();
                }
            }

            /**
             * True when a row is hovered and the mouse x is at or beyond the right edge of that
             * row's bounds from getRowBounds, which are not widened here.
             */
            private boolean isOverPosLabel()
            {
                if (fHoverRow != -1 && fMousePoint != null) {
                    final Rectangle bounds = getTree().getRowBounds(fHoverRow);
                    return fMousePoint != null && bounds != null && fMousePoint.getX() >= bounds.getMaxX();
                }
                return false;
            }

            /**
             * The one renderer instance is reused for every row, so label state left by the
             * previous row is cleared before a row is drawn.
             */
            void clearAll()
            {
                fMainLabel.setIcon(null);
                fMainLabel.setText("");
                fMainLabel.setForeground(null);
                fPositionLabel.setIcon(null);
                fPositionLabel.setText("");
            }

            /**
             * Forgets line numbers cached for the previous call tree.
             */
            void reset()
            {
                fPositionCache.clear();
            }

            /**
             * Resolves the line shown for a call site: its own line number when it has one;
             * otherwise the editor's line for the site's character position while the editor shows
             * the file of the given function, caching that line; otherwise a cached line, else -1.
             * A position the text pane rejects gives 0.
             */
            private int getLineFromPosition(final Function function, final CallSite callSite)
            {
                if (callSite.hasLineNumber()) {
                    return callSite.getLineNumber();
                }

                try {
                    // Line numbers are read from the editor while it shows the function's file;
                    // otherwise previously cached numbers are used
                    final LegacyEditorFacade editorFacade = fContext.getEditorFacade();
                    if (editorFacade.hasSyntaxTextPane() && editorFacade.getCurrentFunction() != null &&
                            editorFacade.getCurrentFunction().isSameFile(function)) {
                        final int line = editorFacade.getSyntaxTextPane().getLineFromPos(callSite.getPosition());
                        fPositionCache.put(callSite, line);
                        return line;
                    }
                    else {
                        return !fPositionCache.containsKey(callSite) ? -1 : fPositionCache.get(callSite);
                    }
                }
                catch (BadLocationException e) {
                    return 0;
                }
            }

            /**
             * Sets the hyperlink look for one row; only the hovered row can show a link, and
             * painting it records its call site in fHoverSite. Over the position area, or in
             * hierarchy mode, the call's enclosing function is checked, otherwise its target, and
             * a link is shown only when that function's file is among the context's files. The
             * position label also needs a valid line, and the main label links only when the
             * position area is not the linkable one.
             */
            private void postProcessRenderer(final int row, final CallSite callSite, final boolean isValid)
            {
                boolean isFunctionNode = false;
                boolean isPositionValid = false;
                if (fHoverRow != -1 && fHoverRow == row) {
                    fHoverSite = callSite;
                    isPositionValid = isOverPosLabel();

                    boolean resolvable = false;
                    if (fHoverSite != null) {
                        // Focused function is adjusted if the position label is being hovered over
                        final Function function = isPositionValid || !fMode.isRespectFunctionOverride() ?
                                fHoverSite.getEnclosingFunction() : fHoverSite.getTarget();
                        resolvable = fContext.getFiles().contains(function.getFile());
                    }
                    isPositionValid = isPositionValid && resolvable;
                    isFunctionNode = !isPositionValid && resolvable;
                }

                fMainLabel.setShowAsHyperlink(isFunctionNode);
                fPositionLabel.setShowAsHyperlink(isValid && isPositionValid);
            }

            @Override
            public Component getTreeCellRendererComponent(final JTree tree,
                                                          final Object value,
                                                          final boolean isSelected,
                                                          final boolean expanded,
                                                          final boolean leaf,
                                                          final int row,
                                                          final boolean hasFocus)
            {
                // Applies margins, colors and font first, then clears the label state left by the
                // previous row.
                super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);
                clearAll();

                final FileScopedNode node = (FileScopedNode) value;
                // Entry point of the node's file, or null when the file has none; call-site line
                // numbers are only looked up when it exists.
                final Function entryPointFunction = fContext.getSourceModel().
                        getEntryPointFunction(node.getAssociatedFile());

                BuildErrorSeverity severity = null;
                CallSite callSite = null;
                boolean hasValidPosition = false;

                // Update the derived colors when the foreground changes
                if (Utilities.areValuesDifferent(fLastForeground, getForeground())) {
                    fLastForeground = getForeground();
                    fLastSpecColor = GuiDefaults.calculateSpecialiazationColor(getBackground());
                    fLastLineColor = GuiUtils.deriveFromBackground(LINE_NUMBER_COLOR);
                }

                // Node types other than file and value nodes get no text and, below, the passed
                // icon.
                switch (node.getNodeType()) {
                    case FILE_NODE:
                        // Set the label to represent the entry point function
                        if (entryPointFunction != null) {
                            severity = getSeverity(entryPointFunction);
                            fMainLabel.setText(entryPointFunction.getName());
                            if (expanded) {
                                // An expanded file node shows a light-gray heading in the position
                                // column instead of a line number.
                                fPositionLabel.setForeground(Color.LIGHT_GRAY);
                                fPositionLabel.setText(CoderResources.getString("wfa.sidebar.lineNumberLabel"));
                            }
                            break;
                        }

                        // Otherwise add the filename label
                        fMainLabel.setIcon(getDefaultsSource().getDefaultClosedIcon());
                        fMainLabel.setText(node.getAssociatedFile().getName());
                        break;

                    case VALUE_NODE:
                        // The value is either a call site or a function
                        final Function labelFunction;
                        final Function function;
                        if (node.isValueType(CallSite.class)) {
                            callSite = (CallSite) node.getValue();
                            function = callSite.getTarget();
                            // The mode decides which side of the call is named: the target in
                            // normal mode, the enclosing caller in the hierarchy.
                            labelFunction = fMode.getLabelFunction(callSite);
                        }
                        else {
                            function = (Function) node.getValue();
                            labelFunction = function;
                        }
                        // The specialization string is built with the cached derived colors, which
                        // were refreshed above if the foreground changed.
                        fMainLabel.setText(GuiDefaults.createSpecializationDisplayString(labelFunction,
                                fLastForeground, fLastSpecColor, fContext.getSourceModel(),
                                isSelected, false, null));

                        final int lineNumber;
                        // Call sites under a file without an entry point get no line lookup.
                        if (entryPointFunction != null && callSite != null) {
                            lineNumber = getLineFromPosition(entryPointFunction, callSite);
                        }
                        else {
                            lineNumber = -1;
                        }

                        // A position is valid only for a line above 0; a rejected position (0) is
                        // still shown as text, while -1 leaves the label empty.
                        hasValidPosition = lineNumber > 0;
                        if (node.isValueType(CallSite.class)) {
                            fPositionLabel.setText(lineNumber >= 0 ? Integer.toString(lineNumber) : "");
                            fPositionLabel.setForeground(isSelected ? getForeground() : fLastLineColor);
                        }
                        else if (expanded) {
                            fPositionLabel.setForeground(GuiDefaults.brightenOrDarken(
                                    getForeground(), 0.25f));
                            fPositionLabel.setText(CoderResources.getString("wfa.sidebar.lineNumberLabel"));
                        }

                        // The icon uses the severity resolved over the target and every function
                        // it reaches.
                        severity = getSeverity(function);
                        break;
                }

                fMainLabel.setIcon(severity != null ? severity.getIcon() : getPassedIcon());
                // Runs after the texts are set, because turning on the hyperlink look replaces the
                // label text with its tag-free form.
                postProcessRenderer(row, callSite, hasValidPosition);
                return this;
            }

        }

        /**
         * A hyperlink label that is tailored to the call tree view to provide a similar look and
         * feel as a traditional HTML hyperlink with some tweaks.
         */
        private static class SimpleHyperlinkLabel extends MJLabel
        {
            private final Runnable fAction;
            /**
             * Last color given through setForeground, restored when the hyperlink look is removed;
             * the link color is applied through super.setForeground so it does not overwrite this
             * value.
             */
            private Color fNormalForegroundColor;
            /**
             * Text from the last setText with everything between angle brackets removed, so
             * '<html><b>f</b></html>' becomes 'f'; shown while the label looks like a link.
             */
            private String fStrippedText;
            private boolean fShowAsHyperlink;

            SimpleHyperlinkLabel(final Runnable action)
            {
                fAction = action;
                this.addMouseListener(new MouseAdapter()
                {
                    @Override
                    public void mouseClicked(final MouseEvent e)
                    {
                        fire();
                    }
                });
            }

            /**
             * Runs the action directly; the tree's mouse handlers call this since the rendered
             * label receives no events.
             */
            void fire()
            {
                if (fAction != null) {
                    fAction.run();
                }
            }

            /**
             * Turning the link on underlines the font, applies the hyperlink color and shows the
             * stripped text through super.setText, which keeps the stripped copy intact. Turning
             * it off resets the cursor, the underline attribute and the stored color, but only
             * once a normal color has been recorded.
             */
            void setShowAsHyperlink(final boolean showAsHyperlink)
            {
                fShowAsHyperlink = showAsHyperlink;

                final Map attributes = getFont().getAttributes();
                if (showAsHyperlink) {
                    attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
                    this.setFont(getFont().deriveFont(attributes));
                    super.setForeground(ColorPrefs.getHyperlinkColor());
                    super.setText(fStrippedText);
                }
                else if (fNormalForegroundColor != null) {
                    attributes.put(TextAttribute.UNDERLINE, -1);
                    setCursor(Cursor.getDefaultCursor());
                    this.setFont(getFont().deriveFont(attributes));
                    super.setForeground(fNormalForegroundColor);
                }
            }

            @Override
            public void setForeground(final Color fg)
            {
                fNormalForegroundColor = fg;
                super.setForeground(fg);
            }

            @Override
            public void setText(final String text)
            {
                super.setText(text);
                // Recomputed on every call, including the empty text set by clearAll.
                fStrippedText = text.replaceAll("<[^>]*>", "");
            }

            @Override
            public String getText()
            {
                return super.getText();
            }
        }

        private class CallTreeUI extends RowSpanningTreeUI
        {
            /**
             * Length of each arrow-head stroke along the line, in pixels.
             */
            private final int fArrowHeadLen;
            /**
             * Offset of each arrow-head stroke to either side of the line, in pixels.
             */
            private final int fArrowHeadNormal;
            /**
             * Whether the leg being painted belongs to a root-like row; set by the leg methods and
             * read by the line methods below.
             */
            private boolean fRoot;
            /**
             * Row index or path length of the leg being painted; horizontal arrows need it to be
             * at least 1.
             */
            private int fLevel;

            CallTreeUI(final int arrowHeadLen, final int arrowHeadNormal)
            {
                fArrowHeadLen = arrowHeadLen;
                fArrowHeadNormal = arrowHeadNormal;
            }

            @Override
            public void paint(final Graphics g, final JComponent c)
            {
                // Antialiasing is set on a copy of the graphics, disposed afterwards, so the hint
                // does not carry over to the caller's graphics.
                final Graphics2D d = (Graphics2D) g.create();
                d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                super.paint(d, c);
                d.dispose();
            }

            @Override
            protected void paintHorizontalPartOfLeg(final Graphics g,
                                                    final Rectangle clipBounds,
                                                    final Insets insets,
                                                    final Rectangle bounds,
                                                    final TreePath path,
                                                    final int row,
                                                    final boolean isExpanded,
                                                    final boolean hasBeenExpanded,
                                                    final boolean isLeaf)
            {
                // Rows that are not value nodes are treated as roots and get no arrow
                fRoot = row == 0 || (path.getLastPathComponent() != null &&
                        ((FileScopedNode) path.getLastPathComponent()).getNodeType() !=
                                FileScopedNode.NodeType.VALUE_NODE);
                fLevel = row;
                super.paintHorizontalPartOfLeg(g, clipBounds, insets, bounds, path, row, isExpanded, hasBeenExpanded, isLeaf);
            }

            @Override
            protected void paintVerticalPartOfLeg(final Graphics g,
                                                  final Rectangle clipBounds,
                                                  final Insets insets,
                                                  final TreePath path)
            {
                // For vertical legs the path length decides: a path of one node is the root.
                fRoot = path.getPathCount() <= 1;
                fLevel = path.getPathCount();
                super.paintVerticalPartOfLeg(g, clipBounds, insets, path);
            }

            @Override
            protected void paintHorizontalLine(final Graphics g, final JComponent c, final int y,
                                               final int left, final int right)
            {
                // In the normal view a horizontal leg ends in an arrow head pointing right: two
                // strokes from one pixel past the line's right end, going back fArrowHeadLen
                // pixels and fArrowHeadNormal pixels up or down. With 5 and 2, right 40 and y 10,
                // they run from (41,10) to (35,8) and to (35,12).
                super.paintHorizontalLine(g, c, y, left, right);

                // Only create the arrow head for normal nodes
                if (fHierarchyContext == null && !fRoot && fLevel >= 1) {
                    g.drawLine(1 + right, y, right - fArrowHeadLen, y - fArrowHeadNormal);
                    g.drawLine(1 + right, y, right - fArrowHeadLen, y + fArrowHeadNormal);
                }
            }

            @Override
            protected void paintVerticalLine(final Graphics g, final JComponent c, final int x,
                                             final int top, final int bottom)
            {
                // In the hierarchy view a vertical leg gets an arrow head at its top pointing up:
                // strokes from (x, top) to fArrowHeadNormal pixels either side and fArrowHeadLen
                // pixels down.
                super.paintVerticalLine(g, c, x, top, bottom);

                // Only create the arrow head for hierarchies
                if (fHierarchyContext != null && !fRoot) {
                    g.drawLine(x, top, x + fArrowHeadNormal, top + fArrowHeadLen);
                    g.drawLine(x, top, x - fArrowHeadNormal, top + fArrowHeadLen);
                }
            }
        }

        /**
         * Fixed record of an open call hierarchy: the call tree getCallHierarchy returned for the
         * target, plus the enclosing function, target and position of the call site it was opened
         * for.
         */
        private static class HierarchyContext
        {
            private final CallTree fCallHierarchy;
            private final Function fEnclosing;
            private final Function fTarget;
            /**
             * Character position of the originating call, or -1 when opened on a bare function or
             * built without a position.
             */
            private final int fPosition;

            HierarchyContext(@NotNull final CallTree callHierarchy,
                             final Function enclosing,
                             final Function target,
                             final int position)
            {
                fCallHierarchy = callHierarchy;
                fEnclosing = enclosing;
                fTarget = target;
                fPosition = position;
            }

            HierarchyContext(@NotNull final CallTree callHierarchy,
                             final Function enclosing,
                             final Function target)
            {
                this(callHierarchy, enclosing, target, -1);
            }

            HierarchyContext(@NotNull final CallTree callHierarchy, @NotNull final CallSite callSite)
            {
                this(callHierarchy, callSite.getEnclosingFunction(), callSite.getTarget(), callSite.getPosition());
            }

            CallTree getCallHierarchy()
            {
                return fCallHierarchy;
            }

            Function getTarget()
            {
                return fTarget;
            }

            Function getEnclosing()
            {
                return fEnclosing;
            }

            int getPosition()
            {
                return fPosition;
            }
        }

        /**
         * Display rules while a hierarchy is open: call sites are shown and expanded by their
         * enclosing function, the single root is the hierarchy's target, and the function override
         * is not respected.
         */
        private class HierarchyDisplayMode extends CallTreeDisplayMode
        {
            HierarchyDisplayMode(final boolean ignoreSpecializations)
            {
                super(ignoreSpecializations);
            }

            @Override
            Function extractFunction(final CallSite callSite)
            {
                return callSite.getEnclosingFunction();
            }

            @Override
            Function getRootFunction(final FileScopedNode rootNode)
            {
                return fHierarchyContext.getTarget();
            }

            @Nullable
            @Override
            Collection<FileScopedNode> createRootOverrideNodes(@NotNull final FileScopedNode newRoot)
            {
                // Replaces the root's children with one node for the hierarchy's target function.
                return Arrays.asList(new FileScopedNode(newRoot, fHierarchyContext.getTarget()));
            }

            @Nullable
            @Override
            List<CallSite> createLeafValueAppendages(@NotNull final FileScopedNode possibleValueNode)
            {
                // Only call-site value nodes get an extra entry; every other node gets null,
                // meaning none.
                if (possibleValueNode.getNodeType() == FileScopedNode.NodeType.VALUE_NODE &&
                        possibleValueNode.isValueType(CallSite.class)) {
                    // Append a call site whose target is the enclosing function of this one
                    final CallSite callSite = (CallSite) possibleValueNode.getValue();
                    // Keeps the original position and line number and uses the caller as both
                    // enclosing function and target.
                    return Arrays.asList(new CallSite(callSite.getPosition(), callSite.getEnclosingFunction(),
                            callSite.getEnclosingFunction(), callSite.getLineNumber()));
                }
                return null;
            }

            @Override
            Function getLabelFunction(final CallSite callSite)
            {
                return callSite.getEnclosingFunction();
            }

            @Override
            boolean isRespectFunctionOverride()
            {
                return false;
            }
        }

        /**
         * Display rules for the plain call tree: call sites stand for their targets, each
         * top-level file node is rooted at its entry-point function, and the function override set
         * by label clicks is respected.
         */
        private class NormalDisplayMode extends CallTreeDisplayMode
        {
            NormalDisplayMode(final boolean ignoreSpecializations)
            {
                super(ignoreSpecializations);
            }

            @Override
            Function extractFunction(final CallSite callSite)
            {
                return callSite.getTarget();
            }

            @Override
            Function getRootFunction(final FileScopedNode rootNode)
            {
                return fContext.getSourceModel().getEntryPointFunction(rootNode.getAssociatedFile());
            }

            @Nullable
            @Override
            Collection<FileScopedNode> createRootOverrideNodes(@NotNull final FileScopedNode newRoot)
            {
                // Create a file node for each entry point whose file is in the root source, or in the
                // sidebar's entry point files if no root source has been set.
                final List<FileScopedNode> newChildren = new LinkedList<>();
                if (fCallTree != null) {
                    final Set<File> roots;
                    if (fRootSource != null) {
                        // Copies the supplier's files into a new set; only membership is used
                        // below, and the node order comes from the entry-point functions.
                        roots = new LinkedHashSet<>(fRootSource.run());
                    }
                    else {
                        roots = fContext.getSidebarAppModel().getEntryPointFiles();
                    }

                    // One file node per entry-point function whose file is in the root set, in the
                    // order getEntryPointFunctions returns them; two entry points in the same file
                    // give two nodes.
                    for (final Function entryPoint : fContext.getSourceModel().getEntryPointFunctions()) {
                        if (roots.contains(entryPoint.getFile())) {
                            newChildren.add(new FileScopedNode(newRoot, entryPoint.getFile()));
                        }
                    }
                }
                return newChildren;
            }

            @Override
            Function getLabelFunction(final CallSite callSite)
            {
                return callSite.getTarget();
            }

            @Override
            boolean isRespectFunctionOverride()
            {
                return true;
            }
        }

        /**
         * Editor load callback that holds the view only weakly, so registering it with the editor
         * does not keep a discarded view alive.
         */
        private static class Repainter implements ParameterRunnable<LegacyEditorFacade>
        {
            private final WeakReference<CallTreeFileSetView> fView;

            private Repainter(final CallTreeFileSetView view)
            {
                fView = new WeakReference<>(view);
            }

            @Override
            public void run(final LegacyEditorFacade facade)
            {
                final CallTreeFileSetView view = fView.get();
                if (view == null) {
                    return;
                }

                // Acts only when the editor has a syntax pane: adds the caret listener the first
                // time, then repaints so line numbers read from the pane are refreshed.
                if (facade.hasSyntaxTextPane()) {
                    if (view.fCaretListener == null) {
                        // The listener also reaches the view through the weak reference and
                        // repaints it on every caret move while the view still exists.
                        facade.getSyntaxTextPane().addCaretListener(view.fCaretListener = new CaretListener()
                        {
                            @Override
                            public void caretUpdate(final CaretEvent caretEvent)
                            {
                                final CallTreeFileSetView current = fView.get();
                                if (current != null) {
                                    current.getComponent().repaint();
                                }
                            }
                        });
                    }
                    view.getComponent().repaint();
                }
            }
        }

        /**
         * Strategy passed to the call-tree expansion provider and read by this view for how call
         * sites and roots are presented; the defaults return null, meaning no root override nodes
         * and no appended call sites.
         */
        abstract static class CallTreeDisplayMode
        {
            /**
             * Fixed for the lifetime of a mode; a changed setting takes effect through the new
             * mode created on update.
             */
            private final boolean fIgnoreSpecializations;

            CallTreeDisplayMode(final boolean ignoreSpecializations)
            {
                fIgnoreSpecializations = ignoreSpecializations;
            }

            boolean isIgnoreSpecializations()
            {
                return fIgnoreSpecializations;
            }

            @Nullable
            Collection<FileScopedNode> createRootOverrideNodes(@NotNull final FileScopedNode newRoot)
            {
                return null;
            }

            @Nullable
            List<CallSite> createLeafValueAppendages(@NotNull final FileScopedNode possibleValueNode)
            {
                return null;
            }

            abstract boolean isRespectFunctionOverride();

            abstract Function getLabelFunction(CallSite callSite);

            abstract Function extractFunction(CallSite callSite);

            abstract Function getRootFunction(FileScopedNode rootNode);
        }
    }
