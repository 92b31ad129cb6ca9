/*
 * Tree node for one search result, a file together with its matches. Its values are the keys of
 * the result's match map, and a factory supplied by the subclass turns each value into a child
 * node through generateChildNodeFor. Children are named by match UUID. These three methods are the
 * hooks that CachingHierarchicalNode calls. The node's label shows the result's display name with
 * paths made relative to the project root, and the node cannot be renamed or edited.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.AbstractSearchData;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.AbstractSearchDataMatch;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.SearchDataMatch;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.SearchStringUtil;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.nodefactory.AbstractInstanceHierarchicalNodeFactory;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.file.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;

public abstract class AbstractSearchDataInstanceHierarchicalNode extends CachingHierarchicalNode<AbstractSearchData, AbstractSearchDataMatch, ProjectException> {
    private static final String PROJECT_ROOT_TOKEN = PathUtils.PROJECT_ROOT_TOKEN;

    private final AbstractSearchData fAbstractSearchData;
    /**
     * Built once in the constructor from the project root known at that time, with the project
     * root token standing for that root in displayed paths.
     */
    private final Transformer<File, String, IOException> fFormatter;
    protected final AbstractInstanceHierarchicalNodeFactory<AbstractSearchDataMatch> fFactory;
    protected final ExceptionHandler fExceptionHandler;
    protected final ProjectManager fProjectManager;

    public AbstractSearchDataInstanceHierarchicalNode(AbstractSearchData abstractSearchData, AbstractInstanceHierarchicalNodeFactory<AbstractSearchDataMatch> factory, ExceptionHandler exceptionHandler, ProjectManager projectManager) {
        fAbstractSearchData = abstractSearchData;
        fFactory = factory;
        fExceptionHandler = exceptionHandler;
        fProjectManager = projectManager;

        File projectRoot = fProjectManager.getProjectRoot();
        fFormatter = new SearchStringUtil.RelativeFileFormatter(projectRoot, PROJECT_ROOT_TOKEN);
    }

    @Override
    protected List<AbstractSearchDataMatch> generateValueList() throws ProjectException {
        // Each key of the match map is cast to AbstractSearchDataMatch, so a key of another
        // SearchDataMatch type fails here with ClassCastException; the result is a new ArrayList,
        // so changing it does not touch the map.
        return new ArrayList<>(ListTransformer.transform(fAbstractSearchData.getMatchData().keySet(), new SafeTransformer<SearchDataMatch, AbstractSearchDataMatch>() {
            @Override
            public AbstractSearchDataMatch transform(SearchDataMatch value) {
                return (AbstractSearchDataMatch) value;
            }
        }));
    }

    @Override
    protected HierarchicalNode<AbstractSearchDataMatch, ProjectException> generateChildNodeFor(AbstractSearchDataMatch abstractSearchDataMatch) {
        // A match the factory rejects raises NotImplementedException instead of being left out, so
        // the factory must accept every match type the search data can hold.
        if (fFactory.accept(abstractSearchDataMatch)) {
            return fFactory.create(abstractSearchDataMatch, fExceptionHandler);
        } else {
            throw new NotImplementedException("Could not generate child node for " + abstractSearchDataMatch.getClass().getSimpleName());
        }
    }

    @Override
    protected String getNameFor(AbstractSearchDataMatch child) {
        // Children are keyed by match UUID, so two matches with the same UUID get the same name.
        return child.getUUID();
    }

    @Override
    public boolean isLeaf() {
        // A result with no matches is a leaf; this reads the match map directly rather than the
        // cached child list.
        return fAbstractSearchData.getMatchData().isEmpty();
    }

    @Override
    public void rename(String name) throws ProjectException {
        // Can't rename
    }

    @Override
    public String getName() {
        try {
            // The html wrapper makes the tree render markup in the display name; if formatting the
            // path fails, the error goes to the exception handler and the plain result path is
            // shown, without the wrapper.
            return "<html>" + fAbstractSearchData.getDisplayName(fFormatter) + "</html>";
        } catch (IOException ioe) {
            fExceptionHandler.handle(new CoreProjectException(ioe));
            return fAbstractSearchData.getResult().toString();
        }
    }

    @Override
    public AbstractSearchData getContents() {
        return fAbstractSearchData;
    }

    @Override
    public String getEditableName() throws ProjectException {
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
    public Class<AbstractSearchData> getType() {
        return AbstractSearchData.class;
    }
}
