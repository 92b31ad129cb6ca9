/*
 * Maps each FileScopedNode to an expansion context chosen by its node type, giving tree children
 * for either the source structure (files, then the functions in each file, then the variables of
 * each function) or a call tree (call sites reached from a file's root function). Each context
 * builds its whole child list in its constructor and later replays that list to the AsyncReceiver
 * on the calling thread, calling finished right after the last item. The call-tree contexts share
 * one base class that reads call sites for the node's function from the captured CallTree. That
 * base relies on the display mode to choose the root function and to map a call site to a
 * function. openContext returns null for any node type or value type it does not handle.
 */
package com.mathworks.toolbox.coder.wfa.files;

import com.mathworks.toolbox.coder.model.CallTree;
import com.mathworks.toolbox.coder.model.DefaultVariable;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.widgets.grouptable.ExpansionContext;
import com.mathworks.widgets.grouptable.ExpansionProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Expansion provider factories for common types of {@link FileSetView} instances.
 */
public final class FileSetExpansionProviders {

    /**
     * Only static factories and nested classes are used; no instance is ever created.
     */
    private FileSetExpansionProviders() {
    }

    /**
     * @return an expansion provider whose children are files (under the internal root), functions
     * (in expandable {@code .m} files) and variables (in expandable functions).
     */
    static ExpansionProvider<FileScopedNode> createMStructureExpansionProvider() {
        // The provider holds no state of its own, so each openContext call builds a fresh context
        // from the source model as it is at that moment.
        return new ExpansionProvider<FileScopedNode>() {
            @Override
            public ExpansionContext<FileScopedNode> openContext(final FileScopedNode item) {
                // A value node yields a context only when its value is non-null and is a Function
                // or a Variable. A null value, another value type, or any other node type gives
                // null.
                switch (item.getNodeType()) {
                    case INTERNAL_ROOT:
                        return new RootExpansionContext(item, null);

                    case FILE_NODE:
                        return new MFileExpansionContext(item);

                    case VALUE_NODE:
                        if (item.getValue() != null) {
                            if (item.isValueType(Function.class)) {
                                return new FunctionExpansionContext(item);
                            } else if (item.isValueType(Variable.class)) {
                                return new VariableExpansionContext(item);
                            }
                        }
                        return null;

                    default:
                        return null;
                }
            }
        };
    }

    /**
     * @param callTree a call tree, or null
     * @param mode     the display mode of the call tree
     * @return an expansion provider whose children follow the call sites of the call tree.
     */
    static ExpansionProvider<FileScopedNode> createCallTreeExpansionProvider(@Nullable final CallTree callTree,
                                                                             @NotNull final CallTreeFileSetView.CallTreeDisplayMode mode) {
        final Set<Function> functionsInvoked =
                callTree != null ? callTree.getFunctionsInvoked() : Collections.<Function>emptySet();
        // Every context this provider opens shares the same captured callTree and mode. A null
        // callTree leaves each call-site context with no children.
        return new ExpansionProvider<FileScopedNode>() {
            @Override
            public ExpansionContext<FileScopedNode> openContext(final FileScopedNode item) {
                switch (item.getNodeType()) {
                    case INTERNAL_ROOT:
                        // The mode may supply the root's children; if it returns null,
                        // RootExpansionContext falls back to one node per file of the root
                        // context.
                        return new RootExpansionContext(item, mode.createRootOverrideNodes(item));

                    case FILE_NODE:
                        return new CallTreeFileExpansionContext(item, callTree, mode);

                    case VALUE_NODE:
                        // The CallSite check comes first, so a node holding a call site expands
                        // through the function the mode extracts from it, while a node holding a
                        // Function expands that function directly.
                        if (item.isValueType(CallTree.CallSite.class)) {
                            return new ConcreteCallSiteExpansionContext(item, callTree, mode);
                        } else if (item.isValueType(Function.class)) {
                            return new FunctionCallSiteExpansionContext(item, callTree, mode);
                        } else {
                            return null;
                        }

                    default:
                        return null;
                }
            }
        };
    }

    /**
     * Expansion context for the internal root; defines an immutable list of children, taken either
     * from the supplied overrides or from the files of the root context.
     */
    static class RootExpansionContext extends AbstractExpansionContext {

        private final List<FileScopedNode> fChildren;

        /**
         * Precondition: the item must be an INTERNAL_ROOT node, else IllegalArgumentException. The
         * list is fixed at construction, so later changes to the root context's files are not seen
         * by this context. Example: with null overrides and a root context holding three files,
         * there are three children, in the iteration order of getFiles.
         */
        RootExpansionContext(final FileScopedNode item, @Nullable final Collection<FileScopedNode> overrides) {
            super(item);
            if (!item.getNodeType().equals(FileScopedNode.NodeType.INTERNAL_ROOT)) {
                throw new IllegalArgumentException("Incompatible node type for RootExpansionContext");
            }

            fChildren = new ArrayList<>();

            if (overrides != null) {
                fChildren.addAll(overrides);
            } else {
                for (final File f : getItem().getInternalRootContext().getFiles()) {
                    fChildren.add(new FileScopedNode(getItem(), f));
                }
            }
        }

        @NotNull
        @Override
        public FileScopedNode createChildPlaceholder() {
            // The placeholder is a child node on the relative path "." under this root and is
            // never one of fChildren.
            return new FileScopedNode(getItem(), new File("."));
        }

        public boolean hasChildren() {
            return !fChildren.isEmpty();
        }

        @Override
        public void getChildrenAsynchronously(final AsyncReceiver<FileScopedNode> r) {
            // Delivery is synchronous and in list order, so all items reach the receiver before
            // finished is called.
            for (final FileScopedNode n : fChildren) {
                r.receive(n);
            }
            r.finished();
        }
    }

    /**
     * Expansion context for {@code .m} files; lists the functions the source model associates
     * with the file.
     */
    private static class MFileExpansionContext extends AbstractExpansionContext {

        private final List<FileScopedNode> fChildren;

        /**
         * Functions are looked up by the node's associated file in the source model's map. A file
         * missing from the map gets no children, so hasChildren reports false.
         */
        MFileExpansionContext(final FileScopedNode item) {
            super(item);

            fChildren = new LinkedList<>();

            // Only add substructure if we're capable of expanding the contained function.
            final Map<File, List<Function>> subtree = getItem().getInternalRootContext().getSourceModel().getFunctionsByFile();
            if (subtree.containsKey(item.getAssociatedFile())) {
                for (final Function f : subtree.get(item.getAssociatedFile())) {
                    fChildren.add(new FileScopedNode(item, f));
                }
            }
        }

        @NotNull
        @Override
        public FileScopedNode createChildPlaceholder() {
            // The placeholder is an unspecialized function named "..." in this node's file, so it
            // has the same value type as the real children.
            return new FileScopedNode(getItem(),
                    Function.unspecializedFunction(getItem().getAssociatedFile(), "..."));
        }

        public boolean hasChildren() {
            return !fChildren.isEmpty();
        }

        @Override
        public void getChildrenAsynchronously(final AsyncReceiver<FileScopedNode> r) {
            for (final FileScopedNode n : fChildren) {
                r.receive(n);
            }
            r.finished();
        }
    }

    /**
     * Expansion context for functions appearing in {@code .m} files.
     */
    private static class FunctionExpansionContext extends AbstractExpansionContext {

        private final List<FileScopedNode> fChildren;

        FunctionExpansionContext(final FileScopedNode item) {
            // The cast of the item's value to Function relies on the provider opening this context
            // only for values of type Function.
            super(item, Function.class);

            fChildren = new LinkedList<>();
            // Each Variable the source model reports for this function becomes one child node, in
            // the order returned.
            for (final Variable v : getItem().getInternalRootContext().getSourceModel().getVariables((Function) item.getValue())) {
                fChildren.add(new FileScopedNode(item, v));
            }
        }

        @NotNull
        @Override
        public FileScopedNode createChildPlaceholder() {
            return new FileScopedNode(getItem(), new DefaultVariable((Function) getItem().getValue(), "..."));
        }

        public boolean hasChildren() {
            return !fChildren.isEmpty();
        }

        @Override
        public void getChildrenAsynchronously(final AsyncReceiver<FileScopedNode> r) {
            for (final FileScopedNode n : fChildren) {
                r.receive(n);
            }
            r.finished();
        }

    }

    /**
     * Expansion context for terminal variables.
     */
    private static class VariableExpansionContext extends AbstractExpansionContext {

        VariableExpansionContext(final FileScopedNode item) {
            // Variables are terminal: hasChildren is always false, and the receiver gets finished
            // with no items.
            super(item, Variable.class);
        }

        public boolean hasChildren() {
            return false;
        }

        @Override
        public void getChildrenAsynchronously(final AsyncReceiver<FileScopedNode> r) {
            r.finished();
        }

    }

    /**
     * Base expansion context for call tree nodes; the children are the call sites of the node's function.
     */
    private abstract static class AbstractCallSiteExpansionContext extends AbstractExpansionContext {

        private final Collection<FileScopedNode> fChildren;
        private final CallTreeFileSetView.CallTreeDisplayMode fMode;
        private final CallTree fCallTree;

        /**
         * This constructor passes no supported type to the base class.
         */
        AbstractCallSiteExpansionContext(final FileScopedNode item, final CallTree callTree,
                                         final CallTreeFileSetView.CallTreeDisplayMode mode) {
            this(item, callTree, mode, null);
        }

        AbstractCallSiteExpansionContext(final FileScopedNode item,
                                         final CallTree callTree,
                                         final CallTreeFileSetView.CallTreeDisplayMode mode,
                                         @Nullable final Class<?> supportedType) {
            // The children are built here, and getNodeFunction is called from this constructor.
            // fMode and fCallTree are assigned before that call, so subclass overrides may use
            // getMode and getCallTree, but not fields of their own.
            super(item, supportedType);

            fMode = mode;
            fCallTree = callTree;

            fChildren = new LinkedList<>();

            getItem().getInternalRootContext().getFiles();
            if (getCallTree() != null) {

                final Function function = getNodeFunction();
                if (function != null && fMode.isIgnoreSpecializations() && function.isSpecialized()) {

                }

                // A null function, for example when the mode finds no root function for a file,
                // leaves the child list empty.
                if (function != null) {

                    // Typecheck for recursive edge detection...
                    if (getItem().getNodeType() == FileScopedNode.NodeType.VALUE_NODE &&
                            getItem().isValueType(CallTree.CallSite.class)) {
                        // A call site whose enclosing function is also its target would expand
                        // into itself forever, so such a node stops here with no children.
                        final CallTree.CallSite cs = (CallTree.CallSite) getItem().getValue();
                        if (cs.getEnclosingFunction().equals(cs.getTarget())) {
                            // Discovered a recursive edge; no children...
                            return;
                        }
                    }

                    // The children are the call sites made from inside this function.
                    final List<CallTree.CallSite> callSites = getCallTree().getCallSites(function);

                    if (callSites.isEmpty() && fMode.createLeafValueAppendages(getItem()) != null) {

                    }

                    // A site is added only if the mode can extract a function from it and it is
                    // not the value held by this node. Each child is tied to the file of the
                    // function being expanded, not to the file of the site's target.
                    for (final CallTree.CallSite site : callSites) {
                        // Only bother adding the node if the function can be extracted and the site
                        // differs from the value of the current node...
                        if (fMode.extractFunction(site) != null &&
                                Utilities.areValuesDifferent(getItem().getValue(), site)) {
                            fChildren.add(new FileScopedNode(getItem(), site, function.getFile()));
                        }
                    }
                }
            }
        }

        /**
         * The function which is expanded by this node, or null if no function is expandable.
         */
        @Nullable
        abstract Function getNodeFunction();

        /**
         * Accessors for subclasses; both are set before any subclass hook runs.
         */
        CallTree getCallTree() {
            return fCallTree;
        }

        CallTreeFileSetView.CallTreeDisplayMode getMode() {
            return fMode;
        }

        /**
         * This answers from the call tree's call sites for the node's function rather than from
         * the child list built in the constructor.
         */
        public boolean hasChildren() {
            final Function function = getNodeFunction();
            if (function != null && getCallTree() != null) {
                return !getCallTree().getCallSites(function).isEmpty();
            } else {
                return false;
            }
        }

        @Override
        public void getChildrenAsynchronously(final AsyncReceiver<FileScopedNode> r) {
            for (final FileScopedNode n : fChildren) {
                r.receive(n);
            }
            r.finished();
        }
    }

    /**
     * AbstractExpansionContext for {@code .m} files within call trees.
     */
    private static class CallTreeFileExpansionContext extends AbstractCallSiteExpansionContext {

        CallTreeFileExpansionContext(final FileScopedNode item, final CallTree callTree,
                                     final CallTreeFileSetView.CallTreeDisplayMode mode) {
            super(item, callTree, mode);
        }

        @Override
        Function getNodeFunction() {
            // For a file node, the mode decides which function in the file acts as the root of the
            // call tree.
            return getMode().getRootFunction(getItem());
        }
    }

    /**
     * AbstractExpansionContext for call sites within call trees.
     */
    private static class ConcreteCallSiteExpansionContext extends AbstractCallSiteExpansionContext {

        ConcreteCallSiteExpansionContext(final FileScopedNode item,
                                         final CallTree callTree,
                                         final CallTreeFileSetView.CallTreeDisplayMode mode) {
            super(item, callTree, mode, CallTree.CallSite.class);
        }

        @Override
        Function getNodeFunction() {
            // The mode maps the call site to a function, which may be null; in that case the
            // constructor adds no children. The cast relies on the provider opening this context
            // only for CallSite values.
            return getMode().extractFunction((CallTree.CallSite) getItem().getValue());
        }

    }

    /**
     * AbstractExpansionContext for functions within call trees.
     */
    private static class FunctionCallSiteExpansionContext extends AbstractCallSiteExpansionContext {

        private FunctionCallSiteExpansionContext(final FileScopedNode item,
                                                 final CallTree callTree,
                                                 final CallTreeFileSetView.CallTreeDisplayMode mode) {
            super(item, callTree, mode);
        }

        @Override
        Function getNodeFunction() {
            // The assertion is checked only when assertions are enabled; otherwise a value of the
            // wrong type fails at the cast.
            assert getItem().isValueType(Function.class);
            return (Function) getItem().getValue();
        }
    }

}
