/*
 * Builds a root node for one kind of initialization entry point in a comparison section. It takes
 * the registry and path tree from the section and supplies a transformer to the base class. That
 * transformer turns only InitFileDiffPath entries whose raw path type matches the chosen
 * EntryPointType into InitializationDiffNode children, and returns null for every other entry. The
 * title count is the size of the list getChildren returns, rather than the base class's count of
 * all registry paths.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.initialization;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntryTree;
import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.generic.UniquePathBasedRootHierarchicalNode;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.providers.ProjectComparisonSection;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.iniitialization.InitFileDiffPath;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class InititializationDiffRootNode extends UniquePathBasedRootHierarchicalNode {

    /**
     * The key is kept here because the base class field is private, and getName needs it to build
     * its own title.
     */
    private final String fKey;

    protected InititializationDiffRootNode(String keyForTitle, ProjectComparisonSection<Unique> section, EntryPointType type) {
        // The section is unpacked here so that the private constructor can hand the same registry
        // to both the base class and the transformer.
        this(keyForTitle, section.getPropertyRegistry(), section.getPathTree(), type);
    }

    private InititializationDiffRootNode(String keyForTitle, PropertyRegistry<ProjectChange, Unique> propertyRegistry, PathEntryTree<Unique> pathTree, EntryPointType type) {
        // The transformer is built as a constructor argument, before the base class runs. It is a
        // static class, so it does not need the enclosing instance.
        super(keyForTitle, propertyRegistry, pathTree, new ChildGenerator(propertyRegistry, type));
        fKey = keyForTitle;
    }

    private static class ChildGenerator implements SafeTransformer<PathEntry<Unique>, HierarchicalNode<?, ProjectException>> {

        private final PropertyRegistry<ProjectChange, Unique> iPropertyRegistry;
        private final EntryPointType iType;

        private ChildGenerator(PropertyRegistry<ProjectChange, Unique> propertyRegistry, EntryPointType type) {
            iPropertyRegistry = propertyRegistry;
            iType = type;
        }

        public HierarchicalNode<?, ProjectException> transform(PathEntry<Unique> pathEntry) {
            // Both checks are needed: the instanceof test guards the cast, and the type comparison
            // keeps, for example, a SHUTDOWN entry out of a STARTUP root.
            if( (pathEntry instanceof InitFileDiffPath) && ((InitFileDiffPath)pathEntry).getRawPath().getType() == iType){
                return new InitializationDiffNode((InitFileDiffPath)pathEntry, iPropertyRegistry);
            }
            // An entry that fails either check gives null instead of a node.
            return null;
        }
    }

    @Override
    public String getName() {
        // This calls getChildren, which rebuilds the child list and its nodes every time the name
        // is requested.
        int numberOfPaths = getChildren().size();
        return SlProjectResources.getString(fKey) + " (" + numberOfPaths + ")";    }
}
