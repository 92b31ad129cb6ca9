/*
 * Shows the results of a file search as a tree whose root node is built from the search's facet
 * chain collator. The create factory hooks one caching tree updater to three sources, the results
 * filter, newly added results and collator refreshes, and triggers it once more at creation, so
 * the tree follows the search as it runs. Node icons come from a chain of producers, double-clicks
 * go to file-opening, line-highlighting and OSGi-provided actions, and match nodes are sorted by
 * file and then by position in the file.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.widgets;

import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.toolbox.cmlinkutils.searching.chainbuilder.FacetChainCollator;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.AbstractSearchData;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeConditionallySelectableJTreeNodeFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.NodeComparator;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.NodeComparatorDecorator;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.BasicHierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.HierarchicalNodeDoubleClickAction;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.HierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.NullHierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.IconProducer;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.BasicHierarchicalNodeMenuProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.searching.actions.OpenFileDoubleClickAction;
import com.mathworks.toolbox.slproject.project.GUI.searching.actions.TextFileLineHighlightDoubleClickAction;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.AbstractSearchDataMatchInstanceHierarchicalNode;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.CachingHierarchicalTreeUpdater;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.SearchDataRootHierarchicalNode;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiSearchResultsIconProducerProvider;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiSearchReverseAnnotationDoubleClickActionProvider;
import com.mathworks.toolbox.slproject.project.searching.Search;
import com.mathworks.toolbox.slproject.project.util.icon.ExplorerFileIconProvider;
import com.mathworks.toolbox.slproject.project.util.icon.FileIconProvider;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

import javax.swing.Icon;

public class SearchResultsPalette extends HierarchicalNodeTreeView<ProjectException>
{
    public static final String NAME = "Search Results Palette";

    private SearchResultsPalette(SearchDataRootHierarchicalNode searchDataRootHierarchicalNode, boolean isSelectable,
                                DeferredComponentExceptionHandler deferredComponentExceptionHandler)
    {
        // Passes an empty menu-item array, a null transferable provider and the search comparator
        // wrapped around NodeComparator, with node work run on the shared ProjectExecutor.
        super(new HierarchicalNodeConditionallySelectableJTreeNodeFactory(isSelectable), searchDataRootHierarchicalNode,
              new BasicHierarchicalNodeMenuProvider(new HierarchicalNodeMenuItem[0]),
              (HierarchicalNodeTransferableProvider) new NullHierarchicalNodeTransferableProvider(), DoubleClickActionProvider.create(),
              new SearchResultsIconProvider(),
              deferredComponentExceptionHandler, ProjectExecutor.getInstance(), new SearchNodeComparator(new NodeComparator()));
        deferredComponentExceptionHandler.setComponent(getComponent());
        // In Swing a toggle click count of 0 stops clicks from expanding or collapsing nodes, so
        // double-clicks are left to the double-click actions.
        fTree.setToggleClickCount(0);
        setName(NAME);
    }

    /**
     * The handler created here serves the root node and the tree updater and is bound to the
     * palette's component once the palette exists; the palette's constructor receives a separate
     * handler instance.
     */
    public static SearchResultsPalette create(ProjectManager projectManager, Search<File> search, boolean isSelectable)
    {
        final DeferredComponentExceptionHandler deferredComponentExceptionHandler = new DeferredComponentExceptionHandler();
        final SearchDataRootHierarchicalNode rootNode =
            new SearchDataRootHierarchicalNode(projectManager, search.getFacetChainCollator(), deferredComponentExceptionHandler);

        final SearchResultsPalette searchResultsPalette =
            new SearchResultsPalette(rootNode, isSelectable, new DeferredComponentExceptionHandler());

        deferredComponentExceptionHandler.setComponent(searchResultsPalette.getComponent());
        // Every listener below shares this updater, so each trigger ends in updateLater on the
        // same root.
        final CachingHierarchicalTreeUpdater treeUpdater = new CachingHierarchicalTreeUpdater(rootNode, deferredComponentExceptionHandler);
        // A change to the search-data results filter updates the shown results through the
        // updater.
        search.getSearchDataResultsFilter().add(new FilterContainer.Listener()
        {
            @Override
            public void filterChanged()
            {
                treeUpdater.updateLater();
            }
        });

        search.getFacetChainCollator().addListener(new FacetChainCollator.Listener<SearchData<File>>()
        {
            // Added results and collator refreshes both trigger the same update; the added
            // collection itself is not read here.
            public void resultsAdded(Collection<SearchData<File>> searchDatas)
            {
                treeUpdater.updateLater();
            }

            public void refreshed()
            {
                treeUpdater.updateLater();
            }
        });

        // Initial update, so results collected before the listeners were attached are shown.
        treeUpdater.updateLater();
        return searchResultsPalette;
    }

    /**
     * Asks each producer in insertion order and returns the first non-null icon, or null when none
     * gives one.
     */
    private static class SearchResultsIconProvider implements IconProducer
    {
        private final Collection<IconProducer> fIconProducer = new ArrayList<IconProducer>();
        SearchResultsIconProvider()
        {
            // OSGi-provided producers go first, so their icons take precedence over the file icon
            // producer added after them.
            fIconProducer.addAll(OsgiSearchResultsIconProducerProvider.getInstance().provide());
            fIconProducer.add(new AbstractSearchDataNodeIconProducer());
        }

        public Icon convert(HierarchicalNode<? extends Unique, ? extends Exception> hierarchicalNode)
        {
            for (IconProducer iconProducer : fIconProducer)
            {
                Icon icon = iconProducer.convert(hierarchicalNode);
                if (icon != null)
                {
                    return icon;
                }
            }
            return null;
        }
    }

    private static class AbstractSearchDataNodeIconProducer implements IconProducer
    {
        private final FileIconProvider fFileIconProvider = new ExplorerFileIconProvider();

        AbstractSearchDataNodeIconProducer()
        {
        }

        /**
         * Only nodes whose contents are AbstractSearchData get an icon, the one the explorer file
         * icon provider gives for the data's result; any other node yields null.
         */
        public Icon convert(HierarchicalNode<? extends Unique, ? extends Exception> hierarchicalNode)
        {
            Unique uniqueObject = hierarchicalNode.getContents();
            if (uniqueObject instanceof AbstractSearchData)
            {
                AbstractSearchData abstractSearchData = (AbstractSearchData) uniqueObject;
                return fFileIconProvider.getIcon(abstractSearchData.getResult());
            }
            return null;
        }
    }

    private static class DoubleClickActionProvider extends BasicHierarchicalNodeDoubleClickActionProvider<ProjectException>
    {
        DoubleClickActionProvider(HierarchicalNodeDoubleClickAction<? extends Unique, ProjectException>... actions)
        {
            super(actions);
        }

        /**
         * Collects the open-file and text-line-highlight actions, then any OSGi-provided actions,
         * in that order, and converts them to an array for the varargs constructor; a raw
         * collection holds the mixed action types.
         */
        static DoubleClickActionProvider create()
        {
            Collection collection = new ArrayList();
            collection.add(new OpenFileDoubleClickAction());
            collection.add(new TextFileLineHighlightDoubleClickAction());
            collection.addAll(OsgiSearchReverseAnnotationDoubleClickActionProvider.getInstance().provide());
            return new DoubleClickActionProvider((HierarchicalNodeDoubleClickAction[]) collection.toArray(new HierarchicalNodeDoubleClickAction[0]));
        }
    }

    /**
     * Comparator that extends the NodeComparator to add a compare function for AbstractSearchDataMatchInstanceHierarchicalNodes.
     */
    private static class SearchNodeComparator extends NodeComparatorDecorator<ProjectException> {
        SearchNodeComparator(Comparator<HierarchicalNode<?, ProjectException>> comparator)
        {
            super(comparator);
        }

        @Override
        public int compare(HierarchicalNode<?, ProjectException> nodeA,
                           HierarchicalNode<?, ProjectException> nodeB)
        {
            // The custom order applies only when both nodes are match instances; any other pair
            // goes straight to the wrapped comparator.
            if (nodeA instanceof AbstractSearchDataMatchInstanceHierarchicalNode &&
                nodeB instanceof AbstractSearchDataMatchInstanceHierarchicalNode)
            {
                AbstractSearchDataMatchInstanceHierarchicalNode data1 = (AbstractSearchDataMatchInstanceHierarchicalNode) (Object) nodeA;
                AbstractSearchDataMatchInstanceHierarchicalNode data2 = (AbstractSearchDataMatchInstanceHierarchicalNode) (Object) nodeB;

                // First key: each match's display location, compared as file names for display, so
                // matches group by file.
                int sameFileOrdering = UiFileSystemUtils.compareFileNamesForDisplay(data1.getMatchLocation().getLocationForDisplay(),
                                                                                    data2.getMatchLocation().getLocationForDisplay());
                if (sameFileOrdering == 0)
                {

                    // Second key for matches in the same file: the start index of each node's
                    // first display data, e.g. start 10 sorts before 42, giving document order.
                    int positionInFileOrdering = Integer.valueOf(data1.getContents().getDataForDisplay(0).getStartIndex())
                                                     .compareTo(Integer.valueOf(data2.getContents().getDataForDisplay(0).getStartIndex()));
                    if (positionInFileOrdering == 0)
                    {
                        // Ties on both keys fall back to the wrapped comparator.
                        return super.compare(nodeA, nodeB);
                    }
                    return positionInFileOrdering;
                }
                return sameFileOrdering;
            }
            return super.compare(nodeA, nodeB);
        }

    }
}
