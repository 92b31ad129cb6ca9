/*
 * Builds the top-level node for search results by passing a facet chain collator and a
 * node-creating transformer to FacetChainCollatedRootHierarchicalNode. The transformer turns each
 * AbstractSearchData into a tree node by asking a fixed, ordered list of factories (the basic
 * factory first, then any supplied through OSGi) and using the first one that accepts the data. If
 * none accepts, node creation fails with CannotCreateNodeException.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes;

import com.mathworks.toolbox.cmlinkutils.searching.chainbuilder.FacetChainCollator;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.AbstractSearchData;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.nodefactory.AbstractInstanceHierarchicalNodeFactory;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.nodefactory.BasicSearchDataInstanceHierarchicalNodeFactory;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiSearchDataHierarchicalNodeFactoryProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Basic top-level search data node.  This implementation simply resolves instance hierarchical nodes using a {@link NodeCreatorTransformer}.
 */
public class SearchDataRootHierarchicalNode extends FacetChainCollatedRootHierarchicalNode<File, AbstractSearchData> {
    public SearchDataRootHierarchicalNode(
        ProjectManager projectManager,
        FacetChainCollator<SearchData<File>> facetChainCollator,
        ExceptionHandler exceptionHandler
    ) {
        super(
                facetChainCollator,
                new NodeCreatorTransformer( projectManager, exceptionHandler ),
                AbstractSearchData.class
        );
    }

    /**
     * Chooses a node factory for each search data item; the factories are gathered once in the
     * constructor, so the set of choices never changes for this instance.
     */
    private static final class NodeCreatorTransformer implements Transformer<AbstractSearchData, HierarchicalNode<AbstractSearchData, ProjectException>, CannotCreateNodeException> {
        private final List<? extends AbstractInstanceHierarchicalNodeFactory<AbstractSearchData>> fNodeFactories;
        private final ExceptionHandler fExceptionHandler;

        /**
         * The basic factory is added first, so it wins for any data it accepts, and the OSGi
         * factories only see data it rejects.
         */
        public NodeCreatorTransformer( ProjectManager projectManager, ExceptionHandler exceptionHandler ) {
            // Assemble all the factories
            final List<AbstractInstanceHierarchicalNodeFactory<AbstractSearchData>> factories = new ArrayList<>();
            // Base functionality implementation
            factories.add( new BasicSearchDataInstanceHierarchicalNodeFactory( projectManager ) );
            // OSGi implementations
            factories.addAll(OsgiSearchDataHierarchicalNodeFactoryProvider.getInstance().provide( projectManager ));

            // Wrapped as unmodifiable so that the list cannot be altered after construction.
            fNodeFactories = Collections.unmodifiableList( factories );
            fExceptionHandler = exceptionHandler;
        }

        @Override
        public HierarchicalNode<AbstractSearchData, ProjectException> transform( AbstractSearchData searchData ) throws CannotCreateNodeException
        {
            // Factories are tried in list order, and the first one that accepts creates the node
            // with the shared exception handler; later factories are not consulted.
            for ( final AbstractInstanceHierarchicalNodeFactory<AbstractSearchData> nodeFactory : fNodeFactories )
            {
                if ( nodeFactory.accept( searchData ) )
                {
                    return nodeFactory.create( searchData, fExceptionHandler );
                }
            }

            // Reached only when every factory rejects the data, for example when there are no OSGi
            // factories and the basic factory does not accept the data.
            throw new CannotCreateNodeException( "No factories accepted SearchData" );
        }
    }
}
