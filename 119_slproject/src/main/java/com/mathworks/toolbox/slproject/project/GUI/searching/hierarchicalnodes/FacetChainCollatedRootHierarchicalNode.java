/*
 * Root node of the search results tree. Its values are the collated results of a facet chain, kept
 * where they are instances of the given search data class. A supplied factory turns each value
 * into a child node, and children are named by the string form of their result. The root's own
 * label comes from a resource string, isLeaf always returns false, and the node cannot be renamed
 * or edited.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes;

import com.mathworks.toolbox.cmlinkutils.searching.chainbuilder.FacetChainCollator;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FacetChainCollatedRootHierarchicalNode<T, U extends SearchData<T>> extends CachingHierarchicalNode<FacetChainCollator , U, ProjectException> {
    private final FacetChainCollator<SearchData<T>> fFacetChainCollator;
    private final Transformer<U, HierarchicalNode<U, ProjectException>, CannotCreateNodeException> fChildNodeFactory;
    /**
     * Runtime class used to test and cast results, since the generic type U is erased.
     */
    private final Class<U> fSearchDataClass;

    public FacetChainCollatedRootHierarchicalNode(FacetChainCollator<SearchData<T>> facetChainCollator, Transformer<U, HierarchicalNode<U, ProjectException>, CannotCreateNodeException> childNodeFactory, Class<U> searchDataClass) {
        fFacetChainCollator = facetChainCollator;
        fSearchDataClass = searchDataClass;
        fChildNodeFactory = childNodeFactory;
    }

    @Override
    protected List<U> generateValueList() throws ProjectException {
        Collection<U> transform = ListTransformer.transform(fFacetChainCollator.getResults(), new SafeTransformer<SearchData<T>, U>() {

            @Override
            public U transform(SearchData<T> searchData) {
                // Results that are not instances of the class map to null instead of being cast.
                if (fSearchDataClass.isInstance(searchData)) {
                    return fSearchDataClass.cast(searchData);
                } else{
                    return null;
                }
            }
        });

        // Copied into a new ArrayList, so the returned list is separate from the transformed
        // collection.
        return new ArrayList<>(transform);
    }

    @Override
    protected HierarchicalNode<U, ProjectException> generateChildNodeFor(U searchData) {
        try {
            return fChildNodeFactory.transform(searchData);
        } catch (CannotCreateNodeException e) {
            // The checked factory exception is rethrown unchecked because this override cannot
            // declare it, and the original is kept as the cause.
            throw new UnsupportedOperationException(e);
        }
    }

    @Override
    protected String getNameFor(U uuid) {
        // Children are keyed by the string form of their result, so two search data values with
        // equal result strings share a name.
        return uuid.getResult().toString();
    }

    @Override
    public boolean isLeaf() {
        // Returns false even when there are no results, so the root is never reported as a leaf.
        return false;
    }

    @Override
    public void rename(String s) {
    }

    @Override
    public String getName() {
        return SlProjectResources.getString("projectSearch.ui.searchData.rootNode.name");
    }

    @Override
    public FacetChainCollator<SearchData<T>> getContents() {
        return fFacetChainCollator;
    }

    @Override
    public String getEditableName() {
        return getName();
    }

    @Override
    public boolean canEdit() {
        return false;
    }

    @Override
    public boolean hideEdit() {
        return true;
    }

    @Override
    public Class<FacetChainCollator> getType() {
        return FacetChainCollator.class;
    }

    /**
     * Thrown by child node factories that cannot build a node for a search data value;
     * generateChildNodeFor rethrows it unchecked.
     */
    static public class CannotCreateNodeException extends Exception {
        public CannotCreateNodeException() {
            super();
        }
        public CannotCreateNodeException(String message) {
            super(message);
        }
    }

}
