/*
 * Top node of the files section: a path node rooted at the section's path tree root, sharing that
 * section's tree and property registry, with a label that adds a count in parentheses.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.file;

import com.mathworks.toolbox.slproject.project.snapshot.comparison.providers.ProjectComparisonSection;
import com.mathworks.toolbox.slproject.project.snapshot.file.StringPathEntry;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class FilesRootNode extends FileDiffPathHierarchicalNode {

    public FilesRootNode(ProjectComparisonSection<String> projectComparisonSection) {
        super((StringPathEntry)projectComparisonSection.getPathTree().getRoot(),
        	  projectComparisonSection.getPathTree(),
        	  projectComparisonSection.getPropertyRegistry());
    }


    /**
     * Overriding getName means the root label is never struck through. The count comes from the
     * number of paths in the registry, not from the number of direct child nodes, so the two can
     * differ.
     */
    @Override
    public String getName() {
    	int size = getPropertyRegistry().getPaths().size();

        return SlProjectResources.getString("view.references.snapshot.compare.diffTree.file.name") + " (" + size + ")";
    }

}
