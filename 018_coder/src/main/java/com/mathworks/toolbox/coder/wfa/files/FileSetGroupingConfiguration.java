/*
 * Configures a grouping table of FileScopedNode rows and filters the children shown when a row
 * expands. Each expansion provider added is wrapped in a proxy. The proxy opens contexts that
 * gather all children from the real context, keep those the current FileSetFilter accepts, and
 * forward only them. A map from each original provider to its proxy lets callers remove a provider
 * by the object they added. The configuration also holds per-column renderer overrides keyed by
 * column key and an optional table customizer. The filter is read when a child fetch finishes, so
 * a later setFilter affects later expansions only.
 */
package com.mathworks.toolbox.coder.wfa.files;

import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.grouptable.ExpansionChangeListener;
import com.mathworks.widgets.grouptable.ExpansionContext;
import com.mathworks.widgets.grouptable.ExpansionProvider;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTablePair;
import com.mathworks.widgets.grouptable.TableConfigurationSerializer;
import com.mathworks.widgets.grouptable.VerticalAttribute;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.table.TableCellRenderer;

/**
 * {@link FileScopedNode}-specialized implementation of {@link GroupingTableConfiguration}.
 */
public final class FileSetGroupingConfiguration extends GroupingTableConfiguration<FileScopedNode> {

    /**
     * May be null; getTableModifier substitutes a no-op.
     */
    private final ParameterRunnable<GroupingTable<FileScopedNode>> fTableModifier;
    /**
     * Keyed by the provider passed to addExpansionProvider; valued by the proxy actually
     * registered with super.
     */
    private final Map<ExpansionProvider<FileScopedNode>, ExpansionProvider<FileScopedNode>> fImplToProxies;

    /**
     * Keyed by GroupingTableColumn.getKey(), not by the column object.
     */
    private final Map<String, TableCellRenderer> fRenderers = new HashMap<String, TableCellRenderer>();

    private FileSetFilter fFilter;
    private FileSetFilter.FilterContext fFilterContext;

    public FileSetGroupingConfiguration(
            final List<GroupingTableColumn<FileScopedNode>> columns,
            final GroupingTableColumn<FileScopedNode> sortColumn,
            final List<? extends VerticalAttribute<FileScopedNode>> verticalAttributes,
            final List<GroupingTablePair<FileScopedNode>> groupingPairs,
            final TableConfigurationSerializer<FileScopedNode> serializer,
            final int flags,
            final ParameterRunnable<GroupingTable<FileScopedNode>> customizer) {
        // Raw cast lets the wildcard attribute list pass to the superclass constructor.
        super(columns, sortColumn, (List) verticalAttributes, groupingPairs, serializer, flags);

        fTableModifier = customizer;
        fImplToProxies = new HashMap<ExpansionProvider<FileScopedNode>, ExpansionProvider<FileScopedNode>>();

        // Installs the accept-all filter and an empty context, so fFilter and fFilterContext are
        // never null.
        setFilter(null, null);
    }

    public ParameterRunnable<GroupingTable<FileScopedNode>> getTableModifier() {
        return fTableModifier != null ? fTableModifier : new ParameterRunnable<GroupingTable<FileScopedNode>>() {
            public void run(final GroupingTable<FileScopedNode> table) {
            }
        };
    }

    public void setRendererOverrides(final Map<GroupingTableColumn<FileScopedNode>, TableCellRenderer> renderers) {
        // Replaces all overrides; if two columns share a key, the one iterated last wins.
        fRenderers.clear();

        for (final Map.Entry<GroupingTableColumn<FileScopedNode>, TableCellRenderer> renderer : renderers.entrySet()) {
            // Renderers are stored by the column's key
            fRenderers.put(renderer.getKey().getKey(), renderer.getValue());
        }
    }

    public Map<String, TableCellRenderer> getRendererOverrides() {
        // Returns a copy, so callers cannot change the stored overrides.
        return new HashMap<String, TableCellRenderer>(fRenderers);
    }

    public void setFilter(
            final FileSetFilter filter,
            final FileSetFilter.FilterContext context) {
        // A null context becomes an anonymous FilterContext with no members of its own.
        fFilterContext = context != null ? context : new FileSetFilter.FilterContext() { };

        // A null filter becomes one that accepts every node, making filtering a pass-through.
        fFilter = (filter != null) ? filter : new FileSetFilter() {
            public boolean acceptNode(final FileScopedNode node, final FilterContext context) {
                return true;
            }
        };
    }

    /**
     * Builds a new list of accepted nodes in their original order; an empty input gives an empty
     * list.
     */
    private List<FileScopedNode> doFilter(final List<FileScopedNode> nodes) {
        final List<FileScopedNode> accepted = new LinkedList<FileScopedNode>();

        for (final FileScopedNode node : nodes) {
            if (fFilter.acceptNode(node, fFilterContext)) {
                accepted.add(node);
            }
        }

        return accepted;
    }

    @Override
    public void addExpansionProvider(final ExpansionProvider<FileScopedNode> impl) {
        // Only the proxy is registered with the superclass, so every context it opens is filtered.
        final ProxyExpansionProvider proxy = new ProxyExpansionProvider(impl);
        fImplToProxies.put(impl, proxy);
        super.addExpansionProvider(proxy);
    }

    @Override
    public void removeExpansionProvider(final ExpansionProvider<FileScopedNode> impl) {
        // An unknown provider maps to null and nothing is removed.
        final ExpansionProvider<FileScopedNode> proxy = fImplToProxies.remove(impl);
        if (proxy != null) {
            super.removeExpansionProvider(proxy);
        }
    }

    /**
     * Context wrapper that filters children. fHasChildren stays false until the first fetch
     * finishes and then reflects whether any child survived the filter. Access is guarded by
     * fMutex because finished() may run on a different thread from hasChildren().
     */
    private class FilteringExpansionContext implements ExpansionContext<FileScopedNode> {
        private final ExpansionContext<FileScopedNode> fImpl;
        private final Object fMutex;

        private boolean fHasChildren;

        FilteringExpansionContext(final ExpansionContext<FileScopedNode> impl) {
            fImpl = impl;
            fMutex = new Object();
        }

        public FileScopedNode getItem() {
            return fImpl.getItem();
        }

        public FileScopedNode createChildPlaceholder() {
            return fImpl.createChildPlaceholder();
        }

        public Icon getOpenIcon(final FileScopedNode item) {
            return fImpl.getOpenIcon(item);
        }

        public boolean hasChildren() {
            synchronized (fMutex) {
                return fHasChildren;
            }
        }

        /**
         * Children are buffered and none reach the receiver until the source calls finished. The
         * filter is then applied to the whole batch. Returning true from receive asks the source
         * to keep sending.
         */
        public void getChildrenAsynchronously(final AsyncReceiver<FileScopedNode> receiver) {
            fImpl.getChildrenAsynchronously(new AsyncReceiver<FileScopedNode>() {
                private final List<FileScopedNode> fChildren = new LinkedList<FileScopedNode>();

                public boolean receive(final FileScopedNode node) {
                    fChildren.add(node);
                    return true;
                }

                public void finished() {
                    final List<FileScopedNode> filtered = doFilter(fChildren);
                    synchronized (fMutex) {
                        // Set before forwarding, so the receiver already sees the updated
                        // hasChildren when it gets nodes or finished(); e.g. three children all
                        // rejected leave it false and only finished() is delivered.
                        fHasChildren = !filtered.isEmpty();
                    }

                    for (final FileScopedNode node : filtered) {
                        receiver.receive(node);
                    }

                    receiver.finished();
                }
            });
        }

        public void addListener(final ExpansionChangeListener<FileScopedNode> listener) {
            fImpl.addListener(listener);
        }

        public void removeListener(final ExpansionChangeListener<FileScopedNode> listener) {
            fImpl.removeListener(listener);
        }

        public void close() {
            fImpl.close();
        }

        public void refresh() {
            fImpl.refresh();
        }
    }

    private class ProxyExpansionProvider implements ExpansionProvider<FileScopedNode> {
        private final ExpansionProvider<FileScopedNode> fImpl;

        ProxyExpansionProvider(final ExpansionProvider<FileScopedNode> impl) {
            fImpl = impl;
        }

        public ExpansionContext<FileScopedNode> openContext(final FileScopedNode item) {
            final ExpansionContext<FileScopedNode> ctx = fImpl.openContext(item);
            // A null context from the wrapped provider is passed through unwrapped.
            return ctx != null ? new FilteringExpansionContext(ctx) : null;
        }

        /**
         * The proxy hashes like its wrapped provider and compares by calling that provider's
         * equals.
         */
        @Override
        public boolean equals(final Object obj) {
            return fImpl.equals(obj);
        }

        @Override
        public int hashCode() {
            return fImpl.hashCode();
        }
    }

}
