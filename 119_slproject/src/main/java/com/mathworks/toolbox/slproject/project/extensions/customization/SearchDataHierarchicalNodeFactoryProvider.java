/*
 * Supplies hierarchical node factories for search data typed as AbstractSearchData, built for the
 * given ProjectManager. The element type is fixed, so factories for narrower search data types
 * must be declared against AbstractSearchData.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.AbstractSearchData;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.nodefactory.AbstractInstanceHierarchicalNodeFactory;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.util.Collection;

public interface SearchDataHierarchicalNodeFactoryProvider {

    public Collection<AbstractInstanceHierarchicalNodeFactory<AbstractSearchData>>  provide(ProjectManager projectManager);
}
