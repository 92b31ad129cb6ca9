/*
 * Adds folders to the project path, skipping any that already have a reference.
 * addToPathIfNotOnThePath builds a map of existing references and creates a reference relative to
 * the project root for each new folder. It then hands all of them to the project path manager in
 * one call. The recursive variant first expands the input with child folders that pass a
 * prohibition filter, then follows the same route.
 */
package com.mathworks.toolbox.slproject.project.path;

import com.mathworks.toolbox.cmlinkutils.file.FileLists;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.path.prohibitions.PathProhibitionSet;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceMapGenerator;
import com.mathworks.toolbox.slproject.project.references.types.RelativeFolderReferenceFactory;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class ProjectPathAdder
{
    private final FolderReferenceManager<FolderReference> fPathManager;
    private final ProjectManager fProjectManager;

    public ProjectPathAdder(final ProjectManager projectManager)
    {
        fPathManager = projectManager.getProjectPathManager();
        fProjectManager = projectManager;
    }

    public void addToPathIfNotOnThePath(Collection<File> items) throws ProjectException
    {
        fPathManager.addReferences(convert(items));
    }

    public void recursivelyAddToPathIfNotOnThePath(Collection<File> items) throws ProjectException
    {
        // Built on each call from the project manager, so it reflects the project's current
        // prohibitions.
        final PathProhibitionSet pathProhibitionSet = new PathProhibitionSet(fProjectManager);
        final FileFilter acceptanceFilter = new FileFilter()
        {
            public boolean accept(final File pathname)
            {
                // Plain files and prohibited folders are rejected when child folders are gathered.
                return (pathname.isDirectory() && !pathProhibitionSet.isProhibited(pathname));
            }
        };
        items = FileLists.includeChildFolders(items, acceptanceFilter);
        addToPathIfNotOnThePath(items);
    }

    private Collection<FolderReference> convert(final Collection<File> files) throws ProjectException
    {
        // The keys are folders that already have a reference; only files absent from the keys get
        // a new one. Repeated files in the input are not removed here.
        final Map<File, Collection<FolderReference>> referenceMap = new FolderReferenceMapGenerator<FolderReference>(fPathManager).generateReferenceMap();
        final Collection<FolderReference> result = new ArrayList<FolderReference>();

        for (File file : files)
        {
            if (referenceMap.get(file) == null)
            {
                result.add(generateReference(file));
            }
        }
        return result;
    }

    private FolderReference generateReference(final File file) throws ProjectException
    {
        // The new reference is stored relative to the project root.
        return new RelativeFolderReferenceFactory().createFor(file, fProjectManager.getProjectRoot());
    }
}
