/*
 * Builds and keeps up to date a sortable, groupable Swing table of dependency edges, where each
 * row describes the upstream vertex of its edge in the dependency graph. Column converters look
 * the upstream vertex up in the graph on every call. The icon column instead reads a cache that
 * setDependencies clears and refills in the background through an update executor; until then it
 * shows a generic document icon. setDependencies replaces all rows in one model transaction and
 * does nothing after dispose. The constructor also attaches a DependencyEdgeActionAdapter and a
 * font-preference listener, and dispose releases both along with the table.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.tableview;

import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.mde.explorer.Explorer;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyComponent;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.Types;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.extensions.dependency.util.ComponentUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.util.DependencyPathUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.views.DependencyViewSet;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectGroupingTableModel;
import com.mathworks.toolbox.slproject.project.GUI.util.ToolTipAffordance;
import com.mathworks.toolbox.slproject.project.GUI.widgets.ConstantBorderScrollPane;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Converter;
import com.mathworks.util.Disposable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.grouptable.Group;
import com.mathworks.widgets.grouptable.GroupingMode;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTableModel;
import com.mathworks.widgets.grouptable.GroupingTablePair;
import com.mathworks.widgets.grouptable.GroupingTableTransaction;
import com.mathworks.widgets.grouptable.GroupingTableUtils;
import com.mathworks.widgets.grouptable.VerticalAttribute;

import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import javax.swing.Icon;
import javax.swing.JComponent;

class DependencyEdgeTable implements ComponentBuilder, Disposable {
    private final DependencyManager fDependencyManager;
    private final File fProjectRoot;
    private final GroupingTableModel<DependencyEdge> fModel;
    private final GroupingTable<DependencyEdge> fTable;
    private final JComponent fComponent;
    /**
     * Holds icons by edge. It is concurrent because the background task fills it while the icon
     * converter reads it when painting.
     */
    private final Map<DependencyEdge, Icon> fIconCache;
    private final Executor fUpdateExecutor;
    /**
     * Released in insertion order by dispose: the action adapter first, then the font listener.
     */
    private final Collection<Disposable> fDisposables;
    /**
     * Set only by dispose; setDependencies checks it so that a disposed table's model is left
     * untouched.
     */
    private boolean fDisposed;

    /**
     * Order matters: the table wraps the model and the scroll pane wraps the table, so each must
     * exist before the next is built.
     */
    @ThreadCheck(access = OnlyEDT.class)
    DependencyEdgeTable(final DependencyViewSet viewSet) {
        fIconCache = new ConcurrentHashMap<DependencyEdge, Icon>();
        fUpdateExecutor = new UpdateExecutor(ProjectExecutor.getInstance());
        fDisposables = new LinkedList<Disposable>();
        fDisposed = false;
        fDependencyManager = viewSet.getDependencyManager();
        fProjectRoot = viewSet.getProjectManagementSet().getProjectManager().getProjectRoot();

        this.fModel = createModel();
        this.fTable = createTable();
        this.fComponent = createComponent();

        fDisposables.add(DependencyEdgeActionAdapter.newInstance(fTable, viewSet));
        fDisposables.add(addFontListener());
    }

    /**
     * Replaces the whole row set. An empty collection leaves the table empty, and the icon cache
     * is then cleared and rebuilt for the same edges.
     */
    @ThreadCheck(access = OnlyEDT.class)
    public void setDependencies(final Collection<DependencyEdge> edges) {
        if (!fDisposed) {
            final GroupingTableTransaction transaction = new GroupingTableTransaction();
            // CLEAR goes first in the same transaction, so old rows are removed and new ones added
            // in one model change.
            transaction.add(GroupingTableTransaction.Type.CLEAR);
            for (final DependencyEdge edge : edges) {
                transaction.add(GroupingTableTransaction.Type.ADD, edge);
            }
            fModel.change(transaction);
            updateIconCache(edges);
        }
    }

    @ThreadCheck(access = OnlyEDT.class)
    public void setName(final String name) {
        fTable.setName(name);
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public JComponent getComponent() {
        return fComponent;
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public void dispose() {
        // Set before anything is released, so any later setDependencies call is ignored.
        fDisposed = true;
        for (final Disposable disposable : fDisposables) {
            disposable.dispose();
        }
        fTable.dispose();
    }

    /**
     * The icon and name columns are paired, and the icon column gets a fixed width. Rows start
     * sorted by name. Path and icon cells show the upstream vertex path as a tooltip, while
     * component and reference-type cells show their own text as a tooltip.
     */
    private GroupingTableModel<DependencyEdge> createModel() {
        final GroupingTableColumn<DependencyEdge> iconColumn = createIconColumn();
        final GroupingTableColumn<DependencyEdge> nameColumn = createNameColumn();
        final GroupingTableColumn<DependencyEdge> pathColumn = createPathColumn();
        final GroupingTableColumn<DependencyEdge> componentColumn = createComponentColumn();
        final GroupingTableColumn<DependencyEdge> referenceTypeColumn = createReferenceTypeColumn();

        // The path, component and reference-type entries here are new instances from the same
        // factories. They share keys with the local variables that the tooltip affordances below
        // refer to.
        final List<GroupingTableColumn<DependencyEdge>> displayColumns =
                Arrays.asList(iconColumn,
                              nameColumn,
                              createPathColumn(),
                              createComponentColumn(),
                              createReferenceTypeColumn());

        final GroupingTableConfiguration<DependencyEdge> configuration =
                new GroupingTableConfiguration<DependencyEdge>(displayColumns,
                                                               nameColumn,
                                                               new ArrayList<VerticalAttribute<DependencyEdge>>(),
                                                               Arrays.asList(new GroupingTablePair<DependencyEdge>(iconColumn, nameColumn)),
                                                               null,
                                                               2);

        // 35 is scaled by ResolutionUtils for the display resolution.
        configuration.setFixedColumnSize(iconColumn, ResolutionUtils.scaleSize(35));
        configuration.setSortColumnOrToggleDirection(nameColumn);

        configuration.addExpansionProvider(new FlatListExpansionProvider<DependencyEdge>());
        configuration.addAffordance(new PathTooltipAffordance(iconColumn.getKey(), fDependencyManager, fProjectRoot));
        configuration.addAffordance(new PathTooltipAffordance(pathColumn.getKey(), fDependencyManager, fProjectRoot));
        configuration.addAffordance(new ValueTooltipAffordance<DependencyEdge>(componentColumn));
        configuration.addAffordance(new ValueTooltipAffordance<DependencyEdge>(referenceTypeColumn));

        return new ProjectGroupingTableModel<DependencyEdge>(configuration, null);
    }

    /**
     * When the table's row limit is reached it shows a message taken from the project resources.
     */
    private GroupingTable<DependencyEdge> createTable() {
        final GroupingTable<DependencyEdge> table = new GroupingTable<DependencyEdge>(fModel);
        table.setAddedToClient();
        table.setOverflowMessageCreator(new GroupingTable.MessageFactory() {
            @Override
            public String create() {
                return SlProjectResources.getString("ui.otherTables.rowLimitReached");
            }
        });
        return table;
    }

    /**
     * Keeps the table font in line with the explorer font preference and returns a Disposable that
     * unregisters the listener.
     */
    private Disposable addFontListener() {
        final FontListener fontListener = new FontListener() {
            @Override
            public void fontChanged(final Font font) {
                // The listener ignores the passed font and re-reads the preference, then adjusts
                // row height to fit the new font.
                fTable.setFont(FontPrefs.getFontForComponent(Explorer.I18N_NAME));
                fTable.adjustRowHeight();
            }
        };

        FontPrefs.addFontListener(Explorer.I18N_NAME, fontListener);
        // Called once by hand with null so the table gets the current font at construction, not
        // only on the first change.
        fontListener.fontChanged(null);

        return new Disposable() {
            @Override
            public void dispose() {
                FontPrefs.removeFontListener(Explorer.I18N_NAME, fontListener);
            }
        };
    }

    private JComponent createComponent() {
        return new ConstantBorderScrollPane(fTable, null);
    }

    /**
     * Clearing first, on the calling thread, drops the old edges' icons at once; until the
     * background task fills the cache, the icon converter falls back to the generic document icon.
     * Edges without an upstream vertex never get an entry and keep that fallback. The repaint
     * after the loop shows the new icons.
     */
    private void updateIconCache(final Collection<DependencyEdge> dependencies) {
        fIconCache.clear();
        fUpdateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (final DependencyEdge edge : dependencies) {
                    final DependencyVertex vertex = fDependencyManager.getDependencyGraph().getUpstreamVertex(edge);
                    if (vertex != null) {
                        fIconCache.put(edge, vertex.getIcon());
                    }
                }
                fComponent.repaint();
            }
        });
    }

    /**
     * The icon column sorts by upstream component path, not by icon. The document icon passed
     * depends on whether the platform is Mac.
     */
    private GroupingTableColumn<DependencyEdge> createIconColumn() {
        return new GroupingTableColumn<DependencyEdge>("column.icon",
                                                       "column.icon",
                                                       false,
                                                       Icon.class,
                                                       PlatformInfo.isMacintosh() ?
                                                               DocumentIcon.DOCUMENT_MAC.getIcon() :
                                                               DocumentIcon.DOCUMENT_NON_MAC.getIcon(),
                                                       new Converter<DependencyEdge, Icon>() {
                                                           @Override
                                                           public Icon convert(final DependencyEdge edge) {
                                                               final Icon icon = fIconCache.get(edge);
                                                               return icon == null ? FileTypeIcon.DOCUMENT.getIcon() : icon;
                                                           }
                                                       },
                                                       null,
                                                       new Comparator<DependencyEdge>() {
                                                           @Override
                                                           public int compare(final DependencyEdge edge,
                                                                              final DependencyEdge otherEdge) {
                                                               final DependencyComponent component = edge.getUpstreamComponent();
                                                               final DependencyComponent otherComponent = otherEdge.getUpstreamComponent();
                                                               // The identity check also makes two null components
                                                               // equal.
                                                               if (component == otherComponent) {
                                                                   return 0;
                                                               }
                                                               // Null components sort first: null against a
                                                               // component with path "/a" gives -1, and the reverse
                                                               // gives 1.
                                                               if (component == null) {
                                                                   return -1;
                                                               }
                                                               if (otherComponent == null) {
                                                                   return 1;
                                                               }
                                                               return component.getPath().compareTo(otherComponent.getPath());
                                                           }
                                                       });
    }

    /**
     * The name column shows the upstream vertex name, or an empty string when the graph has no
     * such vertex. The same converter feeds grouping, so rows group by identical names.
     */
    private GroupingTableColumn<DependencyEdge> createNameColumn() {
        final String key = "column.name";
        final String name = ExplorerResources.getString("table.name");

        final Converter<DependencyEdge, String> converter = new Converter<DependencyEdge, String>() {
            @Override
            public String convert(final DependencyEdge edge) {
                final DependencyVertex vertex = fDependencyManager.getDependencyGraph().getUpstreamVertex(edge);
                if (vertex != null) {
                    return vertex.getName();
                }
                return "";
            }
        };
        final GroupingMode<DependencyEdge> mode = new SimpleGroupingMode<DependencyEdge>(key, name, converter);

        return new GroupingTableColumn<DependencyEdge>(key, name, true, String.class, null, converter, null, null, mode);
    }

    /**
     * The path column shows the folder containing the upstream vertex, with the project root
     * removed by DependencyPathUtils. It shows empty text when there is no vertex.
     */
    private GroupingTableColumn<DependencyEdge> createPathColumn() {
        final String key = "column.path";
        final String name = SlProjectResources.getString("explorer.column.path");

        final Converter<DependencyEdge, String> converter = new Converter<DependencyEdge, String>() {
            @Override
            public String convert(final DependencyEdge edge) {
                final DependencyVertex vertex = fDependencyManager.getDependencyGraph().getUpstreamVertex(edge);
                if (vertex != null) {
                    final String parentPath = vertex.getParentPath();
                    return DependencyPathUtils.removeProjectRoot(fProjectRoot, parentPath);
                }
                return "";
            }
        };
        final GroupingMode<DependencyEdge> mode = new SimpleGroupingMode<DependencyEdge>(key, name, converter);

        return new GroupingTableColumn<DependencyEdge>(key, name, true, String.class, null, converter, null, null, mode);
    }

    /**
     * The component column shows the upstream path from ComponentUtils, trimmed for MATLAB file
     * references as described below, then made relative to the project root.
     */
    private GroupingTableColumn<DependencyEdge> createComponentColumn() {
        final String key = "column.component";
        final String name = DependencyResources.getString(key);

        final Converter<DependencyEdge, String> converter = new Converter<DependencyEdge, String>() {
            @Override
            public String convert(final DependencyEdge edge) {
                String path = ComponentUtils.getUpstreamPath(fDependencyManager.getDependencyGraph(), edge);
                if (edge.getReferenceType().getBaseType().equals(Types.MATLAB_FILE)) {
                    // Strip the trailing ':'-separated part from MATLAB file paths
                    final int functionSeparatorIndex = path.lastIndexOf(':');
                    // For example, "/p/f.m:sub" becomes "/p/f.m". With no ':' (index -1), with
                    // ':' only at index 0, or with ':' before the last path separator (such as a
                    // drive letter), the path is kept whole.
                    if (functionSeparatorIndex > 0
                            && functionSeparatorIndex > Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'))) {
                        path = path.substring(0, functionSeparatorIndex);
                    }
                }
                return DependencyPathUtils.removeProjectRoot(fProjectRoot, path);
            }
        };
        final GroupingMode<DependencyEdge> mode = new SimpleGroupingMode<DependencyEdge>(key, name, converter);

        return new GroupingTableColumn<DependencyEdge>(key, name, true, String.class, null, converter, null, null, mode);

    }

    /**
     * Static because it needs only the edge's own reference type, not the graph or the project
     * root.
     */
    private static GroupingTableColumn<DependencyEdge> createReferenceTypeColumn() {
        final String key = "column.referenceType";
        final String name = DependencyResources.getString(key);

        final Converter<DependencyEdge, String> converter = new Converter<DependencyEdge, String>() {
            @Override
            public String convert(final DependencyEdge edge) {
                return edge.getReferenceType().getName();
            }
        };
        final GroupingMode<DependencyEdge> mode = new SimpleGroupingMode<DependencyEdge>(key, name, converter);

        return new GroupingTableColumn<DependencyEdge>(key, name, true, String.class, null, converter, null, null, mode);
    }

    /**
     * A grouping mode that puts items into groups by the string its converter gives, using
     * GroupingTableUtils direct grouping.
     */
    private static class SimpleGroupingMode<T> implements GroupingMode<T> {
        private final String fKey;
        private final String fName;
        private final Converter<T, String> fConverter;

        private SimpleGroupingMode(final String key,
                                   final String name,
                                   final Converter<T, String> converter) {
            fKey = key;
            fName = name;
            fConverter = converter;
        }

        @Override
        public String getKey() {
            return fKey;
        }

        @Override
        public String getName() {
            return fName;
        }

        @Override
        public List<Group<T>> getGroups(final List<T> items) {
            return GroupingTableUtils.generateDirectGrouping(items, fConverter);
        }

    }

    /**
     * The tooltip is the upstream vertex's full path with the project root removed, or an empty
     * string when the edge has no upstream vertex.
     */
    private static class PathTooltipAffordance extends ToolTipAffordance<DependencyEdge> {
        private final DependencyManager fDependencyManager;
        private final File fProjectRoot;

        PathTooltipAffordance(final String columnKey,
                              final DependencyManager dependencyManager,
                              final File projectRoot) {
            super(columnKey);
            fDependencyManager = dependencyManager;
            fProjectRoot = projectRoot;
        }

        @Override
        protected String getToolTip(final DependencyEdge dependencyEdge) {
            final DependencyVertex vertex = fDependencyManager.getDependencyGraph().getUpstreamVertex(dependencyEdge);
            if (vertex == null) {
                return "";
            }
            return DependencyPathUtils.removeProjectRoot(fProjectRoot, vertex.getPath());
        }
    }

    /**
     * Shows a cell's own value as its tooltip.
     */
    private static class ValueTooltipAffordance<T> extends ToolTipAffordance<T> {
        private final GroupingTableColumn<T> fColumn;

        private ValueTooltipAffordance(final GroupingTableColumn<T> column) {
            super(column.getKey());
            fColumn = column;
        }

        @Override
        protected String getToolTip(final T t) {
            // The cast holds for the columns this is used with, since they declare String.class
            // and use String converters.
            return (String) fColumn.getValue(t);
        }
    }
}
